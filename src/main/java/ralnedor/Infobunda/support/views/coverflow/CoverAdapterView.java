/*
 * Wraps the platform Gallery so callers can register a listener typed to CoverAdapterView.
 * setOnItemSelectedListener adapts that listener to the platform one, and each callback passes
 * this view as the parent instead of the platform's parent argument.
 */
package ralnedor.Infobunda.support.views.coverflow;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

/*
 * The selecting strip under CoverFlow (the platform Gallery), with its own selection listener.
 */
@SuppressWarnings("deprecation")
public class CoverAdapterView<T extends SpinnerAdapter> extends android.widget.Gallery {
	public interface OnItemSelectedListener {
		void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id);
		void onNothingSelected(CoverAdapterView<?> parent);
	}

	public CoverAdapterView(Context context) {
		super(context);
	}

	public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
		// A null listener clears the platform listener instead of wrapping null, which would throw
		// on the first callback.
		super.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(CoverAdapterView.this, view, position, id);
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(CoverAdapterView.this);
			}
		});
	}
}
