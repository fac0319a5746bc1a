/*
 * Dialog button listener that only dismisses the dialog it was clicked in and holds no state.
 */
package at.apa.pdfwlclient;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
