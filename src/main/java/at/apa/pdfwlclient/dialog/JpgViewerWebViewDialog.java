/*
 * Shows HTML inside a BaseJpgViewerDialog in a mode chosen by the constructor and recorded in
 * dialogId. Every constructor ends with inflateContentView. The initViews override then wires the
 * buttons and web clients and loads content according to that id. Article modes route navigation,
 * search, bookmarks and sharing through the ContentsFragment declared in the layout; that fragment
 * is looked up from the activity's support fragment manager on each use and removed again in
 * closeDialog. The font step is kept in textSize and sent to the page's setFontSize JavaScript
 * function.
 */
package at.apa.pdfwlclient.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.BaseActivity;
import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.fragments.ContentsFragment;
import at.apa.pdfwlclient.model.Favorite;
import at.apa.pdfwlclient.model.MediaDownload;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.views.GestureWebView;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.Vector;

/**
 * Dialog of the JPG viewer that shows HTML: an article with its sidebar, add-ons and table of
 * contents (ids 0, 13, 14), an add-on page (4), a web page (5) or a positioned ad (8).
 */
public class JpgViewerWebViewDialog extends BaseJpgViewerDialog {

	/**
	 * Prefix of the abo page url; the url after it is loaded.
	 */
	private static final String ABO_PREFIX = "eabo:///";

	/**
	 * Activity that shows the dialog.
	 */
	BaseActivity activity;

	/**
	 * Web view that shows the HTML.
	 */
	WebView webView;

	/**
	 * HTML file or url that is shown.
	 */
	String htmlFile;

	/**
	 * Add-on whose HTML is shown (dialog 4), else null.
	 */
	MediaDownload download;

	/**
	 * Custom view (HTML5 video) shown instead of the content, or null.
	 */
	View customView;

	/**
	 * Layout holding the web view and the sidebar.
	 */
	View contentLayout;

	/**
	 * Container for the custom view.
	 */
	ViewGroup fullscreenContainer;

	/**
	 * Callback of the custom view.
	 */
	WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * Sidebar image file of the article, "" or null for none.
	 */
	private String sidebarFile;

	/**
	 * Add-ons (MediaDownload) of the article, or null.
	 */
	private Vector addons;

	/**
	 * Lead text of the article, shared with the article.
	 */
	private String articleInfo;

	/**
	 * Text size step of the article, 0 is the default size.
	 */
	private int textSize = 0;

	/**
	 * Add-on dialog (4).
	 */
	public JpgViewerWebViewDialog(final BaseActivity activity,
			final MediaDownload download) {
		// No toolbar. Because download is set and the id is not an article id, initViews loads
		// this page through HtmlLoadTask instead of loadHtml.
		super(activity, false, false, R.style.Theme_Transparent);
		this.activity = activity;
		this.download = download;
		this.dialogId = 4;
		inflateContentView();
	}

	/**
	 * Web page dialog (5), for example help or the abo page.
	 */
	public JpgViewerWebViewDialog(final BaseActivity activity,
			final String html, final boolean fullScreen) {
		super(activity, false, false, R.style.Theme_Transparent);
		this.activity = activity;
		this.htmlFile = html;
		this.dialogId = 5;
		setFullScreen(fullScreen);
		inflateContentView();
	}

	/**
	 * Positioned dialog (8) over a page region.
	 */
	public JpgViewerWebViewDialog(final BaseActivity activity,
			final String html, final int x, final int y, final int w,
			final int h) {
		super(activity, x, y, h, w, false, false, 0);
		this.activity = activity;
		this.htmlFile = html;
		this.dialogId = 8;
		inflateContentView();
	}

	/**
	 * Article dialog: 0 without toolbar, 13 with toolbar, 14 with toolbar for an incomplete
	 * issue.
	 */
	public JpgViewerWebViewDialog(final BaseActivity activity,
			final String html, final String sidebar, final Vector addons,
			final boolean toolbar, final boolean contributorLink) {
		super(activity, toolbar, false, R.style.Theme_Transparent);
		this.activity = activity;
		this.htmlFile = html;
		this.sidebarFile = sidebar;
		this.addons = addons;
		// Without a toolbar the id is 0 whatever contributorLink is. With a toolbar,
		// contributorLink true gives 13 and false gives 14, the mode that initViews treats as an
		// incomplete issue.
		if (!toolbar) {
			this.dialogId = 0;
		} else if (contributorLink) {
			this.dialogId = 13;
		} else {
			this.dialogId = 14;
		}
		inflateContentView();
	}

