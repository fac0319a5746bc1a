package at.apa.pdfwlclient.adapter;

import android.view.View;

import at.apa.pdfwlclient.model.Favorite;

/**
 * Keeps the adapter's checkedItems in step with one row's delete check box.
 */
final class BookmarkClickListener implements View.OnClickListener {
    
    final GlobalBookmarkAdapter gba;
    
    final GlobalBookmarkViewHolder holder; 
    
    final Favorite bookmark; 
    
    final int pos;


    BookmarkClickListener(GlobalBookmarkAdapter gba, GlobalBookmarkViewHolder h, Favorite b, int pos) {
        
        this.gba = gba; 
        
        holder = h;
        
        bookmark = b;
        
        this.pos = pos;
    }

    @Override
    public final void onClick(View v) {
        
        // The box has already toggled when onClick runs, so isChecked gives the new state.
        if (holder.deleteCheckBox.isChecked()) {

            gba.checkedItems.add(bookmark);

            String tag = GlobalBookmarkAdapter.TAG;

            String message = "checkbox true " + pos;

        } else {

            // Removes only the first equal entry.
            gba.checkedItems.remove(bookmark);

            String tag = GlobalBookmarkAdapter.TAG;

            String message = "checkbox false " + pos;

        }
        
    }

}
