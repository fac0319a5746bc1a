/*
 * Acts on the button of an error dialog by the type of the exception: a Region with a non-empty
 * cover image string is opened as a URI in another app and the activity ends, while a ReloginFault
 * marks the subscription confirmed and, on the shelf, downloads the issue it names.
 */
package at.apa.pdfwlclient;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import at.apa.pdfwlclient.soap.Region;
import at.apa.pdfwlclient.soap.ReloginFault;
import at.apa.pdfwlclient.shelf.ShelfActivity;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener
{
  final BaseActivity activity;
  final Exception error;
  ErrorDialogClickListener(BaseActivity activity, Exception error)
  {
    this.activity = activity;
    this.error = error;
  }
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // A null or empty string skips this branch; such a Region, like any other exception type,
    // leaves the listener doing nothing.
    if (error instanceof Region && ((Region)error).getCoverImage() != null && ((Region)error).getCoverImage().length() != 0)
    {
      Uri uri = Uri.parse(((Region)error).getCoverImage());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
      activity.finish();
    }
    else if (error instanceof ReloginFault)
    {
      APAWlApp.setAboConfirmed(true);
      if (activity instanceof ShelfActivity)
      {
        // A null issue id means only the confirmation flag is set.
        Long selectedIssueId = ((ReloginFault)error).getIssueId();
        if (selectedIssueId != null)
        {
          ((ShelfActivity)activity).downloadIssue(selectedIssueId);
        }
      }
      dialog.dismiss();
    }
  }
}
