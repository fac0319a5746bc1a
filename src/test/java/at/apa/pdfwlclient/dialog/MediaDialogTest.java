/*
 * Robolectric tests that open an issue downloaded from StandInServer through
 * ArticleTestSupport.openDownloadedIssue, then tap page regions by page and block index and check
 * which dialog shownDialog returns and what it loaded. Loading runs in the background, so each
 * check polls with runUntil for up to 20 seconds before it asserts. The failure tests delete
 * stored files or call StandInServer.reset so that the server refuses the download. They then
 * expect an empty dialog and the media_error_download toast. The popover tests finish and reopen
 * issue 1000 through ViewerTestSupport and capture the JpgViewerPopoverAd intent that the viewer
 * starts.
 */
package at.apa.pdfwlclient.dialog;

import static at.apa.pdfwlclient.AppTestSupport.runUntil;
import static at.apa.pdfwlclient.dialog.ArticleTestSupport.openDownloadedIssue;
import static at.apa.pdfwlclient.dialog.ArticleTestSupport.page;
import static at.apa.pdfwlclient.dialog.ArticleTestSupport.pageFile;
import static at.apa.pdfwlclient.dialog.ArticleTestSupport.shownDialog;
import static at.apa.pdfwlclient.dialog.ArticleTestSupport.tapBlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import at.apa.pdfwlclient.AppTestSupport;
import at.apa.pdfwlclient.SmartphoneJPGViewerActivity;
import at.apa.pdfwlclient.StandInServer;
import at.apa.pdfwlclient.ViewerTestSupport;
import at.apa.pdfwlclient.model.AddOnItem;
import at.apa.pdfwlclient.model.Issue;
import at.apa.pdfwlclient.model.MediaDownload;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.PageRegion;
import at.apa.pdfwlclient.wiblatt.R;

