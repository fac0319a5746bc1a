package at.apa.pdfwlclient.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Walks a view tree, clearing listeners and drawable callbacks so the views drop their references
 * to handlers and drawables.
 */
public final class ViewCleaner {

  /**
   * A null view is allowed. Every Throwable is swallowed, so this method never throws.
   */
  public static void recycleView(View v) {
    try {
      if (v != null) {
        releaseListeners(v);
        if (v instanceof ViewGroup) {
          recycleChildren((ViewGroup) v);
        }
      }
      System.gc();
    } catch (Throwable e) { //catch error in case of error
    }
  }

  /**
   * Children are released depth first before removeAllViews, because once they are removed
   * getChildAt can no longer reach them.
   */
  private static void recycleChildren(ViewGroup vg) {
    int childCount = vg.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = vg.getChildAt(i);
      releaseListeners(child);
      if (child instanceof ViewGroup) {
        recycleChildren((ViewGroup) child);
      }
    }
    try {
      vg.removeAllViews();
    } catch (Throwable e) { //catch error in case of error
    }

  }

  private static void releaseListeners(View v) {
    try {
      v.setOnClickListener(null);
    } catch (Throwable e) { //catch error in case of error
    }

    try {
      v.setOnCreateContextMenuListener(null);
    } catch (Throwable e) { //catch error in case of error
    }

    try {
      v.setOnFocusChangeListener(null);
    } catch (Throwable e) { //catch error in case of error
    }

    try {
      v.setOnKeyListener(null);
    } catch (Throwable e) { //catch error in case of error
    }

    try {
      v.setOnLongClickListener(null);
    } catch (Throwable e) { //catch error in case of error
    }

    try {
      v.setOnClickListener(null);
    } catch (Throwable e) { //catch error in case of error
    }

    Drawable bg = v.getBackground();
    if (bg != null) {
      // Unlinks the drawable from the view it would otherwise keep calling back into.
      bg.setCallback(null);
    }

    if (v instanceof ImageView) {
      ImageView iv = (ImageView) v;
      bg = iv.getDrawable();
      if (bg != null) {
        bg.setCallback(null);
      }
      // The image and background are cleared only after their callbacks have been unlinked.
      iv.setImageDrawable(null);
      iv.setBackgroundDrawable(null);
    }

    // A destroyed WebView cannot be used again.
    if (v instanceof WebView) {
      ((WebView) v).destroyDrawingCache();
      ((WebView) v).destroy();
    }
  }

}
