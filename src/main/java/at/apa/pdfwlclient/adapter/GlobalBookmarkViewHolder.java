/*
 * Caches the child views of one global bookmark row, including the delete checkbox used in edit
 * mode.
 */
package at.apa.pdfwlclient.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class GlobalBookmarkViewHolder {

    TextView name;

    TextView date;

    TextView ressort;

    TextView siteNumber;

    TextView text;

    TextView issue;

    ImageView image;

    ImageView thumbnail;

    ImageView divider;

    CheckBox deleteCheckBox;

}
