package at.apa.pdfwlclient;

import java.util.Vector;

final class SearchResultsRunnable implements Runnable
{
  final SearchActivity activity;
  final String query;
  final Vector results;
  SearchResultsRunnable(SearchActivity activity, String query, Vector results)
  {
    this.activity = activity;
    this.query = query;
    this.results = results;
  }
  @Override
  public final void run()
  {
    SearchActivity.runSearch(activity, query, results);
  }
}
