/*
 * Opens a new SearchDialog over the tablet viewer on each click; no dialog is reused between
 * clicks.
 */
package at.apa.pdfwlclient;

import android.view.View;

import at.apa.pdfwlclient.dialog.SearchDialog;

final class ShowDialogClickListener implements View.OnClickListener
{
  final TabletJPGViewerActivity activity;
  ShowDialogClickListener(TabletJPGViewerActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final void onClick(View view)
  {
    new SearchDialog(activity).show();
  }
}
