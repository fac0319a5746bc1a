/*
 * Runs the newspaper shelf screen: a promo area shows the newest issue with its thumbnail, labels,
 * progress bar and a promo web page, and a grid below lists the remaining issues. The issue list
 * lives in shelfData, comes from IssueListLoadTask via refreshIssues, and is kept across
 * configuration changes through the retained non-configuration instance. Each issue is turned into
 * a DownloadEntry for the adapters, and the first entry always goes to the promo area rather than
 * the grid. Clicks on issues lead through showSubissues or downloadIssue into requestDownload,
 * which shows a first-download hint and checks free storage before openIssue. The screen also
 * offers region selection, an options menu, a one-hour periodic refresh and background deletion of
 * old issues by user settings.
 */
package at.apa.pdfwlclient.shelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.SettingsActivity;
import at.apa.pdfwlclient.SmartphoneJPGViewerActivity;
import at.apa.pdfwlclient.TabletJPGViewerActivity;
import at.apa.pdfwlclient.ViewerType;
import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.model.IssueList;
import at.apa.pdfwlclient.model.KeyValueMap;
import at.apa.pdfwlclient.model.StringPair;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.util.FlurryAnalytics;
import at.apa.pdfwlclient.util.ImageDownloadTask;
import at.apa.pdfwlclient.wiblatt.R;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class ShelfActivity extends BaseShelfActivity {

	/**
	 * Shared application log tag, so shelf messages can be filtered with the rest of the app.
	 */
	static final String LOG_TAG = APAWlApp.logTag;
	/**
	 * Big thumbnail in the promo area; its tags R.id.issueId and R.id.requiredSize are set in
	 * showIssueImage and read by downloadIssue to tell whether an id is the promo issue.
	 */
	ImageView issueImage;
	private ImageView titleImage;
	/**
	 * Regions loaded by LoadRegionsTask; read when dialog 12 is built, and null until that task
	 * has stored a value.
	 */
	KeyValueMap regionList;
	Button regionButton;
	private Button helpButton;
	private Button linkButton;
	private ImageView issueViewFrame;
	private WebView webView;
	/**
	 * Current issue list; its first issue is the promo issue. It is returned by
	 * onRetainCustomNonConfigurationInstance and restored in onCreate, so a rotation keeps the
	 * list without reloading.
	 */
	protected IssueList shelfData;
	/**
	 * Time of the last manual preference refresh from the options menu, used to limit that call to
	 * once per minute.
	 */
	private long lastRefreshMillis;
	private Dialog subissuesDialog;
	/**
	 * Set in onCreate so the onResume that follows creation skips the refresh logic, since
	 * onCreate has already started loading.
	 */
	private boolean initialResume = false;

	/**
	 * Starts the shelf with an ISSUE_ID extra; onCreate opens that issue in a viewer at once when
	 * the id is greater than zero.
	 */
	public static void startWithIssue(final Context context, Long issueId) {

		final Intent shelfIntent = new Intent(context, ShelfActivity.class);
		shelfIntent.putExtra("ISSUE_ID", issueId);
		context.startActivity(shelfIntent);
	}

	public static void start(final Context context) {
		// -1 tells onCreate to show the promo page instead of opening a viewer.
		startWithIssue(context, Long.valueOf(-1L));
	}

	/**
	 * Brings an existing shelf instance to the front instead of stacking a new one; no ISSUE_ID is
	 * passed, so a newly created shelf reads the default -1.
	 */
	public static void startNewTask(final Context context) {

		final Intent shelfIntent = new Intent(context, ShelfActivity.class);
		shelfIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		context.startActivity(shelfIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must be set before the first onResume, which clears it after skipping the refresh.
		initialResume = true;
		super.onCreate(savedInstanceState);
		// Resets the clock for the one-hour periodic refresh that onResume checks.
		APAWlApp.updateTimestamp = System.currentTimeMillis();
		EasyTracker.getInstance().setContext(this); // Send Google Analytics
													// statistics
		EasyTracker.getTracker().sendView("/App oeffnen");

		// Get the message from the intent
		final Intent intent = getIntent();
		// -1 is the default and the value start passes; only positive ids open a viewer at once.
		long issueId = intent.getLongExtra("ISSUE_ID", -1L);

		Log.d(LOG_TAG, "## Shelf issueId: " + issueId);

		issueImage = (ImageView) findViewById(R.id.iv_big_current_issue);
		regionButton = (Button) findViewById(R.id.shelf_region_button);
		if (APAWlApp.shelfShowsHelpButton()) {
			helpButton = (Button) findViewById(R.id.shelf_help_button);
			helpButton.setVisibility(View.VISIBLE);
		}
		if (APAWlApp.shelfShowsWebsiteButton()) {
			linkButton = (Button) findViewById(R.id.shelf_link_button);
			linkButton.setText(APAWlApp.getWebsiteButtonTitle());
			linkButton.setVisibility(View.VISIBLE);
		}
		// Hides the title image only when both buttons are shown on a smartphone in portrait,
		// where the header has less room.
		if (APAWlApp.shelfShowsWebsiteButton()
				&& APAWlApp.shelfShowsHelpButton() && APAWlApp.isSmartphone()
				&& APAWlApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			titleImage = (ImageView) findViewById(R.id.shelf_title_image);
			titleImage.setVisibility(View.GONE);
		}

		// Get the web view and prepare for promo area html content
		webView = (WebView) findViewById(R.id.shelf_webview);
		// JavaScript stays on and the cache is bypassed, so each promo load fetches the page
		// again.
		webView.setWebViewClient(new ShelfWebViewClient(this, webView));
		webView.setWebChromeClient(new WebChromeClient());
		webView.setInitialScale(100);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (APAWlApp.isPromoAreaZoom())
			webView.getSettings().setSupportZoom(true);
		else
			webView.getSettings().setSupportZoom(false);
		
		// placeholder thumbnail until the real issue image is loaded
		if (APAWlApp.isThumbnailHalfSize()) {
			issueImage.setImageResource(R.drawable.thumbnail_halfsize);
			// Placeholder size includes the stack border; for a half-size thumbnail
			// promoImageHeight halves the base height first.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					promoImageWidth(true), promoImageHeight(true),
					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			issueImage.setLayoutParams(lp);
		} else {
			issueImage.setImageResource(R.drawable.thumbnail);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					promoImageWidth(true), promoImageHeight(true),
					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			issueImage.setLayoutParams(lp);
		}
		issueImage.setBackgroundColor(Color.TRANSPARENT);

		// Any exception during setup is only logged, so the activity still continues with the
		// deletion thread and the viewer or promo load below.
		try {
			adapter = new ShelfAdapter(this, -1, density);

			// Non-null only after a configuration change, when it is the IssueList returned by
			// onRetainCustomNonConfigurationInstance.
			Object savedData = getLastCustomNonConfigurationInstance();
			if (savedData == null) {
				// On a fresh start the grid first shows placeholders until IssueListLoadTask
				// delivers the real list.
				Vector issues = createPlaceholders(adapter);
				adapter.setIssues(issues);
				refreshIssues();
			} else {
				this.shelfData = (IssueList) savedData;

				Vector items = buildIssueItems(shelfData);
				// Pads the entries so the last grid row is complete.
				Vector entryList = padToColumns(items);
				adapter.setIssues(entryList);

				// Assumes the retained list has at least one issue; firstElement throws on an
				// empty Vector, and the catch below would then skip the rest of the setup.
				IssueInfo firstIssue = (IssueInfo) shelfData.getIssues()
						.firstElement();
				DownloadEntry firstEntry = (DownloadEntry) adapter.getIssues()
						.firstElement();

				// Labels are filled from the first entry before it is taken out of the grid list
				// below.
				updatePromoLabels(firstEntry);

				// the first issue is shown in the promo area, not in the grid
				entryList.remove(entryList.firstElement());

				// update issue image and progress bar
				DatabaseHelper.updateMutation(database, firstIssue);

				// The progress holder is bound to the parent frame of the big image, which holds
				// the promo progress views.
				IssueProgressHolder progressHolder = new IssueProgressHolder(
						(View) issueImage.getParent(),
						firstIssue.getIssueId(), firstIssue
								.getDownloadBytes(), firstIssue
								.getLoadedBytes());
				updateProgressIndicator(progressHolder);
				// The thumbnail is shown only if its cached file exists; otherwise the placeholder
				// set above stays.
				File thumbnailFile = FileUtils.getThumbnailFile(firstEntry
						.getTitle());
				if (thumbnailFile.exists()) {
					Bitmap tmpIssueImageBitmap = BitmapFactory
							.decodeFile(thumbnailFile.getAbsolutePath());
					showIssueImage(firstEntry, tmpIssueImageBitmap);
				}
			}

			// set listeners on current issue big image
			issueImage.setOnClickListener(new ShowMenuClickListener(this));
			// set listeners on back to issues button on menu
			myIssuesButton.setOnClickListener(new SwitchToMyIssuesListener(
					this));
			Log.i(APAWlApp.logTag, "" + myIssuesButton.getWidth());
			// set listeners to region button on promo area
			regionButton.setOnClickListener(new ShowDialogClickListener(this));
			if (APAWlApp.shelfShowsHelpButton()) {
				helpButton
						.setOnClickListener(new ShelfActionClickListener(this));
			}
			if (APAWlApp.shelfShowsWebsiteButton()) {
				linkButton
						.setOnClickListener(new OpenWebsiteClickListener(this));
			}
			// set new adapter for the grid
			shelfGrid.setAdapter(adapter);
			// trigger issue download for grid click
			shelfGrid
					.setOnItemClickListener(new ShowSubissuesClickListener(this));

			// get region list from server. if the app does not support
			// region-switch hide the button
			if (APAWlApp.shelfRequestsAvailableRegions()) {
				new LoadRegionsTask(this).execute();
			} else {
				regionButton.setVisibility(View.GONE);
			}
			// Grid height is recomputed after the adapter is set, so it fits the new rows.
			adapter.updateGridViewHeight(this, shelfGrid);

			// layout animation FadeIn
			Animation animation = AnimationUtils.makeInAnimation(this, true);
			// Each grid child starts its slide-in 0.2 of the animation duration after the one
			// before.
			LayoutAnimationController controller = new LayoutAnimationController(
					animation, 0.2f);
			shelfGrid.setLayoutAnimation(controller);
			shelfGrid.setSelector(R.drawable.grid_selector);

		} catch (Exception e) {
			Log.e(APAWlApp.logTag, "" + e.getMessage());
		}
		// delete old issues in the background
		new Thread(new DeleteIssueRunnable(this)).start();

		// A positive id from startWithIssue opens the issue straight away in the viewer that
		// matches the device type; otherwise the promo page is loaded.
		if (issueId > 0) {
			if (APAWlApp.getViewerType() == ViewerType.SMARTPHONE_VIEWER) {
				SmartphoneJPGViewerActivity.startViewer(this, issueId, -1L);
			} else {
				TabletJPGViewerActivity.startAtIssue(this, issueId, -1L);
			}
		} else {
			webView.loadUrl(ShelfWebViewClient.buildPromoUrl());
			webView.setBackgroundColor(Color.TRANSPARENT);
		}

	}

	@Override
	public void onResume() {

		super.onResume();
		// Skipped on the resume that follows onCreate, and while no issue list has been retained
		// yet.
		if (!initialResume && shelfData != null) {
			long currentTime = System.currentTimeMillis();
			// periodic update after one hour
			if ((currentTime - APAWlApp.updateTimestamp) > 3600000L) {
				refreshIssues();
				APAWlApp.updateTimestamp = currentTime;
			}
			// Posts RefreshRunnable 1200 ms later so the screen can finish resuming first.
			refreshHandler.postDelayed(delayedRefresh, 1200);
		}

		initialResume = false;

		LinearLayout offlineMessageView = (LinearLayout) findViewById(R.id.shelf_offline_message);
		LinearLayout shelfGridView = (LinearLayout) findViewById(R.id.shelf_grid);
		myIssuesButton = (Button) findViewById(R.id.shelf_myIssues_button);

		// Offline, the grid is replaced by a message, and a dialog offers to switch to the
		// downloaded issues or to cancel.
		if (!APAWlApp.isOnline()) {
			offlineMessageView.setVisibility(View.VISIBLE);
			shelfGridView.setVisibility(View.GONE);

			AlertDialog.Builder showNoUsefulShelfDialog = new AlertDialog.Builder(
					this);
			showNoUsefulShelfDialog
					.setMessage(R.string.no_internet_connection)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new OpenMyIssuesAndDismissListener(this))
					.setNegativeButton(android.R.string.no,
							new CancelDialogListener(this));
			AlertDialog offlineAlert = showNoUsefulShelfDialog.create();
			offlineAlert.setTitle(R.string.attention_title);
			offlineAlert.setIcon(android.R.drawable.ic_dialog_alert);
			offlineAlert.show();

		} else {
			offlineMessageView.setVisibility(View.GONE);
			shelfGridView.setVisibility(View.VISIBLE);
			shelfGridView.invalidate();
			// Online, the promo page is reloaded on every resume.
			webView.loadUrl(ShelfWebViewClient.buildPromoUrl());
			findViewById(R.id.shelf_promo).setVisibility(View.VISIBLE);
			// hide button if website does not support this feature
			if (!APAWlApp.shelfRequestsAvailableRegions()) {
				regionButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handler created on the main thread with the activity, so delayedRefresh runs on the UI
	 * thread.
	 */
	final Handler refreshHandler = new Handler();

	private Runnable delayedRefresh = new RefreshRunnable(this);

	/*
	 * updates the progress indicator of the current issue in the promo area
	 */
	public final void updatePromoProgress() {
		// Every guard must hold, since onCreate may still be waiting for the issue list; the promo
		// issue is always the first element.
		if (issueImage != null && shelfData != null
				&& shelfData.getIssues() != null
				&& shelfData.getIssues().size() > 0) {
			IssueInfo firstIssue = (IssueInfo) shelfData.getIssues()
					.firstElement();
			IssueProgressHolder progressHolder = new IssueProgressHolder(
					(View) issueImage.getParent(), firstIssue.getIssueId(),
					firstIssue.getDownloadBytes(), firstIssue.getLoadedBytes());
			updateProgressIndicator(progressHolder);
			issueImage.invalidate();
		}
	}

	/**
	 * Shows subIssues of selected issue
	 * 
	 * @param view
	 *            the view of the selected issue
	 * @param clickedPosition
	 *            for download manager
	 * @param selectedIssue
	 *            selected issueinfo
	 */
	public final void showSubissues(final View view, final int clickedPosition,
			final IssueInfo selectedIssue) {
		// check if there are subIssues; if not, use default behavior and return
		if (selectedIssue == null || selectedIssue.getEntries().isEmpty()) {
			IssueRequest info = new IssueRequest(
				selectedIssue.getIssueId(),
				new View[] { view }, null, selectedIssue.getDownloadBytes(),
				clickedPosition);
			requestDownload(info);
			return;
		}
		
		// Kept in a field so onDestroy can dismiss it if it is still showing.
		subissuesDialog = new Dialog(this, R.style.overlayDialog);
		subissuesDialog.setOwnerActivity(this);

		subissuesDialog.setCanceledOnTouchOutside(true);

		// Get and set the content for the pop up
		subissuesDialog.setContentView(R.layout.shelf_subissues_overlay);
		Gallery subissuesGallery = (Gallery) subissuesDialog
				.findViewById(R.id.shelf_subissues_gallery);

		Vector downloadEntries = new Vector();
		
		// save all shown issues to the database
		DatabaseHelper.updateMutation(database, selectedIssue);
		DownloadEntry mainEntry = new DownloadEntry(selectedIssue);
		downloadEntries.add(0, mainEntry);
		// add the index entry if there is one
		if (selectedIssue.getIndex() > 0) {
			IssueInfo index = selectedIssue.copyIfIndexed();
			DatabaseHelper.updateMutation(database, index);
			DownloadEntry indexEntry = new DownloadEntry(index);
			indexEntry.setSize(selectedIssue.getPagesBytes());
			downloadEntries.add(indexEntry);
		}
		Iterator<IssueInfo> each = selectedIssue.getEntries().iterator();
		while (each.hasNext()) {
			IssueInfo subIssue = each.next();
			DatabaseHelper.updateMutation(database, subIssue);
			DownloadEntry newIssueEntry = new DownloadEntry(subIssue);
			downloadEntries.add(newIssueEntry);
		}
		
		boolean overlay = true;
		ShelfAdapter galleryAdapter = new ShelfAdapter(this, downloadEntries,
				density, overlay);
		subissuesGallery.setAdapter(galleryAdapter);
		subissuesGallery.setOnItemClickListener(new IssueItemClickListener(
				this, galleryAdapter, view, subissuesDialog, clickedPosition));

		// Gallery margin is derived from the root width and the big thumbnail width. Example: root
		// 800, thumb 200, spacing 10 gives 800 - 200 - 35 = 565 and a left margin of -565; a root
		// of 150 gives 75 - 100 - 25 = -50, a margin of +50.
		float bigThumbWidth = getResources().getDimension(
				R.dimen.shelfGrid_thumbWidth)
				+ getResources().getDimension(
						R.dimen.shelfGrid_stackBorderWidth);
		float padding = getResources().getDimension(
				R.dimen.subissues_gallery_spacing);
		View root = findViewById(R.id.shelf_root);
		int rootWidth = root.getWidth();
		int layoutOverlap;
		if (rootWidth <= bigThumbWidth) {
			layoutOverlap = (int) (rootWidth / 2 - bigThumbWidth / 2.0F - padding * 2.5);
		} else {
			layoutOverlap = (int) (rootWidth - bigThumbWidth - padding * 3.5);
		}

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) subissuesGallery
				.getLayoutParams();
		mlp.setMargins(-layoutOverlap, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);

		// Thumbnails for the gallery entries are fetched on a low-priority background thread while
		// the dialog is already visible.
		final ImageDownloadTask imageDownloadTask = new ImageDownloadTask(
				this, galleryAdapter, downloadEntries);

		Thread imageThread = new Thread(imageDownloadTask);
		imageThread.setPriority(Thread.MIN_PRIORITY);
		imageThread.start();
		// set the dialog title
		TextView title = (TextView) subissuesDialog
				.findViewById(R.id.dialog_title);
		title.setText(getResources()
				.getString(R.string.shelf_choose_subissue));

		// The dialog spans the full width and only as much height as its content needs.
		subissuesDialog.getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		subissuesDialog.show();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		// Passed back through getLastCustomNonConfigurationInstance in the next onCreate; it may
		// be null if no list has arrived yet.
		return shelfData;
	}

	/**
	 * Transforms the regular IssueList to a Vector of DownloadEntry items that
	 * will be used to populate the adapters.
	 * 
	 * @param newIssueList
	 *            the original Issue list
	 * @return transformed IssueItem structure
	 */
	Vector buildIssueItems(IssueList newIssueList) {
		Vector newIssues = new Vector();
		if (newIssueList != null && newIssueList.getIssues() != null) {
			for (Iterator it = newIssueList.getIssues().iterator(); it
					.hasNext();) {
				IssueInfo issue = (IssueInfo) it.next();
				// Entries with id 0 or without a thumbnail URL are dropped; every kept issue is
				// stored in the database.
				if (issue.getIssueId() != 0 && issue.getThumbnailUrl() != null ) {
					// always save the issues to the database for later viewing
					DatabaseHelper.updateMutation(database, issue);
					DownloadEntry entry = new DownloadEntry(issue);
					// Issues that are not free are flagged as downloaded on their entry.
					entry.setDownloaded(!issue.isFree());
					newIssues.add(entry);
				}
			}
		}
		// The padded list is checked: an empty list or a null last element only logs a warning,
		// and the list is returned anyway.
		Vector entryList = padToColumns(newIssues);
		if (entryList.isEmpty() || entryList.lastElement() == null) {
			String errorMsg = getResources().getString(
					R.string.shelf_error_download);
			Log.w(APAWlApp.logTag, errorMsg);
		}
		return entryList;
	}

	/**
	 * Deletes old issues according to the period and number settings.
	 */
	void deleteIssues() {
		// Both period values are stored as strings, and an empty string means no value is set.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		String settingsPeriodDays = preferences.getString(
				"settings_period_days", "");
		boolean settingsToogleDays = preferences.getBoolean(
				"settings_toogle_days", false);
		String settingsPeriodNumber = preferences.getString(
				"settings_delete_number", "");
		boolean settingsToogleNumber = preferences.getBoolean(
				"settings_toogle_number", false);
		Log.d(LOG_TAG, "#####deleteIssues -- settingsPeriodDays: "
				+ settingsPeriodDays + " -- settingsToogleDays :"
				+ settingsToogleDays + " --  settingsPeriodNumber: "
				+ settingsPeriodNumber + " --  settingsToogleNumber: "
				+ settingsToogleNumber);
		ArrayList deletableIssues = new ArrayList();
		// Integer.valueOf throws NumberFormatException on a non-numeric value, which ends the
		// method on the deletion thread.
		if (settingsToogleDays && settingsPeriodDays.length() > 0) {
			deletableIssues = DatabaseHelper.getIssuesToDeleteDependingOnDays(database,
					Integer.valueOf(settingsPeriodDays));
		}
		// When both rules are on, the count-based list replaces the days-based list instead of
		// being merged with it.
		if (settingsToogleNumber && settingsPeriodNumber.length() > 0) {
			int keepCount = Integer.valueOf(settingsPeriodNumber);
			deletableIssues = DatabaseHelper.getIssuesToDeleteDependingOnMaxIssueNumber(database,
					Integer.valueOf(keepCount));
		}
		if (deletableIssues != null && deletableIssues.size() > 0) {
			// The start and finish runnables go to the UI thread, while the file deletion itself
			// runs on the calling thread.
			runOnUiThread(new AutoDeleteStartedRunnable(this));
			FileUtils.deleteDocuments(database, deletableIssues);
			runOnUiThread(new AutoDeleteFinishedRunnable(this));
		}
	}

	/**
	 * Builds a new grid adapter from the current shelf data.
	 */
	private void rebuildShelfGrid() {
		adapter = new ShelfAdapter(this, -1, density);
		// A marked id other than -1 is applied once to the matching issue and then reset, so the
		// mark is not set again on the next rebuild.
		if (APAWlApp.getMarkedIssueId() != -1L) {
			shelfData.findIssueById(APAWlApp.getMarkedIssueId()).setMarked(true);
			APAWlApp.setMarkedIssueId(-1L);
		}
		Vector entryList = padToColumns(buildIssueItems(shelfData));
		// the first issue is shown in the promo area, not in the grid
		entryList.remove(entryList.firstElement());
		adapter.setIssues(entryList);
		shelfGrid.setAdapter(adapter);
	}

	/**
	 * Starts loading the issue list if the device is online.
	 */
	public final void refreshIssues() {

		// When offline nothing happens, and the current list stays as it is.
		if (APAWlApp.isOnline()) {
			new IssueListLoadTask(this).execute();
		}
	}

	/**
	 * Requests the download of the issue with the given id if its view is
	 * shown in the promo area or in the grid.
	 * 
	 * @param issueId
	 *            the id of the issue
	 */
	public final void downloadIssue(Long issueId) {
		// Negative and null ids are ignored; the id is matched either against the promo image tag
		// or against the grid items.
		if (issueId != null && issueId > -1L) {
			IssueInfo issue = shelfData.findIssueById(issueId.longValue());
			Long shownIssueId = (Long) issueImage.getTag(R.id.issueId);
			View issueView;
			// When the promo tag does not hold this id, the grid children are scanned, and the
			// first entry whose file id matches supplies the view.
			if (shownIssueId == null || shownIssueId.compareTo(issueId) != 0) {
				issueView = null;
				int childCount = shelfGrid.getChildCount();
				for (int i = 0; i < childCount; i++) {
					if (((DownloadEntry) shelfGrid.getItemAtPosition(i))
							.getFileId() == issueId.longValue()) {
						issueView = shelfGrid.getChildAt(i);
						break;
					}
				}
			} else {
				issueView = (View) issueImage.getParent();
			}
			// No download is requested if no matching view was found.
			if (issueView != null) {
				requestDownload(new IssueRequest(issueId.longValue(),
						new View[] { issueView }, null,
						issue.getDownloadBytes(), 0));
			}
		}
	}

	/**
	 * Small helper method to show the issue in the big image widget of the
	 * shelf
	 * 
	 * @param downloadEntry
	 *            the downloadentry whose thumbnail should be displayed
	 * @param thumbBitmap
	 *            The raw bitmap data for the thumbnail
	 */
	void showIssueImage(final DownloadEntry downloadEntry,
			Bitmap thumbBitmap) {

		// Both sizes include the stack border only when the entry has a thumbnail.
		int imageWidth = promoImageWidth(downloadEntry.getHasThumbnail());
		int imageHeight = promoImageHeight(downloadEntry.getHasThumbnail());
		// the issues frame object in the shelf
		issueViewFrame = (ImageView) findViewById(R.id.issue_view_frame);
		if (APAWlApp.isThumbnailHalfSize()) {
			// crop the bitmap to its upper half
			thumbBitmap = Bitmap.createBitmap(thumbBitmap, 0, 0, thumbBitmap
					.getWidth(), thumbBitmap.getHeight() / 2);

			issueViewFrame
					.setImageResource(R.drawable.issue_view_frame_large_folded);
			FrameLayout.LayoutParams issuePaddingLP = new FrameLayout.LayoutParams(
					imageWidth, imageHeight, Gravity.CENTER_HORIZONTAL
							| Gravity.BOTTOM);
			issueViewFrame.setLayoutParams(issuePaddingLP);
			issueViewFrame.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			issueViewFrame.setImageResource(R.drawable.issue_view_frame_large);
			FrameLayout.LayoutParams issuePaddingLP = new FrameLayout.LayoutParams(
					imageWidth, imageHeight, Gravity.CENTER_HORIZONTAL
							| Gravity.BOTTOM);
			issueViewFrame.setLayoutParams(issuePaddingLP);
			issueViewFrame.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		updatePromoLabels(downloadEntry);
		// set the thumbnail and its tags
		issueImage.setImageBitmap(thumbBitmap);
		// These tags are what downloadIssue later compares against when deciding whether an id is
		// the promo issue.
		issueImage.setTag(R.id.issueId, new Long(downloadEntry.getFileId()));
		issueImage.setTag(R.id.requiredSize, Long.valueOf(downloadEntry.getSize()));

		// The size read here has no stack border and is swapped for the half-size height when
		// needed.
		int promoAreaImageHeight = (int) (getResources()
				.getDimension(R.dimen.promo_image_height));
		int promoAreaImageWidth = (int) (getResources()
				.getDimension(R.dimen.promo_image_width));
		// SHOW ISSUE VIEW FRAME
		if (downloadEntry.getHasThumbnail()) {
			issueViewFrame.setVisibility(View.VISIBLE);
			if (APAWlApp.isThumbnailHalfSize()) {
				// adjust the height of the thumbnail view
				promoAreaImageHeight = (int) (getResources()
						.getDimension(R.dimen.promo_image_height_halfSize));

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						promoAreaImageWidth, promoAreaImageHeight,
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				if (APAWlApp.showThumbHalfBottom()) {
					ImageView currentImage = (ImageView) findViewById(R.id.shelf_grid_issue_thumb_halve_bottom);
					currentImage
							.setLayoutParams(new FrameLayout.LayoutParams(
									promoAreaImageWidth,
									FrameLayout.LayoutParams.WRAP_CONTENT,
									Gravity.CENTER_HORIZONTAL));
					currentImage.setVisibility(View.VISIBLE);
				} else {
					ProgressBar promoAreaProgressBar = (ProgressBar) findViewById(R.id.issue_progress_bar);
					promoAreaProgressBar
							.setLayoutParams(new FrameLayout.LayoutParams(
									promoAreaImageWidth, 10,
									Gravity.CENTER_HORIZONTAL
											| Gravity.BOTTOM));
				}
				issueImage.setLayoutParams(lp);
			} else {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						promoAreaImageWidth, promoAreaImageHeight,
						Gravity.CENTER);
				issueImage.setLayoutParams(lp);
			}
			issueImage.setVisibility(View.VISIBLE);

		} else {
			if (APAWlApp.isThumbnailHalfSize()) {
				// adjust the height of the thumbnail view
				promoAreaImageHeight = (int) (getResources()
						.getDimension(R.dimen.promo_image_height_halfSize));

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						promoAreaImageWidth, promoAreaImageHeight,
						Gravity.CENTER);
				if (APAWlApp.showThumbHalfBottom()) {
					ImageView currentImage = (ImageView) findViewById(R.id.shelf_grid_issue_thumb_halve_bottom);
					currentImage.setLayoutParams(new FrameLayout.LayoutParams(
							promoAreaImageWidth,
							FrameLayout.LayoutParams.WRAP_CONTENT,
							Gravity.CENTER_HORIZONTAL));
					currentImage.setVisibility(View.VISIBLE);
				}
				issueImage.setLayoutParams(lp);
			} else {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						promoAreaImageWidth, promoAreaImageHeight,
						Gravity.CENTER);
				issueImage.setLayoutParams(lp);
			}
			issueViewFrame.setVisibility((View.GONE));
		}
		issueImage.invalidate();

	}

	/**
	 * Updates the labels of the promo area for the given entry
	 * 
	 * @param entry
	 *            the entry shown in the promo area
	 */

	private void updatePromoLabels(DownloadEntry entry) {

		TextView tmpTvTitle = (TextView) findViewById(R.id.shelf_promo_issue_label);
		try {
			// The promo page is reloaded only when updateLastIssueId returns true; any exception
			// from this step is ignored so the labels are still set.
			if (APAWlApp.updateLastIssueId("" + entry.getFileId()))
				webView.loadUrl(ShelfWebViewClient.buildPromoUrl());
		} catch (Exception e) {
		}
		tmpTvTitle.setText(entry.getPath());
		TextView tmpTvDate = (TextView) findViewById(R.id.shelf_promo_date_label);
		String shelfIssueDateFormat = this
				.getString(R.string.shelf_issue_date_format);
		Log.i(APAWlApp.logTag, "shelf_issue_date_format: "
				+ shelfIssueDateFormat);
		// The date is formatted in the app's GMT zone with the format from resources.
		SimpleDateFormat df = new SimpleDateFormat(shelfIssueDateFormat);
		df.setTimeZone(APAWlApp.gmtZone);
		tmpTvDate.setText(df.format(entry.getDate()));
		if (!APAWlApp.showShelfIssueLabel()) {
			tmpTvTitle.setVisibility(View.GONE);
		}
		TextView tmpTvSize = (TextView) findViewById(R.id.shelf_promo_issue_size);
		tmpTvSize.setText("(" + entry.formatSize(this) + ")");
		ImageView tmpIvTime = (ImageView) findViewById(R.id.shelf_promo_issue_daytime);
		// When daytime symbols are off, or the note is null, the icon is hidden and the size label
		// is centred in its parent; a note other than the two known values leaves the icon as it
		// was.
		if (!APAWlApp.shelfShowsDaytimeSymbols()) {
			tmpIvTime.setVisibility(View.GONE);
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tmpTvSize.setLayoutParams(relParams);
		} else if (entry.getNote() != null) {
			if (entry.getNote().equals("Abendausgabe")) {
				tmpIvTime.setImageResource(R.drawable.shelf_issuetime_evening);
				tmpIvTime.setVisibility(View.VISIBLE);
			} else if (entry.getNote().equals("Morgenausgabe")) {
				tmpIvTime.setImageResource(R.drawable.shelf_issuetime_morning);
				tmpIvTime.setVisibility(View.VISIBLE);
			}
		} else {
			tmpIvTime.setVisibility(View.GONE);
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tmpTvSize.setLayoutParams(relParams);
		}

		// The caption is used as the name of a cached thumbnail file, and the banderole appears
		// only if that file exists and decodes.
		if (entry.getCaption() != null) {
			// display category banderole
			ImageView banderole = (ImageView) findViewById(R.id.shelf_promo_issue_banderole);
			File banderoleFile = FileUtils.getThumbnailFile(entry.getCaption());
			if (banderoleFile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(banderoleFile
						.getAbsolutePath());
				if (bitmap != null) {
					banderole.setImageBitmap(bitmap);
					banderole.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Helper to get the height of the promo area image
	 * 
	 * @param includeStackBorder
	 *            whether additional height from the "stack" background of the
	 *            image should be included in the calculation
	 * @return the height of the promo area image
	 */
	private int promoImageHeight(boolean includeStackBorder) {

		// Example: a 400-pixel base height in half-size mode becomes 200 plus the half-size stack
		// border; in full size it is 400 plus the normal border.
		int height = (int) getResources()
				.getDimension(R.dimen.promo_image_height);
		if (includeStackBorder) {
			if (APAWlApp.isThumbnailHalfSize()) {
				height = height / 2;
				height += (int) getResources().getDimension(
						R.dimen.promo_image_stackBorderHeightHalfSize);
			} else {
				height += (int) getResources().getDimension(
						R.dimen.promo_image_stackBorderHeight);
			}
		}
		return height;
	}

	/**
	 * Helper to get the width of the promo area image
	 * 
	 * @param includeStackBorder
	 *            whether additional width from the "stack" background of the
	 *            image should be included in the calculation
	 * @return the width of the promo area image
	 */
	private int promoImageWidth(boolean includeStackBorder) {

		// Unlike the height, the width is never halved; only the border added differs between half
		// and full size.
		int width = (int) getResources()
				.getDimension(R.dimen.promo_image_width);
		if (includeStackBorder) {
			if (APAWlApp.isThumbnailHalfSize()) {
				width += (int) getResources().getDimension(
						R.dimen.promo_image_stackBorderWidthHalfSize);
			} else {
				width += (int) getResources().getDimension(
						R.dimen.promo_image_stackBorderWidth);
			}
		}
		return width;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.shelf_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, including unknown ones, so the selection is always reported as
		// handled.
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.shelf_options_delete_cache:
			// Delete cache
			for (File deletable : APAWlApp.getCacheDirectory().listFiles()) {
				FileUtils.deleteRecursively(deletable);
			}
			return true;
		case R.id.shelf_options_refresh:
			// refresh icon calls for manual refresh
			long now = System.currentTimeMillis();
			// The preference task runs at most once per 60000 ms, while the issue list is reloaded
			// on every tap.
			if ((now - lastRefreshMillis) > 1000 * 60) {
				startPreferenceTask(0.0f).execute((Void[]) null);
				lastRefreshMillis = now;
			}
			refreshIssues();
			return true;
		case R.id.shelf_options_settings:
			Intent navIntent = new Intent(getBaseContext(),
					SettingsActivity.class);
			this.startActivity(navIntent);
			return true;
		case R.id.shelf_options_androidId:
			Toast.makeText(
					this,
					"Android ID is " + APAWlApp.getUdid() + "\nDeviceType is "
							+ APAWlApp.getDeviceType() + "\nNetworkType is "
							+ APAWlApp.getNetworkType() + "\n",
					Toast.LENGTH_LONG).show();
			return true;

		default:
			return true;
		}
	}

	@Override
	protected void onPause() {
		// Removing managed dialog 12 makes onCreateDialog build the region dialog again next time,
		// using the current region list and selection.
		removeDialog(12);

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Dismissing the sub-issue dialog and destroying the WebView before super.onDestroy keeps
		// them from outliving the activity.
		if (subissuesDialog != null) {
			subissuesDialog.dismiss();
		}
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Returns the first value of each pair as the display name, in list order; any exception, such
	 * as a null map, yields null so no dialog is built.
	 */
	private static CharSequence[] regionNames(final KeyValueMap regions) {
		CharSequence[] regionNames = null;
		try {
			Vector regionEntries = regions.getEntries();
			regionNames = new CharSequence[regionEntries.size()];
			int index = 0;
			for (Iterator i = regionEntries.iterator(); i.hasNext();)
				regionNames[index++] = ((StringPair) i.next()).getFirst();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error setting up Regions Data: " + e);
			regionNames = null;
		}
		return regionNames;
	}

	/**
	 * Matches on the second value of each pair and returns -1 when nothing matches or the region
	 * is null, which leaves no item checked in the dialog.
	 */
	private static int findRegionIndex(Vector regionEntries, String currentRegion) {
		int regionIndex = -1;

		if (currentRegion != null) {
			for (int i = 0, count = regionEntries.size(); i < count; i++) {
				StringPair region = (StringPair) regionEntries.get(i);
				if (region != null && currentRegion.equals(region.getSecond())) {
					regionIndex = i;
					break;
				}
			}
		}

		return regionIndex;
	}

	/**
	 * Starts the download of an issue after the first-download hint and the
	 * check of the free storage.
	 * 
	 * @param entry
	 *            the issue to download
	 */
	public final void requestDownload(IssueRequest entry) {

		// The flag defaults to true, so the hint appears on the first download only; the OK
		// listener receives the entry and can continue the download.
		boolean alertFirstDownload = APAWlApp.getPreferences().getBoolean(
				"first_download", true);

		if (alertFirstDownload) {
			// Checking if it is app's first download. If it is - should show
			// alert. and stop the execution
			SharedPreferences.Editor editor = APAWlApp.getPreferences().edit();
			// The flag is saved before the dialog is shown, so the hint is not shown again even if
			// the dialog is dismissed.
			editor.putBoolean("first_download", false);
			editor.commit();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.offer_download_settings_dialog)
					.setPositiveButton(android.R.string.ok,
							new ShelfDialogClickListener(this, entry))
					.setNeutralButton(R.string.settingsdotdotdot,
							new SettingsClickListener(this));

			AlertDialog showSettingsAlert = builder.create();
			showSettingsAlert.setTitle(R.string.show_settings);
			showSettingsAlert.setIcon(R.drawable.icon);
			showSettingsAlert.show();

			return;
		}

		boolean downloadNow = true;
		// check that there is enough space on the device
		if (entry.downloadBytes >= APAWlApp.getAvailableStorageBytes()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.alert_dialog_not_enough_free_space)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new NoOpDialogListener(this))
					.setNeutralButton(
							(getResources().getString(R.string.my_issues) + "..."),
							new OpenMyIssuesAndDismissListener(this));
			AlertDialog alert = builder.create();
			alert.setTitle(R.string.attention_title);
			alert.setIcon(R.drawable.icon);
			alert.show();
			downloadNow = false;
		}

		if (downloadNow) {
			openIssue(entry);
		}

	}

	@Override
	public final int getItemCountRemainder(Vector items, int itemsPerColumn) {
		// one is reserved for current issue
		return (items.size() - 1) % itemsPerColumn;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// use a 32-bit surface
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids created by the base class take priority; only ids it returns null for are built
		// here.
		final Dialog secondDialog = super.onCreateDialog(id);
		if (secondDialog != null) return secondDialog;
		Dialog dialog = null;
		switch (id) {
		case 9:
			dialog = createMessageDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case 10:
			dialog = createMessageDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		case 11:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.attention_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.in_app_billing_currently_not_possible)
					.setCancelable(true)
					.setNeutralButton(android.R.string.ok,
							new CancelDialogClickListener(this));
			dialog = builder.create();
			break;
		// Returns null when the names cannot be built, and then no dialog is shown.
		case 12:
			// region selection
			KeyValueMap regionsList = regionList;
			CharSequence[] regionNames = regionNames(regionsList);
			if (regionNames != null) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(
						this);
				builderSingle.setTitle(R.string.shelf_region_button_text);
				Vector regionEntries = regionsList.getEntries();
				int currentIndex = findRegionIndex(regionEntries, APAWlApp
						.getRegion());
				builderSingle.setSingleChoiceItems(regionNames, currentIndex,
						new RegionSelectListener(this, regionsList, regionNames));
				dialog = builderSingle.create();
			}
			break;
		}
		return dialog;
	}

	private Dialog createMessageDialog(int title, int message) {
		String helpLink = getString(R.string.help_url);
		// Placeholders are replaced with the lower-case language and country of the default
		// locale, so a de_AT locale gives de and at.
		if (helpLink.contains("%lang%") || helpLink.contains("%region%")) {
			Locale locale = Locale.getDefault();
			helpLink = helpLink.replace("%lang%",
					locale.getLanguage().toLowerCase()).replace("%region%",
					locale.getCountry().toLowerCase());
		}
		Log.i(LOG_TAG, helpLink);
		Uri uri = Uri.parse(helpLink);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new OpenUriClickListener(this, uri));
		return builder.create();
	}

	@Override
	protected final void showDownloadError(final String errorCode,
			final IssueRequest entry, final String issueMutation,
			final String issueDate, final String extraQuery) {
		String fileUrl = buildErrorReportUrl(
				errorCode, Long.toString(entry.issueId), issueMutation,
				issueDate, extraQuery);
		Bundle args = new Bundle();
		args.putString("htmlFile", "eabo:///" + fileUrl);
		args.putSerializable("issueInfo", entry);
		setExtras(args);
		showDialog(5);
	}

	public final ImageView getIssueImage() {
		return issueImage;
	}

	@Override
	public final IssueList getDownloadManager() {
		return shelfData;
	}

	public final WebView getWebView() {
		return webView;
	}

	/**
	 * These helpers are created with the activity and each holds a reference to it.
	 */
	Runnable backgroundRunnable = new UiThreadRunnable(this);

	Runnable promoProgressRunnable = new ShelfUpdateRunnable(this);

	private final BroadcastReceiver downloadReceiver = new PushBroadcastReceiver(
			this);

	@Override
	protected void onStart() {
		// The analytics session is opened here and closed in onStop, so each visible period forms
		// one session.
		super.onStart();
		FlurryAnalytics.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAnalytics.endSession(this);
	}
}
