/*
 * Serves autocomplete suggestions fetched for the typed text. The Filter's performFiltering runs
 * on a worker thread and passes the text, the context and table to Autocompleteget.doit.
 * publishResults then runs on the UI thread and swaps in the list that getCount and getItem read.
 */
package ralnedor.Infobunda.autocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/*
 * The suggestions of an AutoCompleteSearch: the server's list for the typed text (asked off the UI thread by the Filter).
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
	String table = "";
	/**
	 * publishResults replaces this list whole. The ArrayAdapter's own item list stays empty, so
	 * only this list is shown.
	 */
	private ArrayList<String> suggestions = new ArrayList<String>();
	private Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null) {
				ArrayList<String> list = new ArrayList<String>(Autocompleteget.doit(constraint.toString(), getContext(), table));
				results.values = list;
				results.count = list.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A null constraint or an empty result gives count 0, which invalidates the data set
			// instead of swapping the list.
			if (results != null && results.count > 0) {
				suggestions = (ArrayList<String>) results.values;
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	};

	public AutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public String getItem(int index) {
		return suggestions.get(index);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
