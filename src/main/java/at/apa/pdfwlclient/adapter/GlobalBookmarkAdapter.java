/*
 * Shows bookmarks from any issue as rows and supports an edit mode in which each row shows a
 * delete checkbox. Each bookmark is resolved to its page group by URL through BookmarkActivity's
 * static bookmarkMap, so that map must be filled before rows are bound. The bookmarks marked for
 * deletion live in checkedItems. A BookmarkClickListener attached on every bind adds or removes
 * the row's bookmark, and getView restores each checkbox from that list, so checks survive row
 * recycling. getItems and getCheckedItems hand out the live lists.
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
import at.apa.pdfwlclient.BookmarkActivity;
import at.apa.pdfwlclient.model.Favorite;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GlobalBookmarkAdapter extends ArrayAdapter {

    ArrayList items;

    /**
     * Bookmarks whose delete checkbox is checked; BookmarkClickListener writes it and getView
     * reads it, and membership uses Favorite.equals.
     */
    ArrayList<Favorite> checkedItems = new ArrayList<Favorite>();

    static final String TAG = GlobalBookmarkAdapter.class.getName();

    LayoutInflater inflater;

    Activity activity;

    int layoutId;

    private int selectedPosition = 0;

    /**
     * Must not be null, because getView unboxes it for every row.
     */
    private Boolean editMode = false;

    public GlobalBookmarkAdapter(Activity activity, int layoutId,
            ArrayList items) {

        super(activity, R.layout.list_item_bookmark_global, items);

        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        this.activity = activity;

        this.items = items;

        this.layoutId = R.layout.list_item_bookmark_global;

    }

    @Override
    public View getView(int pos, View inView, ViewGroup parent) {

        View v = inView;

        GlobalBookmarkViewHolder holder;

        final SimpleDateFormat fmtD = new SimpleDateFormat("EE, dd.MM.yyyy",
                Locale.GERMAN);

        fmtD.setTimeZone(APAWlApp.gmtZone);

        if (v == null) {

            v = inflater.inflate(layoutId, null);

            holder = new GlobalBookmarkViewHolder();

            holder.name = (TextView) v.findViewById(R.id.txt_name);

            holder.text = (TextView) v.findViewById(R.id.txt_text);

            holder.date = (TextView) v.findViewById(R.id.txt_date);

            holder.siteNumber = (TextView) v.findViewById(R.id.txt_sitenumber);

            holder.issue = (TextView) v.findViewById(R.id.txt_issue);

            holder.ressort = (TextView) v
                    .findViewById(R.id.tv_bookmark_issue_ressort);

            holder.deleteCheckBox = (CheckBox) v
                    .findViewById(R.id.bookmarks_checkbox_delete);

            holder.image = (ImageView) v.findViewById(R.id.iv_item_image);

            holder.thumbnail = (ImageView) v
                    .findViewById(R.id.iv_bookmark_thumbnail);

            holder.divider = (ImageView) v
                    .findViewById(R.id.bookmarks_ressort_divider);

            v.setTag(holder);

        } else {

            holder = (GlobalBookmarkViewHolder) v.getTag();

        }

        final Favorite bookmark = (Favorite) items.get(pos);

        if (bookmark != null) {

            // A bookmark missing from the map keeps only its title; date, page, chapter, text and
            // thumbnail stay as the recycled row had them.
            final PageGroup p = (PageGroup) BookmarkActivity.bookmarkMap.get(
                    bookmark.getUrl());

            if (p != null) {

                holder.date.setText(
                        fmtD.format(p.getPage().getSubIssue().getIssue()
                            .getReleaseDate()));

                // Whether the issue name appears depends on an app-wide setting rather than on the
                // bookmark.
                if (APAWlApp.bookmarksGlobalShowIssue()) {

                    holder.issue.setText(p.getPage().getSubIssue().getIssue()
                            .getIssueName());

                } else {

                    holder.issue.setVisibility(View.GONE);

                }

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

                // Failures to open or read the thumbnail file are only logged. Data that does not
                // decode makes decodeStream return null, which clears the image.
                try {

                    final File img = p.getPage().getThumbnailFile();

                    final FileInputStream in = new FileInputStream(img);

                    final Bitmap thumbnail = BitmapFactory.decodeStream(in);

                    in.close();

                    holder.thumbnail.setImageBitmap(thumbnail);

                } catch (Exception e) {

                    Log.e(TAG, "Exception setting thumbnail!");

                }

            }

            holder.name.setText(bookmark.getTitle());

        }

        // In edit mode every bind first unchecks the box and the membership test below checks it
        // again, so a recycled row never shows another bookmark's check.
        if (editMode.booleanValue()) {

            holder.deleteCheckBox.setChecked(false);

            holder.deleteCheckBox.setVisibility(View.VISIBLE);

        } else {

            holder.deleteCheckBox.setVisibility(View.GONE);

        }

        // This test runs even outside edit mode, where the box is hidden.
        if (checkedItems.contains(bookmark)) {

            holder.deleteCheckBox.setChecked(true);

        }

        // A fresh listener on each bind ties the box to the bookmark now in this row and replaces
        // the listener from the row's previous position.
        holder.deleteCheckBox.setOnClickListener(
                new BookmarkClickListener(this, holder, bookmark, pos));

        return v;

    }

    public final Boolean getEditMode() {

        return editMode;

    }

    /**
     * Rows pick up the new mode when they are next bound.
     */
    public final void setEditMode(Boolean editMode) {

        this.editMode = editMode;

    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public final ArrayList getItems() {

        return items;

    }

    public final ArrayList<Favorite> getCheckedItems() {

        return checkedItems;
    }

}
