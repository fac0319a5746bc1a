/*
 * Caches the chapter name view of one contents row for reuse.
 */
package at.apa.pdfwlclient.adapter;

import android.widget.TextView;

final class ContentsViewHolder {
    
    TextView chapterName;
    
}
