/*
 * Decodes a page's image file into a Bitmap, shrinking it proportionally when its longer side
 * exceeds the app's page height limit, and also decodes a page's thumbnail file. loadBitmap hands
 * off to decodeScaledBitmap, which opens the file twice: once to read only the image size, then to
 * decode the full image. Any exception or out-of-memory error is logged and yields null, so
 * callers must handle a null bitmap.
 */
package at.apa.pdfwlclient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.Page;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class BitmapLoader {

  private static final String TAG = BitmapLoader.class.getSimpleName();

  private static Bitmap decodeScaledBitmap(Page page, int ratio) {
    File imageFile = page.getPdfFile().getAbsoluteFile();
    Bitmap original = null;
    Bitmap modified = null;
    try {
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imageFile));
      BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
      // This pass only fills outWidth and outHeight, with no pixel memory allocated.
      scaleOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(bis, null, scaleOptions);
      // The stream is used up by the size pass, so the file is opened again before the full
      // decode.
      bis.close();

      int width = scaleOptions.outWidth;
      int height = scaleOptions.outHeight;

      float scale = 1F;
      // Example with a limit of 1500: a 2000x3000 image has height 3000 above the limit and not
      // below its width, so scale is 0.5 and the target is 1000x1500.
      if (scaleOptions.outHeight > APAWlApp.getPageHeightLimit() && scaleOptions.outHeight >= scaleOptions.outWidth) {
        scale = (float) APAWlApp.getPageHeightLimit() / scaleOptions.outHeight;
      } else if (scaleOptions.outWidth > APAWlApp.getPageHeightLimit()) {
        scale = (float) APAWlApp.getPageHeightLimit() / scaleOptions.outWidth;
      }

      width = (int) (scaleOptions.outWidth * scale);
      height = (int) (scaleOptions.outHeight * scale);

      scaleOptions = new BitmapFactory.Options();
      scaleOptions.inTempStorage = new byte[1024 * 16];
      scaleOptions.inPreferredConfig = Bitmap.Config.RGB_565;
      scaleOptions.inPurgeable = true;
      scaleOptions.inSampleSize = 1;

      bis = new BufferedInputStream(new FileInputStream(imageFile));
      original = BitmapFactory.decodeStream(bis);
      // Scale stays 1 when neither side exceeds the limit, so the decoded bitmap is returned
      // unchanged.
      if (scale < 1.0f) {
        modified = Bitmap.createScaledBitmap(original, width, height, true);
        // The full-size original is recycled only after the scaled copy exists.
        original.recycle();
        System.gc();
      } else {
        modified = original;
      }
      bis.close();
      return modified;
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    } catch (OutOfMemoryError e) {
      Log.e(TAG, "Out of memory error!");
    }
    // Reached only after a caught exception or out-of-memory error.
    return null;
  }

  public static Bitmap loadBitmap(Page page) {
    return decodeScaledBitmap(page, 1);
  }

  /**
   * Returns null when the page has no thumbnail file; otherwise decodes it as RGB_565 and returns
   * the bitmap directly.
   */
  public static Bitmap decodeWeakBitmap(Page page) {
    page.getSubIssue();

    File imageFile = page.getThumbnailFile();

    Bitmap bitmap = null;
    BitmapFactory.Options bfo = new BitmapFactory.Options();
    bfo.inTempStorage = new byte[1024 * 16];
    bfo.inPreferredConfig = Bitmap.Config.RGB_565;
    bfo.inPurgeable = true;

    if (imageFile != null) {
      WeakReference<Bitmap> wrb = new WeakReference<Bitmap>(BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bfo));
      bitmap = wrb.get();
    }

    return bitmap;
  }
}
