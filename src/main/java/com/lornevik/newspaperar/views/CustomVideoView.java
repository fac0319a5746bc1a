/*
 * setVideoFD plays a file descriptor through its own MediaPlayer drawn on this view's surface
 * holder, first releasing any player from an earlier call. setDataSource and prepare run
 * synchronously, so their IOException reaches the caller before playback starts.
 */
package com.lornevik.newspaperar.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A VideoView that can also play an open file descriptor.
 */
public class CustomVideoView extends VideoView {

	private MediaPlayer fdPlayer;

	public CustomVideoView(Context context) {
		super(context);
	}

	public void setVideoFD(FileDescriptor fd) throws IOException {
		if (fdPlayer != null) {
			fdPlayer.release();
		}
		fdPlayer = new MediaPlayer();
		fdPlayer.setDataSource(fd);
		fdPlayer.setDisplay(getHolder());
		fdPlayer.prepare();
		fdPlayer.start();
	}
}
