/*
 * Holds the views of one search result row, stored as its tag.
 */
package at.apa.pdfwlclient.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class SearchViewHolder
{
	TextView ressortView, dateView, titleView, contextView, occurrencesView, pageView;
	ImageView thumbnailView, dividerView;
}
