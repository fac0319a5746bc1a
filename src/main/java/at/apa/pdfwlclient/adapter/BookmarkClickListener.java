/*
 * Keeps a GlobalBookmarkAdapter's checkedItems in step with one row's delete checkbox. Each click
 * adds the row's bookmark when the box is checked and removes it when the box is unchecked.
 */
package at.apa.pdfwlclient.adapter;

import android.view.View;

import at.apa.pdfwlclient.model.Favorite;

final class BookmarkClickListener implements View.OnClickListener {
    
    final GlobalBookmarkAdapter adapter;
    
    final GlobalBookmarkViewHolder holder; 
    
    final Favorite bookmark; 
    
    final int pos;


    BookmarkClickListener(GlobalBookmarkAdapter adapter, GlobalBookmarkViewHolder holder, Favorite bookmark, int pos) {
        
        this.adapter = adapter; 
        
        this.holder = holder;
        
        this.bookmark = bookmark;
        
        this.pos = pos;
    }

    @Override
    public final void onClick(View v) {
        
        // The click has already toggled the box, so isChecked reports the new state.
        if (holder.deleteCheckBox.isChecked()) {

            adapter.checkedItems.add(bookmark);

        } else {

            adapter.checkedItems.remove(bookmark);

        }
        
    }

}
