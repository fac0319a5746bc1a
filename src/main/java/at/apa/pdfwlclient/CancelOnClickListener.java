/*
 * Dialog button listener that cancels its dialog on any button; the stored activity is kept but
 * onClick reads only the dialog.
 */
package at.apa.pdfwlclient;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener
{
  final BaseActivity activity;
  CancelOnClickListener(BaseActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final void onClick(DialogInterface dialog, int id)
  {
    dialog.cancel();
  }
}
