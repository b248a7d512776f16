/*
 * Draws a row of numbered page buttons between previous and next controls and reports the chosen
 * page number to a Callbacks object. init inflates new_pagine and hides the view. setupPage shows
 * the view only when there are at least two pages, computes a window of up to u page numbers
 * around the current page, and adds a separator and a button for each. Every page button, as well
 * as prev and next, gets a listener that passes its target page to callbacks only when that page
 * lies between 1 and the total.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.Util;

public class Pagination extends LinearLayout {
	private Callbacks callbacks = null;
	private View root = null;
	private View prev = null;
	private View next = null;
	private ViewGroup count = null;
	
	public static abstract class Callbacks {
		protected abstract void onClick(int position);
	}

	public Pagination(Context context) {
		super(context);

		this.init();
	}
	public Pagination(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.init();
	}

	private void init() {
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER);

		LayoutInflater inflater = (LayoutInflater)(this.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.root = inflater.inflate(R.layout.new_pagine, null);

		this.prev = this.root.findViewById(R.id.previous);
		this.next = this.root.findViewById(R.id.next);
		this.count = (ViewGroup)this.root.findViewById(R.id.count);
		
		this.addView(this.root);	
		
		this.setVisibility(View.GONE);
	}
	public void setupPage(int p, int n) {
		this.setupPage(p, n, 5, null);
	}
	public void setupPage(int p, int n, Callbacks callbacks) {
		this.setupPage(p, n, 5, callbacks);
	}
	public void setupPage(int p, int n, int u, Callbacks callbacks) {
		// With fewer than two pages nothing is drawn, and the view stays GONE as set in init.
		if(n >= 2) {
			final int total_page = n;

			this.callbacks = callbacks;

			this.setVisibility(View.VISIBLE);

			int t = total_page;
			// Example with u 5 (sx 3): p 8, n 10 gives start 6 and n_pages 11, drawing pages 6 to
			// 10. p 10, n 10 gives start 8, n_pages capped at 11, then start pulled back to 6. p
			// 1, n 3 gives n_pages 4 and start -1, which is clamped to 1, drawing pages 1 to 3.
			double sx = Math.ceil((double)u / 2);
			int start = 1;

			if(p > (int)sx) {
				start = ((p - (int)sx) + 1);
			}

			// n_pages is one past the last page drawn, which is why it is capped at t + 1.
			int n_pages = start + u;

			if((n_pages + 1) > t) {
				n_pages = t + 1;
			}

			if ((n_pages - start) < u) {
				start = n_pages - u;
			}

			if(start <= 1) start = 1;

			for(int i = start; i < n_pages; i++) {
				View line = new View(this.getContext());
				line.setLayoutParams(new LayoutParams((int)Util.convertDpToPixel(this.getContext(), 1), LayoutParams.MATCH_PARENT));
				line.setBackgroundColor(this.getContext().getResources().getColor(R.color.xF0F0F0));
				this.count.addView(line);

				TextView el = new TextView(this.getContext());
				el.setLayoutParams(new LayoutParams((int)Util.convertDpToPixel(this.getContext(), 35), (int)Util.convertDpToPixel(this.getContext(), 35)));
				el.setGravity(Gravity.CENTER);

				// The current page uses the xFFFFFF text and xD53A2A background colours; other
				// pages use x7E7E7E text on transparent.
				el.setTextColor(this.getContext().getResources().getColor(p == i ? R.color.xFFFFFF : R.color.x7E7E7E));
				el.setBackgroundColor(this.getContext().getResources().getColor(p == i ? R.color.xD53A2A : R.color.transparent));

				el.setText(String.valueOf(i));

				el.setFocusable(true);
				el.setClickable(true);

				this.count.addView(el);

				this.onClick(el, i, total_page);
			}

			// At the first or last page these targets fall outside 1..total, so clicks on them do
			// nothing.
			this.onClick(this.prev, p - 1, total_page);
			this.onClick(this.next, p + 1, total_page);
		}
	}
	private void onClick(View el, final int p, final int total) {
		el.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if(p >= 1 && p <= total) {
					if(callbacks != null) callbacks.onClick(p);
				}
			}
		});
	}

}
