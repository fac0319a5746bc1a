package at.apa.pdfwlclient;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;

/**
 * Handles search messages. Only what 0 (with the hits as obj) fills and refreshes the result list
 * and empty view; any other value just closes the progress dialog.
 */
final class SearchResultsHandler extends Handler
{
  final SearchActivity activity;
  SearchResultsHandler(SearchActivity activity)
  {
    super();
    this.activity = activity;
  }
  @Override
  public final void handleMessage(Message msg)
  {
    if (msg.what == 0)
    {
      // the hits of the finished search replace the list, so two searches never mix
      SearchActivity.searchResults.clear();
      SearchActivity.searchResults.addAll((ArrayList) msg.obj);
      activity.resultAdapter.notifyDataSetChanged();
      // The toast fires only when the count exceeds max_search_results, and the list has already
      // been refreshed by then.
      if (SearchActivity.searchResults.size() > activity.getResources().getInteger(R.integer.max_search_results))
      {
        FileUtils.showToast(activity, activity.getString(R.string.search_msg_too_many_results));
      }
      if (SearchActivity.searchResults.size() == 0)
      {
        activity.emptyView.setText(R.string.search_nothingfound);
        activity.emptyView.setVisibility(View.VISIBLE);
      }
      else
      {
        activity.emptyView.setVisibility(View.GONE);
      }
    }
    // Runs for every message, so the progress dialog also closes when no result update arrives.
    if (activity.progressDialog != null && activity.progressDialog.isShowing())
    {
      activity.progressDialog.dismiss();
    }
  }
}
