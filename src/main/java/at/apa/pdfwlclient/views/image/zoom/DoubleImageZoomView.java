/*
 * Every entry point (showPages, showPage, setPages and refresh) ends in compose, which builds the
 * displayed bitmap. showPages uses a page's full image once its ZIP is done, while setPages always
 * uses thumbnails. compose scales both halves to the taller height, joins them at the middle and
 * records each side's scale and unused width. The view observes its ZoomState and gets download
 * callbacks, of which only onPartFailed acts. onDraw adds a side's label while that side's visible
 * flag is false.
 */
package at.apa.pdfwlclient.views.image.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import at.apa.pdfwlclient.downloadmanager.DownloadObserver;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.util.BitmapLoader;

import java.util.Observer;

/**
 * Zoom view for a pair of pages. Both halves are drawn side by side at a common height into one
 * bitmap; a half without a loaded page shows its thumbnail with the page label on top.
 */
public final class DoubleImageZoomView extends ImageZoomView implements Observer, DownloadObserver {

	private Page leftPage;
	private Page rightPage;

	public String leftLabel;
	public String rightLabel;
	/**
	 * showPages resets both flags to true; setPages leaves them as they are.
	 */
	public boolean leftVisible = true;
	public boolean rightVisible = true;

	/**
	 * Ratio of a half's drawn width to its page's scaled width. It is 1.0 when the page is missing
	 * or its scaled width is not positive, and both sides share one value when a single bitmap is
	 * shown.
	 */
	private float leftScale = 1.0f;
	private float rightScale = 1.0f;
	/**
	 * Pixels by which a half is narrower than its cell in the pair bitmap; compose resets them to
	 * 0 each time.
	 */
	private float leftOverflow = 0.0f;
	private float rightOverflow = 0.0f;

	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DoubleImageZoomView(Context context) {
		super(context);
		labelPaint.setColor(Color.GRAY);
		labelPaint.setTextSize(48);
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public final Page getLeftPage() {
		return leftPage;
	}

	public final void setLeftPage(Page page) {
		leftPage = page;
	}

	public final Page getRightPage() {
		return rightPage;
	}

	public final void setRightPage(Page page) {
		rightPage = page;
	}

	public final float getLeftScale() {
		return leftScale;
	}

	public final float getRightScale() {
		return rightScale;
	}

	public final float getLeftOverflow() {
		return leftOverflow;
	}

	public final float getRightOverflow() {
		return rightOverflow;
	}

	/**
	 * Shows both pages with their images; a side whose page ZIP is not done yet shows its
	 * thumbnail.
	 */
	public final void showPages(Page left, Page right) {
		leftPage = left;
		rightPage = right;
		leftVisible = true;
		rightVisible = true;
		compose(loadImage(left), loadImage(right), true);
	}

	/**
	 * Shows a single page on the side it is bound to (the right side unless it is the left page).
	 */
	public final void showPage(Page page) {
		// A null page, or any page other than the bound left page, goes to the right side, and the
		// other side becomes null.
		if (page != null && page == leftPage) {
			showPages(page, null);
		} else {
			showPages(null, page);
		}
	}

	/**
	 * Binds both pages and shows their thumbnails.
	 */
	public final void setPages(Page left, Page right) {
		leftPage = left;
		rightPage = right;
		compose(left == null ? null : BitmapLoader.decodeWeakBitmap(left),
				right == null ? null : BitmapLoader.decodeWeakBitmap(right), false);
	}

	private static Bitmap loadImage(Page page) {
		if (page == null) {
			return null;
		}
		return page.hasDoneFile() ? BitmapLoader.loadBitmap(page) : BitmapLoader.decodeWeakBitmap(page);
	}

	private void compose(Bitmap left, Bitmap right, boolean overlays) {
		leftOverflow = 0.0f;
		rightOverflow = 0.0f;
		// With one or no bitmap no pair is built and that bitmap, or null, is shown as it is. The
		// scales change only if its page has a positive scaled width; otherwise they keep their
		// old values.
		if (left == null || right == null) {
			Bitmap single = left != null ? left : right;
			Page page = left != null ? leftPage : rightPage;
			if (single != null && page != null && page.getScaledWidth() > 0) {
				leftScale = rightScale = single.getWidth() / page.getScaledWidth();
			}
			setBitmap(single);
			return;
		}
		// Both halves are scaled to the taller height, keeping their aspect, and each cell is as
		// wide as the wider result. Example: left 1000x1500 and right 800x1000 give height 1500,
		// widths 1000 and 1200, cell 1200, leftOverflow 200 and rightOverflow 0.
		int height = Math.max(left.getHeight(), right.getHeight());
		int leftWidth = Math.round(left.getWidth() * (float) height / left.getHeight());
		int rightWidth = Math.round(right.getWidth() * (float) height / right.getHeight());
		int cell = Math.max(leftWidth, rightWidth);
		leftOverflow = cell - leftWidth;
		rightOverflow = cell - rightWidth;
		leftScale = leftPage != null && leftPage.getScaledWidth() > 0 ? leftWidth / leftPage.getScaledWidth() : 1.0f;
		rightScale = rightPage != null && rightPage.getScaledWidth() > 0 ? rightWidth / rightPage.getScaledWidth() : 1.0f;

		// The pair is two cells wide on white, so unused cell width shows white; in the example it
		// is 2400x1500, with the left page at x 200 to 1200.
		Bitmap pair = Bitmap.createBitmap(cell * 2, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(pair);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// the pages meet at the fold in the middle
		canvas.drawBitmap(left, null, new Rect(cell - leftWidth, 0, cell, height), paint);
		canvas.drawBitmap(right, null, new Rect(cell, 0, cell + rightWidth, height), paint);
		// Overlays need the left page bound, the left half filling its cell and both scales
		// exactly 1.0. Both overlay sets are placed using leftPage, and the right page's set gets
		// true as the last argument.
		if (overlays && leftPage != null && leftOverflow == 0 && leftScale == 1.0f && rightScale == 1.0f) {
			drawOverlays(pair, leftPage, collectOverlays(leftPage), false);
			drawOverlays(pair, leftPage, collectOverlays(rightPage), true);
		}
		setBitmap(pair);
	}

	/**
	 * Large bitmaps are drawn with sourceWidth/sourceHeight as the source size, so it follows the bitmap.
	 */
	@Override
	public final void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			sourceWidth = bitmap.getWidth();
			sourceHeight = bitmap.getHeight();
		}
		super.setBitmap(bitmap);
	}

