package com.lornevik.newspaperar.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import at.apa.pdfwlclient.wiblatt.R;

import com.lornevik.newspaperar.NewspaperARLibActivity;

/**
 * View with loading indicator displayed, when asset data is downloading
 *
 */
public class LoadingView extends RelativeLayout {
	NewspaperARLibActivity parent;
	private ProgressBar activity;
	private ProgressBar progress;
	ImageButton mBtnClose;
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Hide the button to close the Loading View
	 */
	public void hideClose(){
		// INVISIBLE keeps the button in the layout but hides it and stops it receiving taps.
		mBtnClose.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Show the progressbar to indicate the progress of loading the asset data
	 * @param show
	 */
	public void showProgress(boolean show){
		if(show){
			// GONE takes the bar out of the vertical LinearLayout, so the spinner is centered on
			// its own.
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
	}
	
	/*
	 * Set a parent with the implemented method hideGallery()
	 */
	public void setParent(NewspaperARLibActivity parent){
		// Must be set before the close button is tapped, because the click handler calls
		// hideGallery on it without a null check.
		this.parent = parent;
	}
	
	protected void init(Context context){
		RelativeLayout.LayoutParams params;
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
		// Same close button as in GalleryView: 25dp square at the top right with 15dp margins on
		// every side.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  25, r.getDisplayMetrics());
		params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		//15dp padding
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  15, r.getDisplayMetrics());
		params.setMargins(size, size, size, size);
		
		mBtnClose.setContentDescription("Close Overlay");
		addView(mBtnClose, params);
		
		//Black background for the whole RelativeLayout
		setBackgroundColor(Color.BLACK);
		
		//Layout to align the progress stuff
		LinearLayout loading = new LinearLayout(context);
		loading.setOrientation(LinearLayout.VERTICAL);
		
		//Round spinning loading element
		activity = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		// Raw pixels, not dp, so the bar's width changes with screen density. The 10 px top margin
		// below is also raw pixels.
		int layout_width = 100;
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		loading.addView(activity, lp);
		
		//Horizontal progressbar displaying the progress
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		lp = new LinearLayout.LayoutParams(layout_width, LayoutParams.WRAP_CONTENT);
		lp.topMargin = 10;
		loading.addView(progress, lp);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(loading,params);	
	}
	
	/**
	 * Set the progressbar to a new progress
	 * @param value The indicated progress 1.0 = complete
	 */
	public void setProgress(double value){
		// value is a fraction of the bar's max and the result is truncated, e.g. 0.999 with a max
		// of 100 sets 99.
		progress.setProgress((int)(progress.getMax() * value));
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
}
