// Stand-in for the UITableView widget library, which no registry here serves: a column of tappable rows.
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;

public class UITableView extends LinearLayout {
	private final ArrayList<String[]> items = new ArrayList<String[]>();
	private final ArrayList<Integer> colors = new ArrayList<Integer>();
	private ClickListener listener;

	public interface ClickListener {
		void onClick(int index);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title, String summary, int color) {
		items.add(new String[] { title, summary });
		colors.add(color);
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	public void commit() {
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			TextView row = new TextView(getContext());
			row.setText(items.get(i)[1].length() > 0 ? items.get(i)[0] + "\n" + items.get(i)[1] : items.get(i)[0]);
			row.setBackgroundColor(colors.get(i));
			row.setPadding(16, 16, 16, 16);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) listener.onClick(index);
				}
			});
			addView(row);
		}
	}
}
