/*
 * Builds a gallery overlay by stacking a full-size GalleryScrollView under a close button at the
 * top right, two arrow buttons centered on the left and right edges, and a page counter at the
 * bottom. Every constructor runs init to build this layout. The arrows call nextPage and prevPage
 * on the scroll view, which keep the page within range. Each page change is reported back through
 * a listener that updates the counter. The close button calls hideGallery on the activity set
 * through setParent, so setParent must be called before that button can be tapped.
 */
package com.lornevik.newspaperar.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.apa.pdfwlclient.wiblatt.R;

import com.lornevik.newspaperar.NewspaperARLibActivity;
import com.lornevik.newspaperar.logic.assets.MarkerAsset;

/**
 * The GalleryView contains a GalleryScrollView to scroll through all images and control elements for stepping one picture forward/backward or closing the view itself
 *
 */
public class GalleryView extends RelativeLayout {
	GalleryScrollView scrollView;
	ImageButton mBtnClose;
	ImageButton mBtnRight;
	ImageButton mBtnLeft;
	NewspaperARLibActivity parent;
	TextView mTxtPage;
	final String pageTemplate = "Seite %s von %s";
	
	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GalleryView(Context context) {
		super(context);
		init(context);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Set a new parent which has the method hideGallery implemented. Needed for closing the view
	 */
	public void setParent(NewspaperARLibActivity parent){
		this.parent = parent;
	}
	
	protected void init(Context context){
		//Initialise the internal ScrollView
		scrollView = new GalleryScrollView(context);
		RelativeLayout.LayoutParams params;
				
		// The scroll view is added first, so the buttons and the counter added after it are drawn
		// on top of it.
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(scrollView, params);
		
		
		//Close Button
		mBtnClose = new ImageButton(context);
		mBtnClose.setImageResource(R.drawable.article_nav_next);
		mBtnClose.setAdjustViewBounds(true);
		mBtnClose.setPadding(0, 0, 0, 0);
		mBtnClose.setBackgroundColor(Color.TRANSPARENT);
		mBtnClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.hideGallery();
			}
		});
		
		Resources r = getResources();
		// Converts 25dp to pixels for a square button; at a density of 2.0 this gives 50 px.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  25, r.getDisplayMetrics());
		params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		//15dp padding
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  15, r.getDisplayMetrics());
		params.setMargins(size, size, size, size);
		
		mBtnClose.setContentDescription("Close Overlay");
		addView(mBtnClose, params);

		// ARGB hex: an alpha of 0x55 (85 of 255) over black gives a translucent dark backing for
		// the arrows and the counter.
		int bgColor = Color.parseColor("#55000000");
		
		//Navigation right
		mBtnRight = new ImageButton(context);
		mBtnRight.setImageResource(R.drawable.arrow_right_normal);
		mBtnRight.setAdjustViewBounds(true);
		mBtnRight.setPadding(0, 0, 0, 0);
		mBtnRight.setBackgroundColor(bgColor);
		mBtnRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.nextPage();		
			}
		});
		
		//use previous dp values from close button
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  100, r.getDisplayMetrics());
		// The width is still the close button's 25dp pixel value, and the height is 100dp; at a
		// density of 2.0 the arrow button is 50 by 200 px.
		params = new RelativeLayout.LayoutParams(params.width, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		mBtnRight.setContentDescription("Next Picture");
		
		addView(mBtnRight, params);
	
		//Navigation left
		mBtnLeft = new ImageButton(context);
		mBtnLeft.setImageResource(R.drawable.arrow_left_normal);
		mBtnLeft.setAdjustViewBounds(true);
		mBtnLeft.setPadding(0, 0, 0, 0);
		mBtnLeft.setBackgroundColor(bgColor);
		mBtnLeft.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.prevPage();	
			}
		});
		
		// Copies the right arrow's width and height so both arrows are the same size.
		params = new RelativeLayout.LayoutParams(params.width, params.height);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		mBtnLeft.setContentDescription("Previous Picture");
		
		addView(mBtnLeft, params);
		
		//Page indicator text
		mTxtPage = new TextView(context);
		mTxtPage.setBackgroundColor(bgColor);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// The listener is registered before any asset is set, so the first setAsset call, which
		// resets to page 0, already fills the counter.
		scrollView.setOnPageScrollListener(new GalleryScrollView.OnPageScrollListener() {
			@Override
			public void pageScrolled(int currentPage, int numberPages) {
				// currentPage is zero-based, so 1 is added; the first of 5 images shows "1/5".
				mTxtPage.setText(new StringBuilder().append(currentPage + 1).append("/").append(numberPages).toString());
			}
		});
		
		addView(mTxtPage, params);
		
		//Slightly transparent, black background for the whole RelativeLayout, so that underlying image keeps visible
		setBackgroundColor(Color.BLACK);	
		// Sets an alpha of 240 out of 255 on the black background, leaving it slightly
		// see-through.
		this.getBackground().setAlpha(240);
	}
	
	/**
	 * Set the MarkerAsset which should be displayed inside the GalleryView. To clean the View pass null as the asset.
	 */
	public void setAsset(MarkerAsset asset){
		// The scroll view rebuilds one child view per image, sets the page count, resets to page 0
		// and scrolls back to the start.
		scrollView.setAsset(asset);
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		setVisibility(View.GONE);
		// Passing null removes all image views and sets the page count to 0.
		scrollView.setAsset(null);
	}
}
