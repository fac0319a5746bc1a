/*
 * Shows the bookmarks (Favorite items) of a single issue as rows with title, release date, page
 * number, chapter, lead text and a page thumbnail. The constructor loads the issue named by the
 * first bookmark from the database once and indexes that issue's unique sections by name. getView
 * then resolves each bookmark by looking its URL up in that index. A bookmark whose URL matches no
 * section still shows its title, but its page-derived fields keep whatever a recycled row held.
 * Rows are recycled through a BookmarkViewHolder stored as the view tag.
 */
package at.apa.pdfwlclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.Favorite;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public final class BookmarkAdapter extends ArrayAdapter {

    ArrayList items;

    LayoutInflater inflater;

    Activity activity;
    
    /**
     * The issue of the first bookmark; only its sections are indexed, so bookmarks pointing
     * elsewhere find no section.
     */
    Issue2 document;

    ArrayList pages;
    
    /**
     * Maps a section's name to its PageGroup; stays null when the list was empty at construction.
     */
    HashMap pagesById;
    
    int layoutId;

    private int selectedPosition = 0;

    public BookmarkAdapter(Activity activity, int layoutId, ArrayList items) {

        super(activity, R.layout.list_item_bookmark, items);
        
        inflater = (LayoutInflater) activity.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        
        this.activity = activity;
        
        this.items = items;

        this.layoutId = R.layout.list_item_bookmark;
        
        // With an empty list no issue is loaded and both pages and pagesById stay null.
        if (!items.isEmpty()) {
        
            // The first bookmark's issue id must parse as a long, or parseLong throws
            // NumberFormatException.
            document = DatabaseHelper.getIssue(APAWlApp.getDatabase(), 
                    Long.parseLong(((Favorite) items.get(0)).getIssueId()));
    
            pages = document.getUniqueSections();
    
            pagesById = new HashMap();
    
            if (!pages.isEmpty()) {
                
                for (Iterator iter = pages.iterator(); iter.hasNext();) {
    
                    PageGroup p = (PageGroup) iter.next();
                    
                    // Sections that share a name overwrite each other, so the last one in
                    // getUniqueSections order wins.
                    pagesById.put(p.getName(), p);
    
                }
    
            }

        }        
    }
        
    @Override
    public final View getView(int pos, View inView, ViewGroup parent) {

        View v = inView;

        BookmarkViewHolder holder;

        // A new formatter is made on each call; it gives an abbreviated German weekday, then
        // day.month.year, in the app's gmtZone.
        final SimpleDateFormat fmtD = new SimpleDateFormat("EE, dd.MM.yyyy", Locale.GERMAN);

        fmtD.setTimeZone(APAWlApp.gmtZone);

        if (v == null) {
            
            v = inflater.inflate(layoutId, null);
            
            holder = new BookmarkViewHolder();
            
            holder.name = (TextView) v.findViewById(R.id.txt_name);
            
            holder.text = (TextView) v.findViewById(R.id.txt_text);
            
            holder.date = (TextView) v.findViewById(R.id.txt_date);
            
            holder.siteNumber = (TextView) v.findViewById(R.id.txt_sitenumber);
            
            holder.issue = (TextView) v.findViewById(R.id.txt_issue);
            
            holder.ressort = (TextView) v.findViewById(R.id.tv_bookmark_issue_ressort);
            
            holder.deleteCheckBox = (CheckBox) v.findViewById(R.id.bookmarks_checkbox_delete);
            
            holder.image = (ImageView) v.findViewById(R.id.iv_item_image);
            
            holder.thumbnail = (ImageView) v.findViewById(R.id.iv_bookmark_thumbnail);
            
            holder.divider = (ImageView) v.findViewById(R.id.bookmarks_ressort_divider);

            v.setTag(holder);
            
        } else {

            holder = (BookmarkViewHolder) v.getTag();

        }

        final Favorite bookmark = (Favorite) items.get(pos);

        if (bookmark != null) {

            // The bookmark's URL is compared with the section names used as keys.
            final PageGroup p = (PageGroup) pagesById.get(bookmark.getUrl());
            
            if (p != null) {

                holder.date
                        .setText(fmtD.format(p.getPage().getSubIssue().getIssue().getReleaseDate()));
                
                // Whether issue names appear depends on an app-wide setting, not on the bookmark.
                if (APAWlApp.bookmarksGlobalShowIssue()) {
                    
                    holder.issue.setText(p.getPage().getSubIssue().getIssue().getIssueName());
                    
                } else {
                    
                    holder.issue.setVisibility(View.GONE);
                    
                }
                
                // The "Seite: " prefix is fixed text, not a string resource.
                holder.siteNumber.setText("Seite: " + p.getPage().getNumber());
                
                if (p.getPage().getChapter() != null) {
                    
                    // a recycled row may have hidden them for a page without chapter
                    holder.ressort.setVisibility(View.VISIBLE);
                    
                    holder.divider.setVisibility(View.VISIBLE);
                    
                    holder.ressort.setText(p.getPage().getChapter());
                    
                } else {
                    
                    holder.ressort.setVisibility(View.GONE);
                    
                    holder.divider.setVisibility(View.GONE);
                    
                }

                holder.text.setText(p.getLeadText());
                
            }

            // The title comes from the bookmark itself, so it is set even when no section matched.
            holder.name.setText(bookmark.getTitle());
            
            // Any failure here, including a missing file or no matching section (p is null), is
            // only logged and leaves the thumbnail a recycled row already showed.
            try {
            
                final File img = p.getPage().getThumbnailFile();
                
                final FileInputStream in = new FileInputStream(img);
                
                // decodeStream returns null for data it cannot decode, and that null clears the
                // image view.
                final Bitmap thumbnail = BitmapFactory.decodeStream(in);
                
                in.close();
                    
                holder.thumbnail.setImageBitmap(thumbnail);
                
            } catch (Exception e) {
                
                Log.e("BookmarksListAdapterJpgViewer", 
                        "Exception setting thumbnail!");
                
            }
            
        }

        return v;
        
    }

}
