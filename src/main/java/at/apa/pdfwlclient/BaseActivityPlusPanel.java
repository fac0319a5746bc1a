/*
 * Navigation panel shared by the top-level screens. Each start method takes the clicked view and
 * launches one screen from that view's context. updatePanelButtons shows or hides the optional
 * panel buttons according to the app settings and highlights the active tab, so subclasses call it
 * after setContentView with a layout that holds the panel buttons.
 */
package at.apa.pdfwlclient;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import at.apa.pdfwlclient.shelf.ShelfActivity;
import at.apa.pdfwlclient.wiblatt.R;

import com.lornevik.newspaperar.NewspaperARLibActivity;

public class BaseActivityPlusPanel extends BaseActivity {
    /**
     * start the shelf activity
     *
     * @param view that has been clicked
     */
    public void startShelfActivity(View view) {
        // The intent names its target through the application context, but startActivity runs on
        // the view's own context, so no new-task flag is needed.
        Intent intent = new Intent(view.getContext().getApplicationContext(), ShelfActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing shelf instance forward and
        // finishes the activities above it instead of stacking a copy. NO_HISTORY keeps the shelf
        // out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        view.getContext().startActivity(intent);

    }


    public void startLiveContentActivity(View view) {
        // Live content uses the same flags as the shelf, including NO_HISTORY. Search, bookmarks
        // and settings below omit NO_HISTORY, so they stay in the back stack.
        Intent intent = new Intent(view.getContext().getApplicationContext(), LiveContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        view.getContext().startActivity(intent);
    }


    public void startSearchActivity(View view) {
        Intent intent = new Intent(view.getContext().getApplicationContext(), SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        view.getContext().startActivity(intent);
    }


    public void startBookmarkActivity(View view) {
        Intent intent = new Intent(view.getContext().getApplicationContext(), BookmarkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        view.getContext().startActivity(intent);
    }


    public void startSettingsActivity(View view) {
        Intent intent = new Intent(view.getContext().getApplicationContext(), SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        view.getContext().startActivity(intent);
    }


    public void startArActivity(View view) {

        // Unlike the other panel targets, the AR screen gets no NO_ANIMATION flag, so it opens
        // with the default transition.
        Intent intent = new Intent(view.getContext().getApplicationContext(), NewspaperARLibActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        view.getContext().startActivity(intent);
    }


    protected final void updatePanelButtons(int activeTab) {

        // The current layout must contain all six panel buttons, since the optional four are
        // changed below without a null check.
        Button btnPanelEPaper = (Button) findViewById(R.id.btnPanelEPaper);
        Button btnPanelLiveContent = (Button) findViewById(R.id.btnPanelLiveContent);
        Button btnPanelSearch = (Button) findViewById(R.id.btnPanelSearch);
        Button btnPanelSettings = (Button) findViewById(R.id.btnPanelSettings);
        Button btnPanelBookmarks = (Button) findViewById(R.id.btnPanelBookmarks);
        Button btnPanelAr = (Button) findViewById(R.id.btnPanelAR);

        // GONE, rather than INVISIBLE, means a disabled button takes no space in the panel at all.
        if (APAWlApp.isLiveContentActive()) {
            btnPanelLiveContent.setVisibility(View.VISIBLE);
        } else {
            btnPanelLiveContent.setVisibility(View.GONE);
        }

        if (APAWlApp.isArEnabled())
            btnPanelAr.setVisibility(View.VISIBLE);
        else
            btnPanelAr.setVisibility(View.GONE);

        if (APAWlApp.navPanelShowsGlobalBookmarks()) {
            btnPanelBookmarks.setVisibility(View.VISIBLE);
        } else {
            btnPanelBookmarks.setVisibility(View.GONE);
        }

        if (APAWlApp.showSettingsNavPanel()) {
            btnPanelSettings.setVisibility(View.VISIBLE);
        } else {
            btnPanelSettings.setVisibility(View.GONE);
        }


        // 1 = e-paper, 2 = live content, 5 = bookmarks, 3 = search
        if (activeTab == 1) {
            btnPanelEPaper.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_panel_button));
            btnPanelEPaper.setTextColor(getResources().getColor(R.color.white));
        } else if (activeTab == 2) {
            btnPanelLiveContent.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_panel_button));
            btnPanelLiveContent.setTextColor(getResources().getColor(R.color.white));
        } else if (activeTab == 5) {
            btnPanelBookmarks.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_panel_button));
            btnPanelBookmarks.setTextColor(getResources().getColor(R.color.white));
        } else if (activeTab == 3) {
            btnPanelSearch.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_panel_button));
            btnPanelSearch.setTextColor(getResources().getColor(R.color.white));
        }
    }

}
