/*
 * Caches a row's two text views so binding skips repeated view lookups.
 */
package at.apa.pdfwlclient.adapter;

import android.widget.TextView;

final class ArticleViewHolder {
    
    TextView name;
    
    TextView pageNumber;
    
}
