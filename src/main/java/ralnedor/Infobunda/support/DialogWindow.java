/*
 * Full-screen translucent dialog that fades its root view in and out and fills a content area from
 * views, layouts or text. Listeners report content changes, the end of the fade-in and dismissal.
 * PopUp wraps content in a popup frame with a footer of buttons and uses a posted layout pass to
 * overlap that footer onto the content. The static Alert helpers build and show a text PopUp with
 * a Close button, and DismissDialog closes the last constructed dialog.
 */
package ralnedor.Infobunda.support;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;

public class DialogWindow extends Dialog {
	private Context context;
	/**
	 * Last dialog constructed; DismissDialog and the dismiss listener clear it.
	 */
	private static DialogWindow me = null;
	private View viewRoot;
	private onDialogChanged onDialogChanged = null;
	private onDialogOpened onDialogOpened = null;
	
	public static abstract class onDialogChanged {
		abstract public void onChanged(DialogWindow dialog);
	}
	
	public static abstract class onDialogOpened {
		abstract public void onOpen(DialogWindow dialog);
	}
	
	public static abstract class onDialogClosed {
		abstract public void onClosed(DialogWindow dialog);
	}
	
	/**
	 * Label plus click action for a PopUp footer button; addButton ignores one whose label is
	 * null.
	 */
	public static abstract class DialogButton {
		private String label = null;
		public DialogButton(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return this.label;
		}
		protected abstract void onClick(DialogWindow dialog);
	}

	public DialogWindow(Context context) throws Exception {
		// The window is set to fill the screen, so dialog_window's own layout decides where the
		// visible box sits.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		initialize();
	}
	
