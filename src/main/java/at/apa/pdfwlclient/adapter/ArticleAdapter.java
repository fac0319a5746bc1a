/*
 * Binds a list of PageGroup items to article rows, each showing the group's chapter and a page
 * label, and highlights one selected row. The selected index lives only in this adapter and
 * getView compares each position with it. A change made through setSelectedPosition therefore
 * appears only on rows bound afterwards. Rows are recycled: the first bind inflates the layout and
 * caches its text views in an ArticleViewHolder tag, and later binds reuse them.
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
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;

public final class ArticleAdapter extends ArrayAdapter {

    ArrayList items;

    LayoutInflater inflater;

    Activity activity;

    /**
     * Defaults to 0, so the first row is highlighted until a caller picks another.
     */
    private int selectedPosition = 0;

    public ArticleAdapter(Activity activity, int layoutId, ArrayList items) {

        super(activity, R.layout.list_item_article, items);
        
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        this.activity = activity;
        
        this.items = items;

    }
        
    @Override
    public final View getView(int pos, View inView, ViewGroup parent) {

        View v = inView;

        ArticleViewHolder holder;
        
        if (v == null) {
            
            v = inflater.inflate(R.layout.list_item_article, null);
            
            holder = new ArticleViewHolder();
            
            holder.name = (TextView) v.findViewById(R.id.txt_article_name);
            
            holder.pageNumber = (TextView) v
                    .findViewById(R.id.txt_page_number);

            // Fonts are applied only when a row is first inflated; recycled rows keep them.
            APAWlApp.applyTypeface("TYPEFACE_CONDENSED", holder.name);
            
            APAWlApp.applyTypeface("TYPEFACE_CONDENSED", holder.pageNumber);

            v.setTag(holder);
            
        } else {

            holder = (ArticleViewHolder) v.getTag();

        }

        final PageGroup pageGroup = (PageGroup) items.get(pos);

        // A null entry leaves a recycled row's old texts in place, but the background below is
        // still updated.
        if (pageGroup != null) {
            
            holder.name.setText(pageGroup.getChapter());
            
            // With page number 12, the label is the page string resource, a space, then 12.
            holder.pageNumber.setText(activity.getString(R.string.page) + " " + pageGroup.getPage().getNumber());
            
        }

        // Both branches set a background, so a recycled row never keeps the highlight from its
        // previous position.
        if (pos == selectedPosition) {

            v.setBackgroundResource(R.drawable.list_item_article_selected);
            
        } else {
            
            v.setBackgroundResource(R.drawable.list_item_article_normal);
            
        }

        return v;
        
    }

    public final int getSelectedPosition() {
    
        return selectedPosition;
        
    }

    public final void setSelectedPosition(int selectedPosition) {
    
        this.selectedPosition = selectedPosition;
        
    }

}
