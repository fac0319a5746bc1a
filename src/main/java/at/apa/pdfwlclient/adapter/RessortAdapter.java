/*
 * Shows a list of Issue objects as rows of the list_item_ressorts layout, each row displaying the
 * issue title in a condensed bold typeface. getView inflates a row only when no recycled view is
 * passed in, and keeps the row's TextView in a RessortViewHolder stored as the view's tag, so
 * recycled rows skip both the lookup and the typeface setup. getRessort reads from the same list
 * that the rows are drawn from.
 */
package at.apa.pdfwlclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.Issue;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;

public final class RessortAdapter
  extends ArrayAdapter
{
	LayoutInflater inflater;
	Activity activity;
	ArrayList items;
	int layoutResId, lastPosition = 0;


	public RessortAdapter(Activity activity, int textViewResourceId, ArrayList items)
	{
		super(activity, R.layout.list_item_ressorts, items);
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.items = items;
		this.layoutResId = R.layout.list_item_ressorts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		RessortViewHolder holder;

		if (view == null)
		{
			view = inflater.inflate(layoutResId, null);

			holder = new RessortViewHolder();
			holder.chapterView = (TextView)view.findViewById(R.id.txt_chapter_name);
			// The typeface is applied only when a row is first inflated; recycled rows keep it.
			APAWlApp.applyTypeface("TYPEFACE_CONDENSEDBOLD", holder.chapterView);

			view.setTag(holder);
		}
		else
		{
			holder = (RessortViewHolder)view.getTag();
		}

		// A null entry leaves the row's previous text in place.
		Issue item = (Issue)items.get(position);

		if (item != null)
		{
			holder.chapterView.setText(item.getTitle());
		}

		return view;
	}

	public Issue getRessort(int position)
	{
		String debug = "### " + position;

		return (Issue)items.get(position);
	}
}
