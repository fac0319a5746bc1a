/*
 * Wraps a call to SearchActivity.runSearch with a fixed activity, query and issue list, so the
 * search can be passed around and run as a Runnable.
 */
package at.apa.pdfwlclient;

import java.util.Vector;

final class SearchResultsRunnable implements Runnable
{
  final SearchActivity activity;
  final String query;
  final Vector issues;
  SearchResultsRunnable(SearchActivity activity, String query, Vector issues)
  {
    this.activity = activity;
    this.query = query;
    this.issues = issues;
  }
  @Override
  public final void run()
  {
    SearchActivity.runSearch(activity, query, issues);
  }
}
