/*
 * Renders search hits into list_item_search rows, where each hit is a Download whose owner chain
 * supplies the chapter, page, issue date and thumbnail. Views are looked up once per inflated row
 * and kept in a SearchViewHolder tag. Text binding and thumbnail loading run in separate try
 * blocks, so a failure in one is logged and the other still runs. The single BackgroundColorSpan
 * built in the constructor from search_mark_searchterm marks where the item's checksum text occurs
 * in its path text.
 */
package at.apa.pdfwlclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.Download;
import at.apa.pdfwlclient.util.SearchUtil;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SearchResultAdapter
  extends ArrayAdapter
{
	private static final String TAG = SearchResultAdapter.class.getName();

	LayoutInflater inflater;
	Activity activity;
	ArrayList items;
	int layoutResId;
	private int highlightPosition = 0;
	BackgroundColorSpan highlightSpan;


	public SearchResultAdapter(Activity activity, int textViewResourceId, ArrayList items)
	{
		super(activity, R.layout.list_item_search, items);
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.items = items;
		this.layoutResId = R.layout.list_item_search;

		this.highlightSpan = new BackgroundColorSpan(activity.getResources().getColor(R.color.search_mark_searchterm));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// A new formatter is built on every call, with German weekday names and the time zone held
		// in APAWlApp.gmtZone.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN);
		dateFormatter.setTimeZone(APAWlApp.gmtZone);
		SearchViewHolder holder;

		if (view == null)
		{
			view = inflater.inflate(layoutResId, null);

			holder = new SearchViewHolder();
			holder.ressortView = (TextView)view.findViewById(R.id.tv_search_issue_ressort);
			holder.dateView = (TextView)view.findViewById(R.id.tv_search_issue_name_date);
			holder.titleView = (TextView)view.findViewById(R.id.tv_search_newsitem_name);
			holder.contextView = (TextView)view.findViewById(R.id.tv_search_hit_context);
			holder.occurrencesView = (TextView)view.findViewById(R.id.txt_search_occurences);
			holder.pageView = (TextView)view.findViewById(R.id.tv_search_page);
			holder.thumbnailView = (ImageView)view.findViewById(R.id.iv_search_thumbnail);
			holder.dividerView = (ImageView)view.findViewById(R.id.search_ressortDivider);

			view.setTag(holder);
		}
		else
		{
			holder = (SearchViewHolder)view.getTag();
		}

		Download item = (Download)items.get(position);

		if (item != null)
		{
			try
			{
				if (item.getOwner().getPage().getChapter() != null)
				{
					// recycelte Zeilen koennen zuvor ausgeblendet worden sein
					holder.ressortView.setVisibility(View.VISIBLE);
					holder.dividerView.setVisibility(View.VISIBLE);
					holder.ressortView.setText(item.getOwner().getPage().getChapter());
				}
				else
				{
					holder.ressortView.setVisibility(View.GONE);
					holder.dividerView.setVisibility(View.GONE);
				}

				holder.dateView.setText(dateFormatter.format(item.getOwner().getPage().getSubIssue().getIssue().getReleaseDate()));

				// When APAWlApp.searchShowsIssue() is true, the issue name follows the date,
				// separated by "  -  ".
				if (APAWlApp.searchShowsIssue())
				{
					holder.dateView.append("  -  " + item.getOwner().getPage().getSubIssue().getIssue().getIssueName());
				}

				holder.titleView.setText(item.getOwner().getChapter());

				// Clearing and then appending makes the TextView hold its text as Editable, which
				// is why the cast to Spannable below succeeds; setText alone would leave a buffer
				// that need not be Spannable.
				holder.contextView.setText("");
				holder.contextView.append(item.getPath());

				// Both strings are uppercased with SearchUtil.toUpperCaseByChar before indexOf, so
				// the match ignores case; e.g. path "Der Wiener Markt" with checksum "wiener"
				// gives start 4 and finish 10.
				int start = SearchUtil.toUpperCaseByChar(item.getPath()).indexOf(SearchUtil.toUpperCaseByChar(item.getChecksum()));
				int finish = start + item.getChecksum().length();

				((Spannable)holder.contextView.getText()).setSpan(highlightSpan, start, finish, 0);

				int occurrences = item.getSize();

				// Counts above five collapse to "5+", so 7 shows "5+" while 5 shows "5".
				if (occurrences > 5)
				{
					holder.occurrencesView.setText("5+");
				}
				else
				{
					holder.occurrencesView.setText(String.valueOf(occurrences));
				}

				// The label is the localized page string, a space, and the owner page's number.
				holder.pageView.setText(this.activity.getString(R.string.page) + " " + item.getOwner().getPage().getNumber());
			}
			catch (Exception e)
			{
				// An exception anywhere in the text block stops the remaining text updates for
				// that row, and only a message is logged, without the exception itself.
				Log.e(TAG, "Exception setting text!");
			}
			try
			{
				// On any failure here the image view keeps whatever bitmap it already had.
				File thumbnailFile = item.getOwner().getPage().getThumbnailFile();
				FileInputStream thumbnailStream = new FileInputStream(thumbnailFile);

				Bitmap thumbnailBitmap = BitmapFactory.decodeStream(thumbnailStream);
				thumbnailStream.close();
				holder.thumbnailView.setImageBitmap(thumbnailBitmap);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Exception setting thumbnail!");
			}
		}

		return view;
	}
}