	@Override
	public final void setZoomModel(final ZoomState model) {
		if (this.zoomModel != null) {
			this.zoomModel.deleteObserver(this);
		}
		super.setZoomModel(model);
		if (model != null) {
			model.addObserver(this);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Labels sit at half the view height: the left one at a quarter of the width, the right
		// one at three quarters, or centred when no left page is bound.
		int y = getHeight() / 2;
		if (!leftVisible && leftLabel != null) {
			canvas.drawText(leftLabel, getWidth() / 4, y, labelPaint);
		}
		if (!rightVisible && rightLabel != null) {
			canvas.drawText(rightLabel, leftPage == null ? getWidth() / 2 : getWidth() * 3 / 4, y, labelPaint);
		}
	}

	@Override
	public final void onPartFailed(final Page page) {
		// a view not attached yet runs the refresh once attached
		post(new PairRefreshRunnable(this, page));
	}

	/**
	 * Shows the pair again once the download of one of its pages has ended (a page that did not
	 * arrive keeps its thumbnail), and hides the cell's progress bar.
	 */
	final void refresh(Page page) {
		if (page == null || !(isPage(leftPage, page) || isPage(rightPage, page))) {
			return;
		}
		showPages(leftPage, rightPage);
		// The progress bar is looked for only as the second child of a FrameLayout parent; under
		// any other parent nothing is hidden.
		if (getParent() instanceof FrameLayout
				&& ((FrameLayout) getParent()).getChildAt(1) instanceof ProgressBar) {
			((FrameLayout) getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
		}
	}

	private static boolean isPage(Page own, Page page) {
		return own != null && own.getUniqueID() != null && own.getUniqueID().equals(page.getUniqueID());
	}

	@Override
	public final void onPartCompleted(final Page page) {
	}

	@Override
	public final void onPartProgress(final Page page) {
	}

	@Override
	public final void onIssueProgress(final long progress) {
	}

	@Override
	public final void onError(final Throwable e) {
	}
}