	/**
	 * Inflate the layout with the activity's fragment factory, so that the support library creates
	 * the contents fragment, which starts hidden.
	 */
	private void inflateContentView() {
		// The inflater is cloned so that making the activity its factory leaves the activity's own
		// inflater untouched; setFactory may be called only once per inflater.
		LayoutInflater inflater = LayoutInflater.from(this.activity)
				.cloneInContext(this.activity);
		inflater.setFactory(this.activity);
		this.contentView = inflater.inflate(R.layout.jpg_viewer_webview_dialog,
				null);

		// Only the article modes tell the fragment about this dialog, but the hide below applies
		// in every mode.
		if (this.dialogId == 0 || this.dialogId == 13 || this.dialogId == 14) {
			contents().setOwnerContext(this);
		}
		// commit() schedules the hide instead of running it at once, so the fragment is hidden
		// only after the pending transaction executes.
		this.activity.getSupportFragmentManager().beginTransaction().hide(contents()).commit();
	}

	@Override
	public void initViews() {
		super.initViews();

		this.webView = (WebView) this.contentView
				.findViewById(R.id.jpg_viewer_webview_dialog_webview);
		this.contentLayout = this.contentView
				.findViewById(R.id.jpg_viewer_webview_dialog_content);
		this.fullscreenContainer = (ViewGroup) this.contentView
				.findViewById(R.id.jpg_viewer_webview_dialog_fullscreen);
		// JavaScript is on in every mode; onTextBigger and onTextSmaller depend on it to call
		// setFontSize.
		this.webView.getSettings().setJavaScriptEnabled(true);
		// The web page mode only gets UrlOverrideClient. The other modes get JpgWebViewClient
		// together with CustomViewChromeClient.
		if (this.dialogId == 5) {
			this.webView.setWebViewClient(new UrlOverrideClient(this));
		} else {
			this.webView.setWebViewClient(new JpgWebViewClient(this));
			this.webView.setWebChromeClient(new CustomViewChromeClient(this));
		}

		int[] buttons = { R.id.jpg_viewer_dialog_contents_button,
				R.id.jpg_viewer_dialog_mail, R.id.jpg_viewer_dialog_more_mail,
				R.id.jpg_viewer_dialog_search,
				R.id.jpg_viewer_dialog_more_search,
				R.id.jpg_viewer_dialog_bookmarks,
				R.id.jpg_viewer_dialog_more_bookmarks,
				R.id.jpg_viewer_dialog_bookmark_button,
				R.id.jpg_viewer_dialog_more_button, R.id.btn_previous_article,
				R.id.btn_next_article };
		// Every listed button shares the base dialog's buttonListener, and each of these ids must
		// be present in the inflated layout in every mode, since the loop runs unconditionally.
		for (int id : buttons) {
			this.contentView.findViewById(id).setOnClickListener(
					this.buttonListener);
		}

		// An incomplete issue has no bookmarks, search or contents: the left buttons are disabled
		// and a tap on them shows a hint.
		if (this.dialogId == 14) {
			ViewGroup left = (ViewGroup) this.contentView
					.findViewById(R.id.ll_jpg_viewer_webview_dialog_buttons_left);
			// The children become disabled and unclickable, so they no longer consume taps and the
			// container's own click listener receives them.
			for (int i = 0; i < left.getChildCount(); i++) {
				left.getChildAt(i).setEnabled(false);
				left.getChildAt(i).setClickable(false);
			}
			left.setOnClickListener(this.buttonListener);
		}

		// The share buttons are only hidden, not removed, so their ids still resolve and the
		// listener setup above stays valid.
		if (APAWlApp.viewerHidesShareButton()) {
			this.contentView.findViewById(R.id.jpg_viewer_dialog_mail)
					.setVisibility(View.GONE);
			this.contentView.findViewById(R.id.jpg_viewer_dialog_more_mail)
					.setVisibility(View.GONE);
		}

		// Article modes cast the web view to GestureWebView, so the layout's web view must be that
		// class. Swipes are then enabled and the article is shown at once.
		if (this.dialogId == 0 || this.dialogId == 13 || this.dialogId == 14) {
			((GestureWebView) this.webView).setJPGViewerContext(this);
			((GestureWebView) this.webView).setEnableSwipeGesture(true);
			showArticle();
		} else if (this.download != null) {
			new HtmlLoadTask(this).execute();
		} else {
			loadHtml();
		}
	}

