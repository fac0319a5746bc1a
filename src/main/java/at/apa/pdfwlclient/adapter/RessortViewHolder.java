/*
 * Caches a ressort row's chapter TextView so RessortAdapter avoids repeated lookups.
 */
package at.apa.pdfwlclient.adapter;

import android.widget.TextView;

final class RessortViewHolder
{
	TextView chapterView;
}