	private void initialize() {
		me = this;
		
		viewRoot = getInflater(context).inflate(R.layout.dialog_window, null);
		
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(viewRoot);
		setCancelable(true);
		
		// On show the root fades from alpha 0 to 1 over 500 ms, and onDialogOpened runs only when
		// that fade ends.
		setOnShowListener(new OnShowListener() {
			public void onShow(DialogInterface dialog) {
				ObjectAnimator animation = ObjectAnimator.ofFloat(viewRoot, "alpha", new float[] { 0.0f, 1.0f });
				animation.setDuration(500);
				animation.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						try {
							if (onDialogOpened != null) {
								onDialogOpened.onOpen(DialogWindow.this);
							}
						} catch (Exception e) { }
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationStart(Animator animation) {
					}
					
				});
				animation.start();
			}
			
		});
		
		// No change listener can be set yet at this point, so this call does nothing here.
		invalidate();
	}
	
	protected LinearLayout getViewContent() {
		return (LinearLayout) findViewById(R.id.content);
	}
	
	public double convertDpToPixel(double dp){
	    return Util.convertDpToPixel(context, (float) dp);
	}
	
	/**
	 * Builds a TextView in the dialog text color; unlike the public overloads it does not fire
	 * invalidate.
	 */
	protected void addContent(ViewGroup parent, String content) {
		TextView _content = new TextView(context);
		_content.setText(content);
		_content.setTextColor(context.getResources().getColor(R.color.x7b7674));
		addContent(parent, _content);
	}
	
	protected void addContent(ViewGroup parent, View content) {
		parent.addView(content);
	}
	
	public void setWidth(int width) {
		ViewGroup.LayoutParams layoutParams = this.getViewContent().getLayoutParams();
		layoutParams.width = width;
		this.invalidate();
	}
	
	public void invalidate() {
		if (this.onDialogChanged != null) {
			this.onDialogChanged.onChanged(this);
		}
	}
	
	public int getDialogWidth() {
		return this.getViewContent().getLayoutParams().width;
	}
	
	public int getDialogHeight() {
		return this.getViewContent().getLayoutParams().height;
	}
	
	private static LayoutInflater getInflater(Context context) {
		return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addContent(int ResId) {
		addContent(getInflater(getContext()).inflate(ResId, null));
	}
	
	public void addContent(View view) {
		LinearLayout parent = getViewContent();
		parent.addView(view);
		invalidate();
	}
	
	public void addContent(String content) {
		LinearLayout parent = getViewContent();
		addContent(parent, content);
		invalidate();
	}
	
	@Override
	public void dismiss() {
		if (this.isShowing()) {
			ObjectAnimator animation = ObjectAnimator.ofFloat(viewRoot, "alpha", new float[] { 1.0f, 0.0f });
			animation.setDuration(500);
			animation.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					try {
						if (isShowing()) DialogWindow.this.dismiss(false);
					} catch (Exception e) { }
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
				}
				
			});
			animation.start();
		}
	}
	
	/**
	 * false closes at once through Dialog.dismiss; true takes the faded path.
	 */
	public void dismiss(boolean animation) {
		if (!animation) {
			super.dismiss();
		} else {
			dismiss();
		}
	}
	
	public void setOnDialogOpen(onDialogOpened onDialogOpened) {
		this.onDialogOpened = onDialogOpened;
	}
	
	/**
	 * Replaces any earlier dismiss listener; on dismiss the callback runs and the static handle is
	 * cleared.
	 */
	public void setOnDialogClose(final onDialogClosed onDialogClosed) {
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				onDialogClosed.onClosed(DialogWindow.this);
				me = null;
			}
		});
	}
	
	public void setOnDialogChanged(onDialogChanged onDialogChanged) {
		this.onDialogChanged = onDialogChanged;
	}
	
	/**
	 * Dialog whose content sits inside the popup_dialog frame, with a footer that stays hidden
	 * until a button is added.
	 */
	public static class PopUp extends DialogWindow {
		
		private View popup;
		private LinearLayout footerBox;
		private LinearLayout footer;
		private ViewGroup footerLeft;
		/**
		 * Shadows the outer static me, so inside PopUp me means this popup.
		 */
		private PopUp me;
		
		public PopUp(Context context, String content) throws Exception {
			super(context);
			
			TextView _content = new TextView(context);
			_content.setText(content);
			_content.setTextColor(context.getResources().getColor(R.color.x7b7674));
			
			initialize(_content);
		}
		
		public PopUp(Context context, View v) throws Exception {
			super(context);
			initialize(v);
		}
		
		public PopUp(Context context, int resLayout) throws Exception {
			super(context);
			initialize(resLayout);
		}
		
		private void initialize(int ResId) {
			initialize(getInflater(getContext()).inflate(ResId, null));
		}
		
		/**
		 * Clears the dialog's content area, adds the popup frame, then puts v into the frame's own
		 * content view.
		 */
		private void initialize(View v) {
			me = this;
			popup = getInflater(getContext()).inflate(R.layout.popup_dialog, null);
			
			footerBox = (LinearLayout) popup.findViewById(R.id.footerBox);
			footerLeft = (ViewGroup) popup.findViewById(R.id.footerLeft);
			footer = (LinearLayout) popup.findViewById(R.id.footer);
			
			footerBox.setVisibility(View.GONE);
			
			me.getViewContent().removeAllViews();
			me.addContent(popup);
			me.addContent((ViewGroup) popup.findViewById(R.id.content), v);
		}
		
		public void addContentViews(int resId) {
			addContentViews(getInflater(getContext()).inflate(resId, null));
		}
		
		public void addContentViews(View view) {
			me.addContent((ViewGroup) popup.findViewById(R.id.content), view);
		}
		
		public void addFooterContent(View view) {
			if (view != null) {
				footerLeft.addView(view);
				footerLeft.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Shows the footer, adds a 3 px wide separator before every button after the first, and
		 * pads the button 12 dp horizontally and 4 dp vertically.
		 */
		public void addButton(DialogButton dialogButton) {
			if (dialogButton.getLabel() != null) {
				footerBox.setVisibility(View.VISIBLE);
				if (footer.getChildCount() > 0) {
					View v = new View(getContext());
					v.setLayoutParams(new LinearLayout.LayoutParams(3, LinearLayout.LayoutParams.MATCH_PARENT));
					
					me.addContent(footer, v);
				}
				
				final int hP = (int) me.convertDpToPixel(12);
				final int vP = (int) me.convertDpToPixel(4);
				
				Button button = (Button) getInflater(getContext()).inflate(R.layout.buttons_dialog, null);
				button.setText(dialogButton.getLabel());
				button.setPadding(hP, vP, hP, vP);
				me.addContent(footer, button);
				
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogButton.onClick(me);
					}
					
				});
				footerBox.invalidate();
				
				try {
					// Posted so it runs after layout, when footerBox has a measured height.
					footerBox.post(new Runnable() {
						@Override
						public void run() {
							View box = me.popup.findViewById(R.id.box);
							final int height = me.footerBox.getHeight();
							
							// leave room below the content for the footer
							try {
								ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(box.getLayoutParams());
								marginParams.setMargins(0, 0, 0, height);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
								box.setLayoutParams(layoutParams);
								box.invalidate();
							} catch (Exception e) { }
							
							// pull the footer up into that room with a negative top margin
							try {
								ViewGroup.MarginLayoutParams footerMParams = new ViewGroup.MarginLayoutParams(me.footerBox.getLayoutParams());
								// The top margin is minus the footer height, e.g. 48 px gives 48 -
								// 96 = -48.
								footerMParams.setMargins(0, height - (height*2), 0, 0);
								LinearLayout.LayoutParams footerLParams = new LinearLayout.LayoutParams(footerMParams);
								footerBox.setLayoutParams(footerLParams);
								footerBox.invalidate();
							} catch (Exception e) { }
						}
					});
				} catch (Exception e) { }
			}
		}
	}
	
	/**
	 * Closes the last constructed dialog without the fade and clears the handle; does nothing if
	 * none is showing.
	 */
	public static void DismissDialog() {
		if (me != null && me.isShowing()) {
			me.dismiss(false);
			me = null;
		}
	}
	
	/**
	 * Resolves the string resource and delegates; returns null if building the popup failed.
	 */
	public static PopUp Alert(Context c, int resId) {
		PopUp dialog = null;
		String content = c.getString(resId);
		try {
			dialog = Alert(c, content);
		} catch (Exception e) { }
		return dialog;
	}
	
	/**
	 * Shows a text PopUp whose single Close button runs the faded dismiss; returns null if
	 * construction threw.
	 */
	public static PopUp Alert(Context c, String content) {
		PopUp dialog = null;
		try {
			dialog = new PopUp(c, content);
			dialog.addButton(new DialogButton("Close") {

				@Override
				protected void onClick(DialogWindow dialog) {
					dialog.dismiss();
				}
				
			});
			dialog.show();
		} catch (Exception e) { }
		return dialog;
	}
}