	/**
	 * Load htmlFile into the web view: a path as file url, an abo url without its prefix.
	 */
	private void loadHtml() {
		// Without a file nothing is loaded, and the web view keeps whatever it already shows.
		if (this.htmlFile == null) {
			return;
		}
		String url = this.htmlFile;
		if (url.startsWith(ABO_PREFIX)) {
			url = url.substring(ABO_PREFIX.length());
		} else if (url.startsWith("/")) {
			url = "file://" + url;
		}
		this.webView.loadUrl(url);
	}

	/**
	 * @return Table of contents of the dialog.
	 */
	private ContentsFragment contents() {
		// Looked up on every call rather than cached. It returns null when the activity holds no
		// fragment with that id, for example after closeDialog removed it.
		return (ContentsFragment) this.activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_contents);
	}

	/**
	 * Show or hide the previous and next article buttons.
	 */
	public final void setArticleMode(final boolean articleMode) {
		// GONE rather than INVISIBLE, so outside article mode the buttons take no space.
		int visibility = articleMode ? View.VISIBLE : View.GONE;
		this.contentView.findViewById(R.id.btn_previous_article).setVisibility(
				visibility);
		this.contentView.findViewById(R.id.btn_next_article).setVisibility(
				visibility);
	}

	/**
	 * Take the article files from the extras built by the viewer.
	 */
	public final void loadArticle(final Bundle pageInfo) {
		// Only stores the values; nothing changes on screen until showArticle runs. Missing keys
		// leave the fields null.
		this.htmlFile = pageInfo.getString("htmlFile");
		this.sidebarFile = pageInfo.getString("sidebarFile");
		this.addons = (Vector) pageInfo.getSerializable("addons");
	}

	/**
	 * Show the article: its HTML, sidebar, add-ons and bookmark state.
	 */
	public final void showArticle() {
		// Rebuilds every part of the article, so it can run again after loadArticle to switch
		// articles in place.
		loadHtml();

		ImageView sidebar = (ImageView) this.contentView
				.findViewById(R.id.jpg_viewer_dialog_sidebar);
		// A null or empty path hides the sidebar, so an earlier article's image does not stay
		// visible.
		if (this.sidebarFile != null && this.sidebarFile.length() > 0) {
			sidebar.setImageBitmap(BitmapFactory.decodeFile(this.sidebarFile));
			sidebar.setVisibility(View.VISIBLE);
		} else {
			sidebar.setVisibility(View.GONE);
		}

		LinearLayout addonButtons = (LinearLayout) this.contentView
				.findViewById(R.id.jpg_viewer_dialog_addons);
		// Old buttons are removed first, so repeated calls do not stack buttons from earlier
		// articles.
		addonButtons.removeAllViews();
		if (this.addons != null) {
			for (Object addon : this.addons) {
				// One button per add-on, labelled with its type, for example "video";
				// AddOnClickListener later picks the dialog by that same type.
				Button button = new Button(this.context);
				button.setText(((MediaDownload) addon).getType());
				button.setOnClickListener(new AddOnClickListener(this,
						(MediaDownload) addon));
				addonButtons.addView(button);
			}
		}

		PageGroup newsItem = BaseJPGViewerActivity.getCurrentNewsItem();
		// Without a current news item, the bookmark state is left as it was.
		if (newsItem != null) {
			setBookmarked(newsItem.isSelected());
		}
	}

	/**
	 * Enable the previous and next article buttons.
	 */
	public final void setNavigationButtons(final String previousId,
			final String nextId, final boolean hasPrevious,
			final boolean hasNext) {
		this.contentView.findViewById(R.id.btn_previous_article).setEnabled(
				hasPrevious);
		this.contentView.findViewById(R.id.btn_next_article).setEnabled(hasNext);
	}

	/**
	 * @param info
	 *            Lead text of the article, shared with it.
	 */
	public final void setArticleInfo(final String info) {
		this.articleInfo = info;
	}

	/**
	 * Show the article with the given news item id; null does nothing.
	 */
	public void onPageSelected(final int index, final String newsItemId) {
		// Passes a step of 0 together with the id, whereas the swipe handlers pass 1 or -1 and no
		// id.
		if (newsItemId != null) {
			contents().navigateArticles(0, false, newsItemId, true);
		}
	}

	/**
	 * Next article.
	 */
	public void onSwipeLeft() {
		contents().navigateArticles(1, false, null, true);
	}

	/**
	 * Previous article.
	 */
	public void onSwipeRight() {
		contents().navigateArticles(-1, false, null, true);
	}

	@Override
	public void onNextArticle() {
		// The toolbar's next and previous buttons reuse the swipe handlers, so both paths navigate
		// the same way.
		onSwipeLeft();
	}

	@Override
	public void onPreviousArticle() {
		onSwipeRight();
	}

	/**
	 * Set or remove the bookmark of the shown article.
	 */
	@Override
	public void onToggleBookmark() {
		// The favorite is toggled in the activity's page list, the list that PopoverDialog also
		// reads. The star is then set from the item's new selected state.
		PageGroup newsItem = BaseJPGViewerActivity.getCurrentNewsItem();
		Favorite.toggleFavorite(
				((BaseJPGViewerActivity) this.activity).getPageList(), newsItem);
		setBookmarked(newsItem.isSelected());
	}

	/**
	 * Show the bookmarks of the issue.
	 */
	@Override
	public void onShowBookmarks() {
		new PopoverDialog((BaseJPGViewerActivity) this.activity, this).show();
	}

	/**
	 * Search the issue.
	 */
	@Override
	public void onSearch() {
		new WebViewSearchDialog((BaseJPGViewerActivity) this.activity, this)
				.show();
	}

	/**
	 * Share the article.
	 */
	@Override
	public void onShare() {
		// The subject is the current chapter when there is a news item. The text is the lead
		// passed to setArticleInfo, which is null if it was never set.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		PageGroup newsItem = BaseJPGViewerActivity.getCurrentNewsItem();
		if (newsItem != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, newsItem.getChapter());
		}
		intent.putExtra(Intent.EXTRA_TEXT, this.articleInfo);
		// The chooser has no title and lets the user pick the receiving app each time.
		this.context.startActivity(Intent.createChooser(intent, null));
	}

	@Override
	public void onTextBigger() {
		// Each step sends the whole index; three taps from the default, for example, send
		// setFontSize(3).
		this.textSize++;
		this.webView.loadUrl("javascript:setFontSize(" + this.textSize + ")");
	}

	@Override
	public void onTextSmaller() {
		// The index never drops below 0, so tapping smaller at the default size resends
		// setFontSize(0).
		if (this.textSize > 0) {
			this.textSize--;
		}
		this.webView.loadUrl("javascript:setFontSize(" + this.textSize + ")");
	}

	/**
	 * Ask before opening a link of the article outside the app.
	 */
	static void handleInternalUrl(final JpgViewerWebViewDialog dialog,
			final String url, final boolean unused) {
		// The URL itself is the message. OK hands it to UrlClickListener, and Cancel goes to
		// NoOpClickListener.
		new AlertDialog.Builder(dialog.context).setMessage(url)
				.setPositiveButton(android.R.string.ok,
						new UrlClickListener(dialog, url))
				.setNegativeButton(android.R.string.cancel,
						new NoOpClickListener(dialog)).show();
	}

	/**
	 * Remove the contents fragment, so that the next dialog can create its own, then close.
	 */
	@Override
	protected void closeDialog() {
		FragmentManager manager = this.activity.getSupportFragmentManager();
		ContentsFragment fragment = contents();
		if (fragment != null) {
			manager.beginTransaction().remove(fragment).commit();
			// executePendingTransactions runs the removal at once, so a dialog created right after
			// this one no longer finds the old fragment by its id.
			manager.executePendingTransactions();
		}
		super.closeDialog();
	}

}
