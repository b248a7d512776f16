/*
 * A clickable field that shows the label of the selected item from a keyed list and opens a
 * PopupWindow of all items when tapped. Items are stored in insertion order and matched by key, so
 * adding an existing key rewrites that entry in place. A task posted at construction picks the
 * flagged selection and widens the label to the longest item, capped at the parent's width. The
 * popup is rebuilt on each tap. It is either centred with a title (SIMPLE) or placed below or
 * above the view with its height clipped to the available space (TARGET). Picking a row dismisses
 * the popup, updates the selection, and notifies OnStateChange only when the index changed.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

public class SelectView extends LinearLayout {
	
	private LayoutInflater inflater;
	private PopupWindow window;
	private TextView textView;
	/**
	 * The position in this vector is the index used by selected, setSelected() and OnStateChange.
	 */
	private Vector<Items> items = new Vector<Items>();
	private int selected = 0;
	/**
	 * Set only in showItems() to the popup's content; showPopUp and showPopUpByTarget measure it.
	 */
	private View root;
	private ScrollView scroller;
	private long showAs = Popup.TARGET;
	private String promptText = "Choose";
	protected WindowManager windowManager;
	private OnStateChange onStateChange = null;
	
	public SelectView(Context context) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		initialize();
	}
	
	public SelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public SelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	private void initialize(){
		setFocusable(true);
		setClickable(true);
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		window = new PopupWindow(getContext());
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		
		// This local shadows the root field; the field stays null until the first popup is built.
		View root = inflater.inflate(R.layout.select_view, null);
		
		textView = (TextView)root.findViewById(R.id.textView);
		
		addView(root);
		selected = 0;
		
		// The task runs once, after the view's queued messages; items added in the same UI pass
		// before it runs are included, and later additions do not re-run it.
		post(new Runnable(){
			public void run() {
				if( items.size() > 0 ){
					int textSize = 0;
					for( int i = 0; i<items.size(); i++ ){
						Items item = items.elementAt(i);
						// If several items are flagged, the last one wins; if none are, selected
						// stays 0.
						if(item.selected){
							selected = i;
						}
						
						Rect bounds = new Rect();
						Paint textPaint = textView.getPaint();
						textPaint.getTextBounds(item.label, 0, item.label.length(), bounds);
						int width = bounds.width();
						if( width > textSize ){
							textSize = width;
						}
					}
					
					View parent = (View)getParent(); 
					
					// For example, paddings 10 + 10 and a longest label 120px wide give minWidth
					// 140.
					int minWidth = textView.getPaddingLeft()+textSize+textView.getPaddingRight();
					if(textView.getWidth()<minWidth ){
						textView.setMinWidth(minWidth);
					}
					
					// getWidth still reports the size from the last layout, since setMinWidth
					// takes effect on the next pass.
					if(parent.getWidth() < textView.getWidth() ){
						textView.setMinWidth(parent.getWidth());
					}
					setLabel(items.elementAt(selected).label);
				}
			}
		});
		
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showItems();
			}
			
		});
		
	}
	
	private void setLabel( String label ){
		textView.setText(label);
	}
	
	private void showItems(){
		
		// With no items, a tap does nothing.
		if( this.items.size() < 1 ){
			return;
		}
		
		// The layout is inflated anew each time, so the popup lists the items as they are now.
		root = inflater.inflate(R.layout.select_view_popup, null);
		scroller = (ScrollView)root.findViewById(R.id.scrollView);
		ViewGroup content = (ViewGroup)root.findViewById(R.id.content);
		TextView title = (TextView)root.findViewById(R.id.title);
		
		if( showAs == Popup.SIMPLE){
			title.setVisibility(View.VISIBLE);
			title.setText(this.promptText);
		}
		
		for( int i=0; i<items.size(); i++ ){
			// A per-row copy of the index for the click listener; it shadows the field, so the
			// field is reached as SelectView.this.selected.
			final int selected = i;
			
			Items item = items.elementAt(i);
			final View itemRoot = inflater.inflate(R.layout.select_view_item, null);
			final View vButton = itemRoot.findViewById(R.id.clickableView);
			ImageView icon = (ImageView)itemRoot.findViewById(R.id.icon);
			TextView label = (TextView)itemRoot.findViewById(R.id.label);
			View line = itemRoot.findViewById(R.id.line);
			
			content.addView(itemRoot);
			
			// Dividers go only between rows, never above the first.
			if( i>0 ){
				line.setVisibility(View.VISIBLE);
			}//end if
			
			// An icon of 0 means the row has no image.
			if( item.icon > 0 ){
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(item.icon);
				icon.invalidate();
			}
			
			label.setText(item.label);
			
			itemRoot.post(new Runnable() {
					@Override
					public void run() {
						// Once the row is laid out, its clickable area is widened to the full row
						// width.
						vButton.getLayoutParams().width = itemRoot.getWidth();
					}
				});
			
			vButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					window.dismiss();
					// The comparison happens before setSelected changes the field, so reselecting
					// the current row does not call the listener.
					boolean change = SelectView.this.selected == selected ? false:true;
					SelectView.this.setSelected(selected);
					
					if( change && onStateChange!=null ){
						onStateChange.onStateChange(SelectView.this, selected);
					}
				}//end function click
			});
			
		}//end add items
		
		// Together with setOutsideTouchable, a background drawable lets PopupWindow dismiss on
		// outside touches.
		window.setBackgroundDrawable(new BitmapDrawable());  
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);  
		window.setOutsideTouchable(true);
		window.setContentView(root);
		
		if(showAs == Popup.SIMPLE){
			showPopUp();
		}else{
			showPopUpByTarget();	
		}
	}//end function
	
	private void showPopUp(){
		TextView title = (TextView)root.findViewById(R.id.title);
		ViewGroup.LayoutParams l = scroller.getLayoutParams();
		root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		root.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title.measure(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		int sizeY = root.getMeasuredHeight();
		int sizeX = root.getMeasuredWidth();
		int maxX = windowManager.getDefaultDisplay().getWidth();
		int maxY = windowManager.getDefaultDisplay().getHeight();
		
		// A popup taller than the screen clips the scroller to the screen height minus the title,
		// 25px and 8dp; maxY 1920, title 60 and 8dp = 24 give 1811.
		if(sizeY > maxY ){
			l.height = maxY - (title.getMeasuredHeight()+25+((int)Util.convertDpToPixel(
				getContext(), 8)));
		}
		
		window.showAtLocation(this, Gravity.CENTER, 0, 0);
	}
	
	private void showPopUpByTarget(){
		int[] location = new int[2];
		
		getLocationOnScreen(location);
		
		// The view's bounds in screen coordinates, used as the anchor.
		Rect anchorRect 
			= new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
		
		ViewGroup.LayoutParams l = scroller.getLayoutParams();
		root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		root.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		int sizeY = root.getMeasuredHeight();
		int sizeX = root.getMeasuredWidth();
		int maxX = windowManager.getDefaultDisplay().getWidth();
		int maxY = windowManager.getDefaultDisplay().getHeight();
		int xPos = 0;
		int yPos = 0;
		
		// Overflowing the right edge aligns the popup's right edge with the view's: left 700,
		// width 300, popup 500, screen 1080 gives xPos 500. Otherwise a wider view centres the
		// popup, else it is left-aligned.
		if(anchorRect.left + sizeX > maxX){
			xPos = anchorRect.left - (sizeX - getWidth());
		}else{
			if(getWidth()> sizeX){
				xPos = anchorRect.centerX() - sizeX/2;
			}else{
				xPos = anchorRect.left;
			}
		}
		
		int dyTop   = anchorRect.top;
		int dyBottom =  maxY - anchorRect.bottom ;         
		
		boolean onTop = false;
		
		// The popup flips above only when the space below is under 80% of its height and the space
		// above is larger; sizeY 1000, below 700 (< 800) and above 900 flips it up.
		if(dyBottom < sizeY - 0.2*sizeY){
		  onTop = (dyBottom >= dyTop) ? false : true;
		}
		        
		if(onTop){
			// When it does not fit above either, the popup is pinned 15px from the top and the
			// scroller shrinks to the space above minus 8dp and 15px.
			if(sizeY > dyTop){
				yPos = 15;
				l.height = dyTop - (((int)Util.convertDpToPixel(getContext(), 8))+15);
		     }else{
		    	 yPos = (anchorRect.top - sizeY);
		     }
		}else{
			// Below the view, the scroller shrinks to the space below minus 8dp and 10px when
			// needed.
			yPos = anchorRect.bottom;      
			if(sizeY > dyBottom){
				l.height = dyBottom - (((int)Util.convertDpToPixel(getContext(), 8))+10);
			}
		}
		
		 setAnimationStyle(maxX, anchorRect.centerX(), onTop);
		 window.showAtLocation(this, Gravity.NO_GRAVITY , xPos, yPos );
	}//end popup
	
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop){
		 // The view's centre minus half its measured width is about its left edge; the quarter of
		 // the screen it falls in picks the animation. On a 1080px screen, 270 or less is left,
		 // 271–809 is centre, and the rest is right.
		 int arrowPos = requestedX - getMeasuredWidth()/2;
		
		 if(arrowPos <=  screenWidth/4){
		     window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left );
		 }
		 else if(arrowPos > screenWidth/4 && arrowPos < (screenWidth/4 * 3)){
			 window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
		 }
		 else {
			 window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
		 }
	}
	
	public void setPromptText( String promptText ){
		this.promptText = promptText;
	}
		
	/**
	 * Any mode other than SIMPLE falls back to TARGET.
	 */
	public void showAs( long mode){
		if(mode == Popup.SIMPLE){
			showAs = Popup.SIMPLE;
		}else{
			showAs = Popup.TARGET;
		}
	}
	
	public void setSelected( int index ){
		// An index at or past the end is ignored and the old selection kept; OnStateChange is not
		// called from here.
		if( this.items.size() > index ){
			this.selected = index;
			setLabel(this.items.elementAt(index).label);
		}
	}
	
	/**
	 * The int and single-string overloads all convert to strings and reach the four-argument form;
	 * a single string serves as both key and label.
	 */
	public void addItem( String str ){
		this.addItem(str, str, false);
	}
	public void addItem( int key, String str ){
		this.addItem(String.valueOf(key), str);
	}
	
	public void addItem( String key, int value ){
		this.addItem(key, String.valueOf(value));
	}
	
	public void addItem( int key, int value ){
		this.addItem(String.valueOf(key), String.valueOf(value));
	}
	
	public void addItem( String key, String value ){
		this.addItem(key, value, false);
	}
	
	public void addItem( String key, String value, boolean selected ){
		this.addItem(key, value, 0, selected);
	}
	
	public void addItem( String key, String value, int icon ){
		this.addItem(key, value, icon, false);
	}
	
	/**
	 * Matching is on the stored key, and a match keeps its position. A selected flag set here only
	 * takes effect through the posted task or setSelected(), not on the current selection.
	 */
	public void addItem( String key, String value, int icon, boolean selected ){
		boolean add = true;
		if( this.items.size() > 0 ){
			for( int i = 0; i < this.items.size(); i++ ){
				Items data = this.items.elementAt(i);
				if(data.value.equals(key)){
					this.items.elementAt(i).label = value;
					this.items.elementAt(i).selected = selected;
					this.items.elementAt(i).icon = icon;
					add = false;
				}//end if
			}//end for
		}//end if
		
		if(add){
			Items item = new Items();
			item.value = key;
			item.label = value;
			item.selected = selected;
			item.icon = icon;
			this.items.addElement(item);
		}//end if
	}//end add item
	
	public void setOnStateChange(SelectView.OnStateChange onStateChange) {
		this.onStateChange = onStateChange;
	}

	/**
	 * Returns null when the list is empty; otherwise gives the key of the selected item.
	 */
	public String getValue(){
		return this.items.size() > 0 ? this.items.elementAt(selected).value : null;
	}
	
	public String getLabel(){
		return this.items.size() > 0 ? this.items.elementAt(selected).label : null;
	}
	
	public abstract static class OnStateChange {
		protected abstract void onStateChange(SelectView view, int index );
	}
	
	/**
	 * Display modes stored in showAs.
	 */
	private static class Popup{
		public static final long SIMPLE = 0l;
		public static final long TARGET = 1l;
	}
	
	private static class Items{
		int icon = 0;
		String value = null;
		String label = null;
		boolean selected = false;
	}
}
