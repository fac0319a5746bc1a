/*
 * Ends the start screen as soon as the dialog this listener is attached to is cancelled.
 */
package at.apa.pdfwlclient;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
  final StartScreen screen;
  FinishOnCancelListener(StartScreen screen)
  {
    this.screen = screen;
  }
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    screen.finish();
  }
}
