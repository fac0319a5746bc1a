/*
 * Global bookmark list. onCreate wires the layout, the panel with tab 5 active, and the list, edit
 * and delete listeners. onResume reloads every stored bookmark from the database, builds a new
 * list adapter and refreshes the static map from section names to page groups.
 */
package at.apa.pdfwlclient;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import at.apa.pdfwlclient.adapter.GlobalBookmarkAdapter;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class BookmarkActivity extends BaseActivityPlusPanel {
    private static final String logTag = BookmarkActivity.class.getName();

    /**
     * Static and shared across instances; it is filled on each onResume and never cleared here, so
     * entries from issues seen earlier stay in it.
     */
    public static HashMap bookmarkMap = new HashMap();

    ArrayList bookmarks;
    GlobalBookmarkAdapter adapter;
    ListView listView;

    Button editButton;
    private TextView titleView;
    TextView countView;
    Button deleteButton;

    private ArrayList   pages;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws an exception when a window
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.bookmark_activity );
        updatePanelButtons(5);

        titleView   = (TextView) findViewById (R.id.tv_bookmark_title);
        titleView.setText(getString(R.string.global_bookmark_title));

        countView   = (TextView) findViewById (R.id.tv_countbookmarks);

        APAWlApp.applyTypeface("TYPEFACE_CONDENSEDBOLD", titleView);

        editButton   = (Button) findViewById (R.id.btn_bookmark_edit);
        deleteButton = (Button) findViewById(R.id.btn_bookmark_delete);

        listView    = (ListView) findViewById (R.id.listview_bookmark);

        deleteButton.setVisibility(View.GONE);

        listView.setOnItemClickListener(new BookmarkItemClickListener(this));

        editButton.setOnClickListener(new BookmarkSelectionToggleListener(this));

        deleteButton.setOnClickListener(new BookmarkDeleteClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume( ){
        super.onResume();

        // Reloaded on every resume, so bookmarks added or removed on other screens show up when
        // the user returns here.
        bookmarks = DatabaseHelper.getAllBookmarks(APAWlApp.getDatabase());

        countView.setText(bookmarks.size()+" "+getString(R.string.bookmark_viewer_text_count));

        // map every section name of the stored issues to its page group
        Vector issues = DatabaseHelper.getIssues(APAWlApp.getDatabase());
        if (!issues.isEmpty()){

            // When two issues have a section with the same name, the later issue's page group
            // replaces the earlier one in the map.
            for (Iterator iterator = issues.iterator(); iterator.hasNext(); ) {
                Issue2 issue = (Issue2) iterator.next();
                pages = issue.getUniqueSections();

                if(!pages.isEmpty()) {
                    for (Iterator pageIterator = pages.iterator(); pageIterator.hasNext(); ) {
                        PageGroup pageGroup =(PageGroup) pageIterator.next();
                        bookmarkMap.put(pageGroup.getName(),pageGroup);
                    }
                }
            }
        }

        // A new adapter over the fresh list is set on each resume instead of updating the previous
        // one.
        adapter = new GlobalBookmarkAdapter(this,
                R.layout.list_item_bookmark_global, bookmarks );

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // With no bookmarks the edit button is hidden, since there is nothing to select.
        if(bookmarks.isEmpty()) editButton.setVisibility(View.GONE);
        else editButton.setVisibility(View.VISIBLE);

    }
}