/**
 * Ressorts, the media of tapped page regions (gallery, video, link, full-screen ad) and the page
 * popover ad, on an issue downloaded from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaDialogTest {

	/**
	 * Takes the first link of block blockIndex on the page as a MediaDownload. It throws
	 * ClassCastException if that block is not a PageRegion or its first link is another type, and
	 * IndexOutOfBoundsException if the block or the link does not exist.
	 */
	private static MediaDownload addOn(Page page, int blockIndex) {
		return (MediaDownload) ((PageRegion) page.getBlocks().get(blockIndex)).getLinks().get(0);
	}

	@Test
	public void ressortListJumpsToTheChaptersFirstPage() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();

		activity.findViewById(R.id.ressorts_button).performClick();
		AlertDialog chapters = shownDialog(AlertDialog.class);
		ListView list = (ListView) chapters.findViewById(R.id.jpg_viewer_listview_chapters);
		ListAdapter adapter = list.getAdapter();
		// Stays -1 when no chapter is titled Kultur. Because the loop does not break, the last
		// matching position wins.
		int kultur = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("Kultur".equals(((Issue) adapter.getItem(i)).getTitle())) {
				kultur = i;
			}
		}
		// The click passes a null view and uses the index as both position and id, which is how
		// the list's item listener receives it.
		list.performItemClick(null, kultur, kultur);
		// Runs the tasks posted to the main looper, so the dismissal and the pager jump have
		// happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(chapters.isShowing());
		// Index 2 is zero-based, so the Kultur chapter must open on the third page.
		assertEquals(2, ArticleTestSupport.pagerIndex(activity));
	}

	@Test
	public void websiteButtonOpensTheWebsite() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();

		activity.findViewById(R.id.link_button).performClick();

		// The shadow records the started intent instead of launching a browser, so the action and
		// the data can be read back.
		Intent website = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://localhost:18080/", website.getDataString());
	}

	@Test
	public void tappedSlideshowShowsTheAddOnsImages() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		// Page 0, block 2 is the same block that addOn(page(activity, 0), 2) reads as the
		// slideshow in the next test.
		tapBlock(activity, 0, 2);

		GalleryDialog dialog = shownDialog(GalleryDialog.class);
		assertEquals(6, dialog.dialogId);
		// The adapter is assigned only once the images are in, so null means still loading.
		// runUntil returns false on timeout, and assertTrue turns that into the "images loaded"
		// failure.
		assertTrue("images loaded", runUntil(() -> dialog.adapter != null, 20000));
		assertEquals(3, dialog.adapter.getCount());
		// The pictures come from the dialog's own issue. The first entry must carry its caption
		// and a path to a file that exists on disk.
		AddOnItem first = (AddOnItem) dialog.issue.getPictures().get(0);
		assertEquals("Praterstern", first.text);
		assertTrue(new File(first.filePath).isFile());
	}

	@Test
	public void slideshowThatCannotBeDownloadedSaysSo() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		MediaDownload slideshow = addOn(page(activity, 0), 2);
		// the slideshow is no longer stored and the stand-in forgets the subscriber: the add-on ZIP is refused
		assertTrue(new File(slideshow.resolvePath(slideshow.getDoneFile())).delete());
		StandInServer.reset();
		tapBlock(activity, 0, 2);

		GalleryDialog dialog = shownDialog(GalleryDialog.class);
		// The progress bar is hidden when loading ends, whether it succeeded or failed. The toast
		// is read only after that, so it cannot be missed.
		assertTrue("load finished", runUntil(() -> dialog.progressBar.getVisibility() == View.GONE, 20000));
		assertEquals(activity.getString(R.string.media_error_download), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappedVideoPlaysTheAddOnsUri() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		MediaDownload video = addOn(page(activity, 1), 1);
		// an offline video is fetched with its page
		AppTestSupport.waitFor(() -> video.getVideoCacheFile().length() == video.getBytesOfAddon(), 20000);
		tapBlock(activity, 1, 1);

		VideoDialog dialog = shownDialog(VideoDialog.class);
		assertEquals(7, dialog.dialogId);
		// The VideoView receives the add-on's file name as its URI string, not a local path.
		assertEquals(video.getFileName(), shadowOf(dialog.videoView).getVideoURIString());
		StandInServer.fetch(video.getFileName());
	}

	@Test
	public void tappedLinkShowsTheLinkAddOnsPage() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		tapBlock(activity, 1, 2);

		JpgViewerWebViewDialog dialog = shownDialog(JpgViewerWebViewDialog.class);
		assertEquals(4, dialog.dialogId);
		// Waits until the dialog has passed any content to loadDataWithBaseURL. That call, not
		// loadUrl, is how the link page arrives.
		assertTrue("link page loaded", runUntil(() -> shadowOf(dialog.webView).getLastLoadDataWithBaseURL() != null, 20000));
		assertTrue(shadowOf(dialog.webView).getLastLoadDataWithBaseURL().data.contains("Badeplätze an der Donau"));
	}

	@Test
	public void linkAddOnThatCannotBeDownloadedLeavesTheDialogEmpty() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		// the stand-in forgets the subscriber: the add-on ZIP is refused
		StandInServer.reset();
		tapBlock(activity, 1, 2);

		JpgViewerWebViewDialog dialog = shownDialog(JpgViewerWebViewDialog.class);
		assertTrue("load finished", runUntil(() -> shadowOf(dialog.webView).getLastLoadDataWithBaseURL() != null, 20000));
		// On refusal the dialog still calls loadDataWithBaseURL, with empty data, so the wait
		// above ends in both cases.
		assertEquals("", shadowOf(dialog.webView).getLastLoadDataWithBaseURL().data);
		// A refused ZIP leaves no done marker under the add-on's path, so a later tap does not
		// treat the link as stored.
		assertFalse(new File(addOn(page(activity, 1), 2).resolvePath("link100102/link.done")).exists());
		assertEquals(activity.getString(R.string.media_error_download), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappedAdBlockShowsTheFullScreenAdWithItsCloseImage() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		tapBlock(activity, 2, 1);

		AdDialog dialog = shownDialog(AdDialog.class);
		assertEquals(3, dialog.dialogId);
		WebView ad = (WebView) dialog.findViewById(R.id.jpg_viewer_webview_dialog_webview);
		// The full-screen ad is loaded by URL, unlike the link page, which is loaded as data.
		assertEquals("http://localhost:18080/ad/index.html", shadowOf(ad).getLastLoadedUrl());
		android.view.View close = dialog.findViewById(R.id.jpg_viewer_dialog_close_button);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) close.getLayoutParams();
		// The close image gets a fixed 44 by 44 in its FrameLayout params and a background
		// drawable.
		assertEquals(44, params.width);
		assertEquals(44, params.height);
		assertNotNull(close.getBackground());

		close.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void adThatCannotBeFetchedLeavesOnlyTheCloseButton() throws Exception {
		SmartphoneJPGViewerActivity complete = openDownloadedIssue();
		// page 3 names an ad the stand-in does not have
		File xml = pageFile(page(complete, 2), "page_100103.xml");
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		// Only the ad reference in the stored page XML changes, so every other part of page 3
		// still loads.
		Files.write(xml.toPath(), text.replace("/ad/ad.xml", "/ad/missing.xml").getBytes(StandardCharsets.UTF_8));
		// The first viewer already parsed the old XML. Reopening the issue makes the new viewer
		// read the edited file.
		complete.finish();
		SmartphoneJPGViewerActivity activity = ViewerTestSupport.<SmartphoneJPGViewerActivity>open(ArticleTestSupport.ISSUE).get();
		tapBlock(activity, 2, 1);

		AdDialog dialog = shownDialog(AdDialog.class);
		WebView ad = (WebView) dialog.findViewById(R.id.jpg_viewer_webview_dialog_webview);
		// No URL was ever loaded into the ad web view, yet the dialog still shows with a working
		// close button.
		assertNull(shadowOf(ad).getLastLoadedUrl());
		dialog.findViewById(R.id.jpg_viewer_dialog_close_button).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pageWithAPopoverOpensThePopoverAd() throws Exception {
		// page 1 of issue 1000 has a popover ad in the stand-in's data: shown when the stored issue is opened
		ViewerTestSupport.completeIssue(1000).finish();
		SmartphoneJPGViewerActivity activity = ViewerTestSupport.<SmartphoneJPGViewerActivity>open(1000L).get();

		// Polls up to 20 seconds for the viewer to start an activity, since the popover is
		// launched after the page loads.
		Intent popover = AppTestSupport.nextStartedActivity(activity, 20000);
		assertEquals(JpgViewerPopoverAd.class.getName(), popover.getComponent().getClassName());
		// The popover URL travels in the POPOVERADURL extra. Fetching it confirms the server
		// serves that ad.
		String url = popover.getStringExtra("POPOVERADURL");
		assertTrue(StandInServer.fetch(url).contains("Adventkalender"));

		// Building the popover from the captured intent runs it with exactly the extras the viewer
		// sent.
		JpgViewerPopoverAd ad = Robolectric.buildActivity(JpgViewerPopoverAd.class, popover).setup().get();
		assertEquals(url, shadowOf(ad.webView).getLastLoadedUrl());
		FrameLayout root = (FrameLayout) ((FrameLayout) ad.findViewById(android.R.id.content)).getChildAt(0);
		// The third child of the content root is clicked as the close control, and it must finish
		// the activity.
		root.getChildAt(2).performClick();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void popoverOfAPageThatCannotBeFetchedOpensOnceThePageIsGivenUp() throws Exception {
		SmartphoneJPGViewerActivity complete = ViewerTestSupport.completeIssue(1000);
		// page 1 loses its file and the stand-in forgets the subscriber: the page ZIP is refused
		assertTrue(pageFile(page(complete, 0), "page_100001.zip.done").delete());
		StandInServer.reset();
		complete.finish();
		SmartphoneJPGViewerActivity activity = ViewerTestSupport.<SmartphoneJPGViewerActivity>open(1000L).get();

		Intent popover = AppTestSupport.nextStartedActivity(activity, 20000);
		assertNotNull("popover opened", popover);
		assertEquals(JpgViewerPopoverAd.class.getName(), popover.getComponent().getClassName());
		// The page still has no done file, so the popover opened after the page download was given
		// up rather than after it succeeded.
		assertFalse(page(activity, 0).hasDoneFile());
	}
}
