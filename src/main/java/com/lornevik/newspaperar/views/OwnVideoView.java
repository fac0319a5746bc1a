/*
 * A full-screen overlay that plays a video over a nearly opaque black background, with a centered
 * player, a centered loading spinner and a small close button in the top-right corner. The host
 * activity must be given through setParent before the close button is tapped, because the click
 * calls its hideGallery. Callers set a source with setVideoPath or setVideoURI, then call show and
 * play. The spinner stays up until the player reports that it is prepared. The activity's pause
 * and resume are forwarded here, so the playback position is saved on pause and restored on resume
 * while the overlay is visible.
 */
package com.lornevik.newspaperar.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import at.apa.pdfwlclient.wiblatt.R;

import com.lornevik.newspaperar.NewspaperARLibActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class OwnVideoView extends RelativeLayout  implements MediaPlayer.OnPreparedListener {

	/**
	 * Stays null until setParent is called; the close button's click handler reads it.
	 */
	NewspaperARLibActivity parent;
	CustomVideoView mVideoPlayer;
	
	private ProgressBar progressBar;
	/**
	 * Position saved by onPause and handed to seekTo in onResume; it starts at zero.
	 */
	int currentPosition;
	ImageButton mBtnClose;
	
	public OwnVideoView(Context context) {
		super(context);
		init(context);
	}

	public OwnVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OwnVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setParent(NewspaperARLibActivity parent){
		this.parent = parent;
	}
	
	/*
	 * Delegate to parent class.
	 */
	public void updateViewLayout(View view, RelativeLayout.LayoutParams params){
		super.updateViewLayout(view, params);
	}
	
	protected void init(Context context) {
		mVideoPlayer = new CustomVideoView(context);
		MediaController mediaCtr=new MediaController(context);
		mVideoPlayer.setMediaController(mediaCtr);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mVideoPlayer, params);
		
		// Added after the player, so RelativeLayout draws it on top of the video while loading.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(progressBar, params);
		
		mBtnClose = new ImageButton(context);
		mBtnClose.setImageResource(R.drawable.article_nav_next);
		
		mBtnClose.setAdjustViewBounds(true);
		mBtnClose.setPadding(0, 0, 0, 0);
		mBtnClose.setBackgroundColor(Color.TRANSPARENT);
		mBtnClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.hideGallery();
			}
		});
		
		
		Resources r = getResources();
        // Converts 25 dp to pixels for the current screen; at a density of 2.0 this gives 50 px,
        // and the 15 dp margin below gives 30 px.
        int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
        params = new LayoutParams(buttonSize, buttonSize);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int buttonMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
		params.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
		mBtnClose.setContentDescription("Close Overlay");
		addView(mBtnClose, params);
		
		
		setBackgroundColor(Color.BLACK);
		// Alpha 240 out of 255 leaves the background slightly see-through; it changes the color
		// drawable set on the line above.
		getBackground().setAlpha(240);
		
	}
	
	/**
	 * Open this overlay
	 */
	public void show(){
		setVisibility(View.VISIBLE);
		mVideoPlayer.setVisibility(View.VISIBLE);
	}
	
	public void play(){
		// Shown before start so it covers the wait until onPrepared hides it.
		progressBar.setVisibility(View.VISIBLE);
		
		// Registered here so this view's onPrepared is the callback that clears the spinner.
		mVideoPlayer.setOnPreparedListener(this);
		
		mVideoPlayer.start();
	
	
	}
	
	public void onResume(){
		// Only a visible overlay brings its player back, so a hidden overlay stays hidden after
		// resume.
		if (getVisibility()==VISIBLE){
			mVideoPlayer.setVisibility(View.VISIBLE);
			mVideoPlayer.seekTo(this.currentPosition);
		}
	}
	
	public void onPause(){
		
		// Read before pausing and hiding the player, so seekTo in onResume can return to the same
		// point.
		this.currentPosition =  mVideoPlayer.getCurrentPosition(); 
				
		mVideoPlayer.pause();
		mVideoPlayer.setVisibility(View.GONE);
		
	}
	
	/**
	 * Close this overlay
	 */
	public void hide() {
			// stopPlayback is only called when the player reports that it is playing.
			if (mVideoPlayer.isPlaying()){
				mVideoPlayer.stopPlayback();
			}
		setVisibility(View.GONE);
		mVideoPlayer.setVisibility(View.GONE);
	}

	public void setVideoPath(String path){
		// play from a file descriptor; fall back to the plain path if the file cannot be opened
		try{
			// Opening the file here means a missing or unreadable file raises an exception, which
			// selects the plain-path fallback.
			File file = new File(path);
			FileInputStream fIS = new FileInputStream(file);
			mVideoPlayer.setVideoFD(fIS.getFD());
		}catch (FileNotFoundException e) {
			mVideoPlayer.setVideoPath(path);
			Log.e("DebugWH","error playing file" + e.getMessage());
		} catch (IOException e) {
			mVideoPlayer.setVideoPath(path);
			Log.e("DebugWH","error playing file" + e.getMessage());
		}
	
	}
	
	public void setVideoURI(Uri uri){
		mVideoPlayer.setVideoURI(uri);
	}

	
	@Override
	public void onPrepared(MediaPlayer player) {
		// hide the progress indicator once the video is ready to play
		progressBar.setVisibility(View.GONE);	
	}
	
}
