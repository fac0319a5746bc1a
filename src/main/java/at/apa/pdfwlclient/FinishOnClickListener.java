/*
 * Ends the start screen when any button of the dialog is clicked; the dialog and button are
 * ignored.
 */
package at.apa.pdfwlclient;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
  final StartScreen screen;
  FinishOnClickListener(StartScreen screen)
  {
    this.screen = screen;
  }
  @Override
  public final void onClick(DialogInterface aDialog, int aButton)
  {
    screen.finish();
  }
}
