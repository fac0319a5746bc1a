/*
 * Shared base for the app's screens. onCreate hands the application context to the web service,
 * registers the purchase observers and sets up a billing service. onStart and onStop register and
 * drop the purchase observer with each visible period, and onDestroy recycles the views and
 * unbinds billing. Dialogs are built from the protected extras bundle: callers set values with
 * setExtras and then call showDialog with an id, which onCreateDialog maps to a viewer, video,
 * gallery or ad dialog. It also supplies the settings/help options menu, the help page, and the
 * purchase success and error alerts.
 */
package at.apa.pdfwlclient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import at.apa.pdfwlclient.dialog.AdDialog;
import at.apa.pdfwlclient.dialog.GalleryDialog;
import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;
import at.apa.pdfwlclient.dialog.VideoDialog;
import at.apa.pdfwlclient.inappbilling.BillingService;
import at.apa.pdfwlclient.inappbilling.PurchaseManager;
import at.apa.pdfwlclient.inappbilling.PurchaseObserver;
import at.apa.pdfwlclient.model.MediaDownload;
import at.apa.pdfwlclient.soap.Region;
import at.apa.pdfwlclient.soap.ReloginFault;
import at.apa.pdfwlclient.network.Services2Impl;
import at.apa.pdfwlclient.util.FlurryAnalytics;
import at.apa.pdfwlclient.util.ViewCleaner;
import at.apa.pdfwlclient.wiblatt.R;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapppurchase.MyPurchaseObserver;

import java.util.Vector;

public class BaseActivity extends FragmentActivity {
	private String className = BaseActivity.class.getName();
	private Handler handler;
	protected PurchaseObserver purchaseObserver;
	public BillingService billingService;
	protected boolean billingReady = false;

	public String errorMessage = null;

	Exception lastException = null;

	protected Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts as an empty bundle so that a dialog built before any setExtras call reads
		// defaults (null strings, zero ints) instead of failing on a null bundle.
		extras = new Bundle();
		((Services2Impl) APAWlApp.getWebService())
				.setContext(getApplicationContext());

		// On Amazon devices the Amazon purchasing observer is registered and a user ID request is
		// started, and the billing setup below still runs as well.
		if (APAWlApp.isAmazonDevice()) {
			PurchasingManager.registerObserver(new MyPurchaseObserver(this));
			PurchasingManager.initiateGetUserIdRequest();
		}

