package com.lornevik.newspaperar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lornevik.framework.cachemanager.CacheManager;
import com.lornevik.newspaperar.logic.assets.AssetImage;
import com.lornevik.newspaperar.logic.assets.MarkerAsset;

import java.util.Iterator;

/**
 * ScrollView containing an arbitrary number of images which can be scrolled through by tapping on the menu or by swiping
 *
 */
public class GalleryScrollView extends HorizontalScrollView {

	/**
	 * Pages sit side by side in mContent, each mWidth wide, so page n starts at scroll x = n *
	 * mWidth. Example: a width of 480 puts page 2 at x = 960.
	 */
	protected RelativeLayout mContent;
	protected int mWidth;
	protected float mDownX;
	protected int mHeight;
	private int numberPages;
	private int currentPage;
	private MarkerAsset asset;
	private boolean sizeChanged;
	private OnPageScrollListener pageScrollListener;
	private Context context;
	
	/**
	 * Listener which gets informed whenever the displayed page changes
	 */
	public interface OnPageScrollListener {

		public void pageScrolled(int currentPage, int numberPages);
	}
	
	public void setOnPageScrollListener(OnPageScrollListener l){
		pageScrollListener = l;
	}
	
	public GalleryScrollView(Context context) {
		super(context);
		init(context);
	}

	public GalleryScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GalleryScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * First time initiation of the ScrollView
	 * @param context
	 */
	protected void init(Context context){
		mWidth = 0;
		mDownX = 0;
		this.context = context;
		
		//one content container which can grow with all pictures inside
		mContent = new RelativeLayout(context);
		addView(mContent);
		
		// mWidth is still 0 here, so the flag forces resizeViews on the first draw after a real
		// size is known.
		sizeChanged = true;		
	}
	
	/**
	 * Sets up a new MarkerAsset so that all images get displayed
	 */
	private void resetAssetInternally(){
		
		// Old image views are removed first, and a collection is requested so their bitmaps can be
		// reclaimed before new ones are decoded.
		mContent.removeAllViews();
		System.gc();
			
		if (asset != null){
			View content = null;
			int margin = 0;
			RelativeLayout.LayoutParams params;
			
			for(Iterator i = asset.getImages().iterator(); i.hasNext();){
				AssetImage img = (AssetImage)i.next();
				
				// A bitmap that does not fit in memory is replaced by a centered spinner. Each
				// list entry still yields exactly one page, so positions stay aligned with the
				// image list.
				try{
					//get all images a insert it inside the container
					ImageView image = new ImageView(context);
					image.setImageDrawable(new BitmapDrawable(CacheManager.getInstance().getCachePath(img.getLink())));
					content = image;
				} catch(OutOfMemoryError e){
					//Image does not fit into memory, show a loading spinner in its place
					Log.e("NewspaperAR", "image to big for heap!");
					RelativeLayout progress = new RelativeLayout(this.context);
					content = progress;
					ProgressBar activity = new ProgressBar(this.context, null, android.R.attr.progressBarStyleLarge);
					params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					progress.addView(activity, params);
				}
				
				// position each child horizontally after each other
				params = new RelativeLayout.LayoutParams(mWidth, android.view.ViewGroup.LayoutParams.FILL_PARENT);
				params.leftMargin = margin;
				margin += mWidth;
				
				mContent.addView(content, params);
			}
		}
	}

	/**
	 * Set the source of images to a new assets
	 * @param asset
	 */
	public void setAsset(MarkerAsset asset){
		this.asset = asset;
		resetAssetInternally();	
		if(this.asset != null){
			// Must be set before setCurrentPage so the listener receives the new count. A null
			// asset gives 0 pages.
			numberPages = asset.getImages().size();
		} else {
			numberPages = 0;
		}
		setCurrentPage(0);
		scrollTo(0, 0);
	}

	/**
	 * Handle swipes on the screen to scroll through the pages of the gallery
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		switch(event.getAction()){
			//remember position for swipe
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				break;
			//Finish a swipe by displaying the nearest picture
			case MotionEvent.ACTION_UP:
				// Snaps to the nearest page. Example: width 480 and scrollX 700 give 700 / 480 ≈
				// 1.46, which rounds to page 1.
				setCurrentPage((int)Math.round(getScrollX() / (double)mWidth));
				smoothScrollTo(currentPage * mWidth, 0);
				break;
			//Scroll screen on fingermovement
			case MotionEvent.ACTION_MOVE:
				// Scrolls by the finger movement since the previous event, then moves mDownX
				// along. Example: moving from x 300 to 280 scrolls 20 px to the right.
				scrollBy((int)(mDownX - event.getX()), 0);
				mDownX = event.getX();
				break;
		}
		//We consumed the touch, no further listener should react after it
		return true;
	}
	
	/**
	 * Keeps currentPage within 0..numberPages-1. With no pages, both nextPage and prevPage do
	 * nothing.
	 */
	public void nextPage(){
		if(currentPage < numberPages - 1){
			setCurrentPage(currentPage+1);
			smoothScrollTo(currentPage*mWidth, 0);
			
		}
	}
	
	public void prevPage(){
		if(currentPage > 0){
			setCurrentPage(currentPage-1);
			smoothScrollTo(currentPage*mWidth, 0);
		}
	}
	
	/**
	 * Every page change, including the reset to 0 in setAsset, reaches the listener.
	 */
	private void setCurrentPage(int pg){
		currentPage = pg;
		if(pageScrollListener != null)
			pageScrollListener.pageScrolled(currentPage, numberPages);
	}

	/**
	 * React on size change of the view
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;

		// The actual re-layout is deferred to onDraw, and invalidate makes sure that draw happens.
		sizeChanged = true;
		invalidate();
	}

	/**
	 * Arrange all children so that the fit next to each other without overlapping.
	 * Afterwards display the currently selected page
	 */
	private void resizeViews(){
		int margin = 0;
		for (int i = 0; i < mContent.getChildCount(); i++) {
			View child = mContent.getChildAt(i);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
			lp.width = mWidth;
			lp.leftMargin = margin;
			margin += mWidth;
			child.setLayoutParams(lp);
		}
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		// Content width is exactly numberPages pages, which limits how far the view can scroll.
		lp.width = mWidth * numberPages;
		mContent.setLayoutParams(lp);
		smoothScrollTo(mWidth*currentPage,0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs once per size change. requestLayout applies the rewritten layout params.
		if (sizeChanged) {
			resizeViews();
			requestLayout();
			sizeChanged = false;
		}
		super.onDraw(canvas);
	}
}
