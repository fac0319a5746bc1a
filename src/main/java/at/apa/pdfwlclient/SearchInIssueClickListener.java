/*
 * Click listener that builds and shows a new SearchDialog on each click, using the activity field
 * of the ViewAttachRunnable it was given, read at click time.
 */
package at.apa.pdfwlclient;

import android.view.View;

import at.apa.pdfwlclient.dialog.SearchDialog;

final class SearchInIssueClickListener implements View.OnClickListener
{
  final ViewAttachRunnable outer;
  SearchInIssueClickListener(ViewAttachRunnable outer)
  {
    this.outer = outer;
  }
  @Override
  public final void onClick(View view)
  {
    // Opens the search dialog on the activity held by the enclosing runnable.
    new SearchDialog(outer.activity).show();
  }
}
