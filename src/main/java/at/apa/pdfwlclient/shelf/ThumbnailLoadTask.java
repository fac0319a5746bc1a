/*
 * Background task that fetches one issue's thumbnail through the prefetcher, reads it back from
 * the thumbnail file and hands the bitmap to the shelf activity. The spinner is shown before the
 * work starts and hidden afterwards, whether or not an image was loaded.
 */
package at.apa.pdfwlclient.shelf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.util.ImageDownloadTask;

final class ThumbnailLoadTask extends AsyncTask {

	final IssueListLoadTask listTask;
	final ProgressBar progressBar;
	final ImageDownloadTask prefetcher;
	final DownloadEntry issue;

	/**
	 * The second argument is the spinner and the third is the prefetcher.
	 */
	ThumbnailLoadTask(IssueListLoadTask listTask, ProgressBar progressBar,
			ImageDownloadTask prefetcher, DownloadEntry issue) {

		this.listTask = listTask;
		this.progressBar = progressBar;
		this.prefetcher = prefetcher;
		this.issue = issue;
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return loadThumbnail();
	}

	private Drawable loadThumbnail() {
		Drawable thumbDrawable = null;
		try {
			// Downloads into the thumbnail file named after the issue title, which the next line
			// decodes; any failure in either step leaves the result null.
			prefetcher.downloadItem(issue);
			thumbDrawable = Drawable.createFromPath(FileUtils.getThumbnailFile(issue.getTitle()).getAbsolutePath());
		} catch (Exception e) {
			// may happen, related image not available
		}
		return thumbDrawable;
	}

	@Override
	protected final void onPostExecute(Object image) {
		// post image
		Drawable drawable = (Drawable) image;
		// A null result leaves the current issue image unchanged; the cast requires createFromPath
		// to have produced a BitmapDrawable.
		if (drawable != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			listTask.activity.showIssueImage(issue, bitmap);
		}
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected final void onPreExecute() {
		progressBar.setVisibility(View.VISIBLE);
	}
}
