/*
 * Lists Issue items by title as chapter rows in a condensed bold font and gives one selected row a
 * different background. The selected index is a package-visible field that defaults to 0.
 * setSelectedPosition writes it and getView reads it, so a change shows only when rows are bound
 * again. Recycled rows reuse the text view cached in a ContentsViewHolder tag.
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

public final class ContentsAdapter extends ArrayAdapter {

    ArrayList items;

    LayoutInflater inflater;

    Activity activity;

    int selectedPosition = 0;

    int layoutId;

    public ContentsAdapter(Activity activity, int layoutId, 
            ArrayList items) {

        super(activity, R.layout.list_item_contents_main, items);
        
        inflater = (LayoutInflater) activity.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        
        this.activity = activity;
        
        this.items = items;
        
        this.layoutId = R.layout.list_item_contents_main;

    }

    @Override
    public final View getView(int pos, View inView, ViewGroup parent) {
        
        View v = inView;
        
        ContentsViewHolder holder;
        
        if (v == null) {
            
            v = inflater.inflate(layoutId, null);
            
            holder = new ContentsViewHolder();
            
            holder.chapterName = (TextView) v.findViewById(
                    R.id.txt_chapter_name);
            
            APAWlApp.applyTypeface("TYPEFACE_CONDENSEDBOLD", holder.chapterName);
            
            v.setTag(holder);
            
        } else {

            holder = (ContentsViewHolder) v.getTag();

        }
        
        final Issue i = (Issue) items.get(pos);
        
        // A null entry keeps the recycled row's old title, but its background is still updated.
        if (i != null) {
            
            holder.chapterName.setText(i.getTitle());
            
        }
        
        // Setting a background in both branches resets a recycled row that was highlighted at
        // another position.
        if (pos == selectedPosition) {

            v.setBackgroundResource(R.drawable.list_item_selected_ressort);
            
        } else{
            
            v.setBackgroundResource(R.drawable.list_item_ressort);
            
        }
        
        return v;

    }

    public final void setSelectedPosition(int selectedPosition) {
    
        this.selectedPosition = selectedPosition;
        
    }


    
}