		// Created in onCreate, so the handler is bound to the main thread's looper before it is
		// passed to the purchase observer.
		handler = new Handler();
		purchaseObserver = new PurchaseObserver(handler, this);
		this.billingService = new BillingService();
		billingService.setContext(getApplicationContext());
		PurchaseManager.registerObserver(purchaseObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewCleaner.recycleView(getWindow().getDecorView().findViewById(
				android.R.id.content));
		billingService.unbind();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAnalytics.startSession(this);

		// Paired with the unregister in onStop, so every stop/start cycle registers the observer
		// again.
		PurchaseManager.registerObserver(purchaseObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAnalytics.endSession(this);
		if (purchaseObserver != null) {
			// Any exception from unregistering is swallowed so that onStop always completes.
			try {
				PurchaseManager.unregisterObserver(purchaseObserver);
			} catch (Exception e) {
				// unregistering failed, nothing left to do
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// With showDialog, Android calls onCreateDialog only the first time an id is shown and
		// reuses that dialog afterwards. The extras are therefore read once per id, and later
		// setExtras calls do not change a dialog that already exists. Ids 0, 13 and 14 share
		// buildViewerDialog, and any id not listed returns null.
		switch (id) {
		case 0:
			return buildViewerDialog(false, false);
		case 1:
			// Key "a" carries the MediaDownload for the media dialogs.
			return new VideoDialog(this,
					(MediaDownload) extras
							.getSerializable("a"),
					APAWlApp.isSmartphone());
		case 2:
			return new GalleryDialog(this,
					(MediaDownload) extras
							.getSerializable("a"),
					APAWlApp.isSmartphone());
		case 3:
			return new AdDialog(this,
					(MediaDownload) extras
							.getSerializable("a"));
		case 4:
			JpgViewerWebViewDialog dialog = new JpgViewerWebViewDialog(this,
					(MediaDownload) extras
							.getSerializable("a"));
			dialog.setFullScreen(APAWlApp.isSmartphone());
			return dialog;
		case 5:
			extras.getSerializable("issueInfo");
			return new JpgViewerWebViewDialog(this, extras.getString("htmlFile"),
					APAWlApp.isSmartphone());
		case 6:
			// Position and size come from the "x", "y", "h" and "w" ints of the extras; a missing
			// key reads as 0.
			return new GalleryDialog(this, extras.getInt("x"),
					extras.getInt("y"), extras.getInt("h"), extras.getInt("w"),
					(MediaDownload) extras
							.getSerializable("a"));
		case 7:
			return new VideoDialog(this, extras.getInt("x"),
					extras.getInt("y"), extras.getInt("h"), extras.getInt("w"),
					(MediaDownload) extras
							.getSerializable("a"));
		case 8:
			return new JpgViewerWebViewDialog(this,
					extras.getString("htmlFile"), extras.getInt("x"),
					extras.getInt("y"), extras.getInt("w"), extras.getInt("h"));
		case 13:
			return buildViewerDialog(true, true);
		case 14:
			return buildViewerDialog(true, false);
		}
		return null;
	}

	/**
	 * Builds the full viewer from the "htmlFile", "sidebarFile" and "addons" extras. For the
	 * toolbar and contributor-link flags, id 0 passes false, false, id 13 passes true, true and id
	 * 14 passes true, false.
	 */
	private Dialog buildViewerDialog(boolean enableToolbar,
			boolean enableContributorLink) {
		final JpgViewerWebViewDialog dialog = new JpgViewerWebViewDialog(this,
				extras.getString("htmlFile"), extras.getString("sidebarFile"),
				(Vector) extras.getSerializable("addons"), enableToolbar,
				enableContributorLink);
		dialog.setFullScreen(APAWlApp.isSmartphone());
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_only_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		if (item.getItemId() == R.id.menu_item_options_settings) {
			Intent intent = new Intent(getBaseContext(),
					SettingsActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menu_item_help) {
			showHelp();
		}
		// Returns true for every item, including ones matched by neither branch.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem help = menu.findItem(R.id.menu_item_help);

		// Runs before each showing of the menu, so the help item follows the current
		// showSettingsHelpButton value every time.
		if (APAWlApp.showSettingsHelpButton() == false) {
			help.setVisible(false);
		} else {
			help.setVisible(true);
		}

		return true;
	}

	/**
	 * Empty hook that does nothing unless a subclass overrides it.
	 */
	protected void showStartScreen(float wait) {
	}

	public final void showHelp() {
		FlurryAnalytics.logEvent(APAWlApp.getPropertyWithDefault("FLURRY_EV_HelpPageOpened", (String) null));

		Bundle bundle = new Bundle();
		String help = APAWlApp.getHelpUrl();

		// Uses the remote help URL only when online and the URL is non-empty. Offline, or with an
		// empty string, it falls back to the bundled page from getHelpPage.
		if (APAWlApp.isOnline() && help != null && help.length() > 0)
			bundle.putString("htmlFile", help);
		else
			bundle.putString("htmlFile", APAWlApp.getHelpPage());

		// Replaces the whole extras bundle and then shows dialog 5, which reads "htmlFile".
		// Because dialog 5 is created only once, later calls reuse the page that was chosen first.
		setExtras(bundle);
		showDialog(5);

	}

	public final void setExtras(Bundle extras) {
		this.extras = extras;
	}

	/**
	 * Only constructs a StartScreenTask with the app preferences and the minimum time; nothing
	 * here executes it, so the caller must start it.
	 */
	final protected AsyncTask startPreferenceTask(float minimumTime) {
		SharedPreferences preferences = APAWlApp.getPreferences();
		return new StartScreenTask(
				this, minimumTime, preferences);
	}

	public final void showPurchaseSuccess() {

		// The whole alert is skipped when the app setting turns purchase success dialogs off.
		if (APAWlApp.showPurchaseSuccessDialog() == false)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String tmp = APAWlApp.getPendingInAppIssueInfo();
		// The localized success text is a format string whose placeholder receives the pending
		// in-app issue info.
		builder.setMessage(
				String.format(
						getResources().getString(
								R.string.in_app_billing_notification_success_details), tmp))
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new CancelOnClickListener(this));

		AlertDialog alert = builder.create();

		alert.setCancelable(true);
		alert.setTitle(R.string.in_app_billing_notification_success);
		alert.setIcon(android.R.drawable.ic_dialog_alert);

		alert.show();
	}

	public final void showErrorDialog(Exception exception) {
		// Defaults to an OK button and an empty message, and these stay for any exception that is
		// neither a Region nor a ReloginFault.
		int positiv = android.R.string.ok;
		String text = "";
		if (exception instanceof Region) {
			positiv = R.string.update_client;
			text = ((Region) exception).getErrorText();
		} else if (exception instanceof ReloginFault) {
			positiv = android.R.string.ok;
			text = ((ReloginFault) exception).getFaultMessage();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The positive button's listener receives the exception, and the negative "no" button goes
		// to a cancel listener.
		builder.setMessage(text)
				.setCancelable(true)
				.setPositiveButton(positiv,
						new ErrorDialogClickListener(this, exception))
				.setNegativeButton(android.R.string.no,
						new CancelDialogClickListener(this));

		AlertDialog alert = builder.create();

		alert.setCancelable(true);
		alert.setTitle(R.string.attention_title);
		alert.setIcon(android.R.drawable.ic_dialog_alert);

		alert.show();
	}

}
