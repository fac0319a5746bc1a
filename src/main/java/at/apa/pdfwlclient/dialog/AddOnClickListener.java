/*
 * Click listener for one add-on button of an article dialog. It puts the add-on into a Bundle
 * under the key "a" and hands it to the activity with setExtras before asking for a dialog id.
 * Types are compared case-insensitively, so "VIDEO" also opens dialog 1.
 */
package at.apa.pdfwlclient.dialog;

import android.os.Bundle;
import android.view.View;

import at.apa.pdfwlclient.model.MediaDownload;

/**
 * Opens an add-on of the article: a video in the video dialog (1), a slideshow in the gallery
 * dialog (2).
 */
final class AddOnClickListener implements View.OnClickListener {

	final JpgViewerWebViewDialog dialog;

	final MediaDownload addon;

	AddOnClickListener(final JpgViewerWebViewDialog dialog, final MediaDownload addon) {
		this.dialog = dialog;
		this.addon = addon;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("a", this.addon);
		this.dialog.activity.setExtras(bundle);
		// Any other type still sets the extras but shows no dialog.
		if ("video".equalsIgnoreCase(this.addon.getType())) {
			this.dialog.activity.showDialog(1);
		} else if ("slideshow".equalsIgnoreCase(this.addon.getType())) {
			this.dialog.activity.showDialog(2);
		}
	}

}
