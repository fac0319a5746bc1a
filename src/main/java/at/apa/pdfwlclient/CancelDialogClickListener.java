/*
 * Dialog button listener that cancels the dialog it sits in; onClick uses only the dialog, not the
 * stored activity.
 */
package at.apa.pdfwlclient;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener
{
  final BaseActivity activity;
  CancelDialogClickListener(BaseActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final void onClick(DialogInterface dialog, int id)
  {
    dialog.cancel();
  }
}
