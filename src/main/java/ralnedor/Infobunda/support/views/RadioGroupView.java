/*
 * Shows a vertical list of numbered single-choice options stored as value/label pairs, with the
 * chosen index held in selected. addItem only updates the items list. The rows are drawn once by a
 * task posted from initialize, which also highlights any preselected index. A row click highlights
 * that row through setActiveItem and updates selected. It fires onStateChange only when the index
 * changed, and onItemClick on every click. getValue and getItem return null when nothing is
 * chosen.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;

import java.util.Vector;

public class RadioGroupView extends LinearLayout {
	private static class Items {
		String value = null;
		String label = null;
	}

	private LayoutInflater inflater = null;
	private Vector<Items> items = new Vector<Items>();
	/**
	 * Index into items; -1 means no selection.
	 */
	private int selected = -1;
	private OnStateChange onStateChange = null;
	private OnItemClickListener onItemClickListener = null;

	public static abstract class OnStateChange {
		protected abstract void onStateChange(RadioGroupView group, int index);
	}
	public static abstract class OnItemClickListener {
		protected abstract void onItemClick(RadioGroupView group, View view, int index);
	}

	public RadioGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.initialize();
	}
	public RadioGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initialize();
	}
	public RadioGroupView(Context context) {
		super(context);

		// Only this constructor sets layout params; views created from XML take theirs from the
		// layout.
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		this.initialize();
	}

	private void initialize() {
		this.inflater = (LayoutInflater)(this.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.setBackgroundResource(R.drawable.xml_radiogroup);
		this.setOrientation(LinearLayout.VERTICAL);

		// Rows are drawn by this single posted task, so items and the initial selection must be
		// set before it runs; addItem calls made afterward are not drawn.
		this.post(new Runnable() {

			@Override
			public void run() {
				if(items.size() > 0) {
					for(int i = 0; i < items.size(); i++) {
						drawItem(i);
					}
				}

				if(selected >= 0) {
					setActiveItem(selected);
				}
			}

		});
	}
	private void drawItem(final int i) {
		final Items item = items.elementAt(i);

		View root = this.inflater.inflate(R.layout.view_radiobutton, null);
		View line = root.findViewById(R.id.line);
		View button = root.findViewById(R.id.button);
		TextView count = (TextView)button.findViewById(R.id.count);
		TextView label = (TextView) button.findViewById(R.id.label);

		this.addView(root);

		// A separator line shows above every row except the first, which gets the top background
		// instead.
		if(i > 0) {
			line.setVisibility(View.VISIBLE);
		} else {
			button.setBackgroundResource(R.drawable.xml_radiobutton_top);			
		}

		// The last row's bottom background overrides the top one, so a single row ends up with the
		// bottom shape.
		if((i + 1) >= this.items.size()) {
			button.setBackgroundResource(R.drawable.xml_radiobutton_bottom);			
		}

		count.setText(String.valueOf(i + 1));
		label.setText(item.label);

		button.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Compared before selected is updated, so clicking the row already chosen skips
				// onStateChange but still reaches onItemClick.
				boolean changed = selected != i;
				setActiveItem(i);
				selected = i;

				if(onStateChange != null && changed) {
					onStateChange.onStateChange(RadioGroupView.this, i);
				}

				if(onItemClickListener != null) {
					onItemClickListener.onItemClick(RadioGroupView.this, view, i);
				}
			}
		});
	}
	private void setActiveItem(int position) {
		// The child count equals the number of rows drawn, and position must be below it.
		int total = this.getChildCount();

		if(total >= 1) {
			// First resets every row to the unchecked look with an edge-specific background (with
			// 3 rows: top, middle, bottom), then restyles only position with the active variant,
			// the check drawable and the xFFFFFF text colour.
			for(int i = 0; i < total; i++) {
				View root = this.getChildAt(i).findViewById(R.id.button);
				View check = root.findViewById(R.id.check);
				check.setBackgroundResource(R.drawable.xml_radiobutton_check);

				TextView count = (TextView)root.findViewById(R.id.count);
				count.setTextColor(this.getResources().getColorStateList(R.drawable.xml_radiobutton_text));

				TextView label =  (TextView)root.findViewById(R.id.label);
				label.setTextColor(this.getResources().getColorStateList(R.drawable.xml_radiobutton_text));

				if(i == 0) {
					root.setBackgroundResource(R.drawable.xml_radiobutton_top);
				} else if((i + 1) >= total) {
					root.setBackgroundResource(R.drawable.xml_radiobutton_bottom);
				} else {
					root.setBackgroundResource(R.drawable.xml_radiobutton);
				}
			}

			View root = this.getChildAt(position).findViewById(R.id.button);

			if(position == 0) {
				root.setBackgroundResource(R.drawable.xml_radiobutton_top_active);
			} else if((position + 1) >= total) {
				root.setBackgroundResource(R.drawable.xml_radiobutton_bottom_active);
			} else {
				root.setBackgroundResource(R.drawable.xml_radiobutton_active);
			}

			View check = root.findViewById(R.id.check);
			check.setBackgroundResource(R.drawable.check);

			TextView count = (TextView)root.findViewById(R.id.count);
			count.setTextColor(this.getResources().getColor(R.color.xFFFFFF));

			TextView label =  (TextView)root.findViewById(R.id.label);
			label.setTextColor(this.getResources().getColor(R.color.xFFFFFF));
		}
	}
	public void addItem(String value, String label) {
		this.addItem(value, label, false);
	}
	public void addItem(String value, String label, boolean selected) {
		boolean created = true;

		if(this.items.size() > 0) {
			for(int i = 0; i < this.items.size(); i++) {
				Items item = this.items.elementAt(i);

				// An existing value only gets its label replaced, keeping its position and number;
				// stored values must not be null for equals to be called on them.
				if(item.value.equals(value)) {
					this.items.elementAt(i).label = label;
					
					if(selected){
						this.selected = i;
					}

					created = false;
				}
			}
		}

		if(created) {
			Items item = new Items();

			item.value = value;
			item.label = label;

			this.items.addElement(item);
			
			if(selected){
				// New items go at the end, so their index is size - 1.
				this.selected = this.items.size() - 1;
			}
		}
	}
	public String getValue() {
		return (this.selected < 0 ? null : this.items.elementAt(this.selected).value);
	}
	public Items getItem() {
		return (this.selected < 0 ? null : this.items.elementAt(this.selected));
	}
	public void setOnStateChange(OnStateChange onStateChange) {
		this.onStateChange = onStateChange;
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
