/*
 * Shows the cart held in the shared list StoreSupport.Chart as one editable row per item, with a
 * grand total, and lets the user change quantities, remove items, open a product or go to
 * checkout. onCreated wires the two buttons and calls DrawCart, which rebuilds every row from the
 * list. Quantity edits write back into the list entry, refresh the total through updateTotal and
 * then call StoreSupport.DrawChart. Every removal goes through a yes/no dialog and is followed by
 * a full DrawCart, which also renews the row index each listener captured. ShowMenu is a per-row
 * popup that reports a removal through onUpdate.
 */
package ralnedor.Infobunda.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

public class ShopCart extends BaseScreen {
	private View checkout, back;
	
	private ViewGroup content;
	private TextView total;
	private View root;
	/**
	 * Lets the anonymous listeners below refer to the activity, where a bare this would mean the
	 * listener itself.
	 */
	private ShopCart	me	= this;
	@Override
	protected Activity onCreated() {
		setBackground(R.drawable.bg_hamil);
		root  = addContentView(R.layout.new_page_cart);
		content = (ViewGroup)root.findViewById(R.id.content);
		total = (TextView)root.findViewById(R.id.total);
		
		checkout = root.findViewById(R.id.checkout);
		back = root.findViewById(R.id.back);
		
		checkout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checkout opens only when the FBLogin callback yields a non-null ID; otherwise
				// the user stays on the cart. The cart is finished after starting Checkout, so it
				// is not left underneath it.
				FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
					@Override
					public void onResult(FBLogin fbLogin, String FacebookID) {
						if(FacebookID != null) {
							Intent intent = new Intent(me, Checkout.class);
							me.startActivity(intent);
							me.finish();
						}
					}
				});
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				me.finish();
			}
		});
		
		
		DrawCart();
		return me;
	}
	/**
	 * Safe to call again at any time: it clears all rows, hides checkout and zeroes the total
	 * before drawing, so an empty cart shows neither a button nor a stale amount.
	 */
	private void DrawCart() {
		content.removeAllViews();
		checkout.setVisibility(View.GONE);
		total.setText("Rp 0,-");
		if(StoreSupport.Chart.size()<1) Util.setEmptyInfo(content, "Keranjang Belanja Masih Kosong.");
		else {
			checkout.setVisibility(View.VISIBLE);
			// The total is summed in the same pass as the rows, e.g. price 15000 × qty 2 plus
			// price 5000 × qty 1 gives subtotals 30000 and 5000 and a total of 35000.
			int totalPrice = 0;
			for (int i = 0; i < StoreSupport.Chart.size(); i++) {
				final StoreSupport.ShopData item = StoreSupport.Chart.get(i);
				// The row's position at draw time; it matches the list only until the list
				// changes, which is why every removal redraws.
				final int selected = i;
				final int subPrice = item.price*item.qty;
				totalPrice = totalPrice+subPrice;
				
				View view = inflater.inflate(R.layout.new_cart_item, null);
				TextView product = (TextView)view.findViewById(R.id.product);
				final EditText qty = (EditText)view.findViewById(R.id.qty);
				final TextView subTotal = (TextView)view.findViewById(R.id.total);
				View option = view.findViewById(R.id.opt);
				
				product.setText(item.name);
				qty.setText(String.valueOf(item.qty));
				subTotal.setText(Util.FormatCurrency(subPrice));
				
				content.addView(view);
				
				// Runs on every keystroke; empty text is ignored so the user can clear the field
				// before typing a new number.
				qty.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
					
					@Override
					public void afterTextChanged(Editable arg0) {
						if(qty.getText().toString().length() >= 1) {
							int qtyChange = Integer.parseInt(qty.getText().toString());
							
							// A value such as "0" asks whether to remove the item; answering no
							// leaves the field at 0 while the stored quantity stays unchanged.
							if(qtyChange < 1) {
			        			try {
			        				DialogWindow.PopUp diag = new DialogWindow.PopUp(me, "Apakah Anda akan menghapus item " + item.name + "?");
				        			diag.addButton(new DialogWindow.DialogButton("Iya") {
										@Override
										protected void onClick(DialogWindow dialog) {
											dialog.dismiss();
											StoreSupport.Chart.remove(item);
											DrawCart();
											StoreSupport.DrawChart();
										}
				        			});    			
				        			diag.addButton(new DialogWindow.DialogButton("Tidak") {
										@Override
										protected void onClick(DialogWindow dialog) {
											dialog.dismiss();
										}
				        			});     			        		
				        			diag.show();
			        			} catch (Exception e) {}
							}
							else if(StoreSupport.Chart.get(selected).qty != qtyChange){
								// Above stock the list is left unchanged, and once the alert
								// closes the field is reset to the stored quantity.
								if(qtyChange > StoreSupport.Chart.get(selected).stock) {
									DialogWindow alert = DialogWindow.Alert(me, "Jumlah melebihi stok.");
									alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
										@Override
										public void onClosed(DialogWindow dialog) {
											qty.setText(String.valueOf(StoreSupport.Chart.get(selected).qty));
										}
									});
								} else {
									StoreSupport.Chart.get(selected).qty = qtyChange;
									item.qty = qtyChange;
									subTotal.setText(Util.FormatCurrency(item.price*item.qty));
									
									// Recomputes the whole sum from the list rather than adjusting
									// by the difference.
									updateTotal();
									StoreSupport.DrawChart();
								}
							}
						}
					}
				});
				// On losing focus, an empty field or a value below 1 raises the same removal
				// prompt; this also covers the empty text the watcher skips.
				qty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						if(!hasFocus){
							if(qty.getText().toString().length() < 1 || Integer.parseInt(qty.getText().toString()) < 1){
			        			try {
			        				DialogWindow.PopUp diag = new DialogWindow.PopUp(me, "Apakah Anda akan menghapus item " + item.name + "?");
				        			diag.addButton(new DialogWindow.DialogButton("Iya") {
										@Override
										protected void onClick(DialogWindow dialog) {
											dialog.dismiss();
											StoreSupport.Chart.remove(item);
											DrawCart();
											StoreSupport.DrawChart();
										}
				        			});    			
				        			diag.addButton(new DialogWindow.DialogButton("Tidak") {
										@Override
										protected void onClick(DialogWindow dialog) {
											dialog.dismiss();
										}
				        			});     			        		
				        			diag.show();
			        			} catch (Exception e) {}
							}
						}
					}
				});
				
				// The option view opens a ShowMenu for this item; its onUpdate redraws the cart
				// after a removal.
				option.setOnClickListener(new View.OnClickListener() {
	 				
	 				@Override
	 				public void onClick(View v) {
	 					new ShowMenu(me, v, item) {
	 						@Override
	 						protected void onUpdate() {
	 							DrawCart();
	 							StoreSupport.DrawChart();
	 						}
	 					};
	 				}
	 			});				
			}	
			total.setText(Util.FormatCurrency(totalPrice));
		}	
	}
	
	/**
	 * Sums price × qty over the list; with an empty list the label keeps whatever it showed
	 * before.
	 */
	private void updateTotal() {
		int total = 0;
		if(StoreSupport.Chart.size()>0){
			for (int i = 0; i < StoreSupport.Chart.size(); i++) {
				total = total + (StoreSupport.Chart.get(i).price * StoreSupport.Chart.get(i).qty);
			}
			
			me.total.setText(Util.FormatCurrency(total));
		}
	}
	
	/**
	 * Popup anchored to a view that offers two actions for one cart item: show its ProductDetail
	 * or remove it after confirmation. The constructor builds and shows the popup itself, so
	 * creating an instance is all a caller does; subclasses supply onUpdate, which runs after a
	 * removal.
	 */
	private static abstract class ShowMenu {

		private ShowMenu 		me 		= this;
		private Activity		activity= null;
		private StoreSupport.ShopData		item	= null;
		private View			target 	= null;

		/**
		 * Labels and icons are paired by index, and that index is also the case chosen in the
		 * click switch below.
		 */
		private String[]		options 	= {"Lihat ", "Hapus "};
		private int[]			optionIcons	= {R.drawable.right_icon  , R.drawable.cross};
		
		
		private LayoutInflater	inflater; 		//UI
		private PopupWindow		window;			//UI
		protected WindowManager	windowManager;	//Android
		private View			root;			//UI
		private ScrollView		scroller;		//UI
		
		public ShowMenu(Activity activity,  View target, StoreSupport.ShopData item) {


			this.activity = activity;
			this.item = item;
			this.target = target;

			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			window	= new PopupWindow(activity);
			windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

			root = inflater.inflate(R.layout.select_view_popup, null);

			scroller 	= (ScrollView)root.findViewById(R.id.scrollView);
			TextView			view= (TextView)root.findViewById(R.id.title);

			ViewGroup content 		= (ViewGroup)root.findViewById(R.id.content);

			// Starts at -1 because it is incremented at the top of the loop, giving the first
			// option index 0.
			int				i	= -1;

			for (final String opt : options) {

				i++;
				final int selected = i;
				final View 		itemRoot 		= inflater.inflate(R.layout.select_view_item, null);
				final View		vButton 		= itemRoot.findViewById(R.id.clickableView);
				ImageView		icon  	 		= (ImageView)itemRoot.findViewById(R.id.icon);
				TextView		label 	 		= (TextView)itemRoot.findViewById(R.id.label);
				View			line				=itemRoot.findViewById(R.id.line);


				content.addView(itemRoot);
				// A divider is shown above every option except the first.
				if(i>0) line.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(optionIcons[i]);
				icon.invalidate();
				label.setText(opt + item.name);

				// Posted so it runs after layout, when itemRoot has a real width; the clickable
				// area is then stretched across the whole row.
				itemRoot.post(new Runnable() {
					@Override
					public void run() {
						vButton.getLayoutParams().width = itemRoot.getWidth();
					}
				});

				vButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The popup is closed before acting, so it does not remain over the opened
						// screen or the dialog.
						window.dismiss();
						switch(selected) {
						case 0:
							Intent intent = new Intent(me.activity, ProductDetail.class);
							intent.putExtra("data", me.item);
							me.activity.startActivity(intent);
							break;
						case 1: 
		        			try {
		        				DialogWindow.PopUp diag = new DialogWindow.PopUp(me.activity, "Apakah Anda akan menghapus item " + me.item.name + "?");
			        			diag.addButton(new DialogWindow.DialogButton("Iya") {
									@Override
									protected void onClick(DialogWindow dialog) {
										dialog.dismiss();
										StoreSupport.Chart.remove(me.item);
										onUpdate();
									}									
			        			});    			
			        			diag.addButton(new DialogWindow.DialogButton("Tidak") {
									@Override
									protected void onClick(DialogWindow dialog) {
										dialog.dismiss();
									}			
			        			});     			        		
			        			diag.show();
		        			} catch (Exception e) {}
							break;
						}
					}
				});
			}
			// PopupWindow needs a background drawable on older Android versions for outside
			// touches and the back key to dismiss it.
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			window.setTouchable(true);
			window.setFocusable(true);
			window.setOutsideTouchable(true);
			window.setContentView(root);	
			showPopUpByTarget();
		}

		/**
		 * Places the popup next to the target on screen, shrinking its scroll area when the space
		 * is too small, then chooses an animation and shows it.
		 */
		private void showPopUpByTarget() {
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			Rect anchorRect = new Rect(location[0], location[1], location[0] + target.getWidth(), location[1]
					+ target.getHeight());

			ViewGroup.LayoutParams l = scroller.getLayoutParams();

			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int rootHeight = root.getMeasuredHeight();
			int rootWidth = root.getMeasuredWidth();

			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();

			// calculate the best x,y position of pop-up
			int xPos, yPos;
			// If the popup would run past the right edge it is right-aligned with the target:
			// screen 720, anchor left 600, target 100 wide, popup 300 gives 600 + 300 > 720, so x
			// = 600 − (300 − 100) = 400 and both right edges meet at 700. Otherwise it is centred
			// on a wider target or left-aligned with a narrower one.
			if (anchorRect.left + rootWidth > screenWidth) {
				xPos = anchorRect.left - (rootWidth - target.getWidth());
			} else {
				if(target.getWidth() > rootWidth) 
					xPos = anchorRect.centerX() - rootWidth/2;
				else           
					xPos = anchorRect.left;
			}

			int dyTop = anchorRect.top;
			int dyBottom = screenHeight - anchorRect.bottom;

			boolean onTop = false;
			// The popup goes below by default and moves above only when the space below is under
			// 80% of its height and the space above is larger, e.g. height 500, 350 below and 900
			// above: 350 < 400 and 350 < 900, so it goes on top.
			if (dyBottom < rootHeight-(rootHeight*.2)) {
				onTop = dyBottom < dyTop;
			}
			if (onTop) {
				// If it still does not fit above, it is pinned at y 15 and the scroller is
				// shortened to the space above minus 15 and 8dp, so the options scroll instead.
				if (rootHeight > dyTop) {
					yPos = 15;
					l.height = dyTop - (15+(int) Util.convertDpToPixel(activity,8));
				} else {
					yPos = anchorRect.top - rootHeight;
				}
			} else {
				yPos = anchorRect.bottom;
				// Below the anchor the scroller is shortened to the remaining space minus 10 and
				// 8dp when the popup is taller than that space.
				if (rootHeight > dyBottom) {
					l.height = dyBottom - (10 + (int) Util.convertDpToPixel(activity,8));
				}
			}

			setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
			window.showAtLocation(target, Gravity.NO_GRAVITY, xPos, yPos);
		}

		/**
		 * Chooses the left, centre or right animation by the quarter of the screen the anchor's
		 * centre falls in, and the up or down variant by onTop; on a 720-wide screen, up to 180 is
		 * left, 181 to 539 is centre and 540 or more is right.
		 */
		private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
			int arrowPos = requestedX - target.getMeasuredWidth()/2;
			if (arrowPos <= screenWidth/4 ) {
				window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth/4 && arrowPos < screenWidth/4*3) {            
				window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			} else { // arrowPos >= screenWidth/4*3 
				window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
		}
		
		/**
		 * Called after the Hapus option has removed the item from StoreSupport.Chart.
		 */
		protected abstract void onUpdate();
	}
}
