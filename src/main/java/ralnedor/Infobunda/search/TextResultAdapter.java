/*
 * Turns the search hits in ts into list rows, each a single line of text whose background and
 * title prefix depend on the hit's kind. getItemId returns the position, which is what
 * SearchResultList relies on when it reads ts by the clicked position.
 */
package ralnedor.Infobunda.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Textsearch_def;

import java.util.Vector;

public class TextResultAdapter extends BaseAdapter {

	
	private LayoutInflater mInflater;	
	private Vector<Textsearch_def> ts;
	private Context mContext;
	/**
	 * When false, titles are shown without their kind tag; SearchResultList sets this when a
	 * section is given.
	 */
	public boolean extend=true;
	
	public TextResultAdapter(Context context,Vector<Textsearch_def> t) {
		mInflater = LayoutInflater.from(context);	
		mContext=context;
		ts=t;
	}
	@Override
	public int getCount() {
		return ts.size();
	}

	@Override
	public Object getItem(int position) {
		return ts.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A new row is inflated on every call, replacing any convertView passed in.
			convertView = mInflater.inflate(R.layout.searcresultitem, null);		
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			
			int listback1 = Color.parseColor("#fef0f5");
			int listback2 = Color.WHITE;
			int listback3 = Color.parseColor("#D6DEEB");
			
			convertView.setTag(holder);
			
			// Kinds 1 and 4 use the first tint, 3 uses white and 2 the third tint. Any other kind
			// keeps the first tint.
			int nowcol=listback1;
			if (ts.elementAt(position).kind==1) nowcol=listback1;
			if (ts.elementAt(position).kind==3) nowcol=listback2;
			if (ts.elementAt(position).kind==2) nowcol=listback3;
			if (ts.elementAt(position).kind==4) nowcol=listback1;
			convertView.findViewById(R.id.table).setBackgroundColor(nowcol);

			String title=ts.elementAt(position).title;
			// Kind 1 keeps its title; the others get a tag, so a kind-3 hit "Gizi" shows as
			// "[Berita] Gizi".
			if (extend) {
				if (ts.elementAt(position).kind==1) ;
				if (ts.elementAt(position).kind==2) title="[Dok] "+title;
				if (ts.elementAt(position).kind==3) title="[Berita] "+title;
				if (ts.elementAt(position).kind==4) title="[Forum] "+title;
			}
			holder.text.setText(title);
		} catch (Exception e) { }
		return convertView;
	}

	class ViewHolder {
		TextView text;
		ImageView image;
	}

}
