/*
 * Hit-tests touches on a page image against its regions: the touch point is scaled from view
 * pixels to page units, and each region containing it is handled. An IMAGE region with links
 * starts a download of its first link unless that link is a video, then toasts the ids of its
 * pictures. Any other region that has a news item toasts that item's name.
 */
package at.apa.pdfwlclient;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import at.apa.pdfwlclient.model.AddOnItem;
import at.apa.pdfwlclient.model.MediaDownload;
import at.apa.pdfwlclient.model.PageRegion;

import java.util.Vector;

final class ImageBlockTouchListener implements View.OnTouchListener
{
  final TestImagePopupActivity activity;
  private final float pageWidth;
  private final float pageHeight;
  /**
   * Raw Vector holding PageRegion elements; the loop below casts each entry.
   */
  private final Vector blocks;
  ImageBlockTouchListener(TestImagePopupActivity activity, float pageWidth, float pageHeight, Vector blocks)
  {
    this.activity = activity;
    this.pageWidth = pageWidth;
    this.pageHeight = pageHeight;
    this.blocks = blocks;
  }
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    int vW = view.getWidth();
    int vH = view.getHeight();
    String tag = APAWlApp.logTag;
    new StringBuilder("viewWidth: ").append(vW).toString();
    tag = APAWlApp.logTag;
    new StringBuilder("viewHeight: ").append(vH).toString();
    tag = APAWlApp.logTag;
    new StringBuilder("Action: ").append(event.getAction()).toString();
    tag = APAWlApp.logTag;
    new StringBuilder("X: ").append(event.getX()).toString();
    tag = APAWlApp.logTag;
    new StringBuilder("Y: ").append(event.getY()).toString();
    // map view coordinates to page coordinates
    int rX = Math.round(pageWidth * event.getX() / vW);
    // Example: a 500 px wide view over a page 1000 units wide maps a touch at x 125 to 1000 * 125
    // / 500 = 250; y scales the same way with the heights.
    int rY = Math.round(pageHeight * event.getY() / vH);
    tag = APAWlApp.logTag;
    new StringBuilder("Real X: ").append(rX).toString();
    tag = APAWlApp.logTag;
    new StringBuilder("Real Y: ").append(rY).toString();

    // The loop does not stop at the first hit, so overlapping regions each give their own toast.
    for (PageRegion pb : (Vector<PageRegion>)blocks)
    {
      if (pb.contains(new Point(rX, rY)))
      {
        if ("IMAGE".equals(pb.getId()))
        {
          Vector addons = pb.getLinks();
          tag = APAWlApp.logTag;
          if (addons != null)
          {
            new StringBuilder("addons: ").append(addons.size()).toString();
          }
          // a region without links has nothing to show
          if (addons == null || addons.isEmpty())
          {
            continue;
          }
          // Only the first link is used, and it is cast to MediaDownload.
          MediaDownload iad = (MediaDownload)addons.get(0);
          // A video link is skipped: no download is started and no toast is shown.
          if (iad.getType().equals("video"))
          {
            tag = APAWlApp.logTag;
            new StringBuilder("Found video: ").append(iad.getFileName()).toString();
          }
          else
          {
            try
            {
              // A failed download is only logged; the toast below still runs, reading the pictures
              // already on the item.
              APAWlApp.getDownloadManager().downloadAddOn(iad);
            }
            catch (Exception e)
            {
              Log.e(APAWlApp.logTag, "Download addon failed", e);
            }
            Vector v = iad.getPictures();
            StringBuffer sb = new StringBuffer();

            for (AddOnItem aio : (Vector<AddOnItem>)v)
            {
              tag = APAWlApp.logTag;
              new StringBuilder(String.valueOf(aio.id)).append(":").append(aio.name).toString();
              // Each picture adds its id and a newline, so three pictures give three lines after
              // the "ImageAddOn: " prefix.
              sb.append(new StringBuilder(String.valueOf(aio.id)).append("\n").toString());
            }
            Toast.makeText(activity, "ImageAddOn: " + sb.toString(), Toast.LENGTH_LONG).show();
          }
        }
        else if (pb.getNewsItem() != null)
        {
          tag = APAWlApp.logTag;
          new StringBuilder("Selected block with NI: ").append(pb.getNewsItem().getName()).toString();
          Toast.makeText(activity, "NewsItem: " + pb.getNewsItem().getName(), Toast.LENGTH_SHORT).show();
        }
      }
    }
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }
}
