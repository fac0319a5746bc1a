package at.apa.pdfwlclient;

import android.view.View;
import android.widget.AdapterView;

import at.apa.pdfwlclient.model.Download;

/**
 *
 * OnItemClickListener implementation to react on clicking of a search result item.
 *
 */
final class SearchItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Instance of owning activity context.
     */
    final SearchActivity searchActivity;

    /**
     * Constructor passing owning activity in.
     *
     * @param searchActivity
     *            the search activity owning this screen
     */
    SearchItemClickListener(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item name must parse as a numeric issue id, otherwise Long.valueOf throws
        // NumberFormatException.
        Download item = (Download) searchActivity.resultAdapter.getItem(position);

        // The smartphone viewer is used only for that viewer type; every other type opens the
        // tablet viewer. Both start at the result's page, flagged as from search.
        if (APAWlApp.getViewerType()==ViewerType.SMARTPHONE_VIEWER) {
            SmartphoneJPGViewerActivity.startViewerWithIssue(searchActivity,
                    Long.valueOf(item.getName()).longValue(), item.getOwner().getPage().getUniqueID().longValue(), true, item.getOwner());
        } else { // default
            TabletJPGViewerActivity.startFromSearch(searchActivity,
                    Long.valueOf(item.getName()).longValue(), item.getOwner().getPage().getUniqueID().longValue(), true, item.getOwner());
        }
    }
}
