package at.apa.pdfwlclient.shelf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.wiblatt.R;

import java.lang.ref.WeakReference;

public class ShelfWebViewClient extends WebViewClient {
	private static final String TAG = ShelfWebViewClient.class.getSimpleName();
	/**
	 * Held weakly, so this client does not keep the activity or the WebView reachable.
	 */
	private final WeakReference activityRef;
	private final WeakReference viewRef;

	ShelfWebViewClient(ShelfActivity activity, WebView view) {
		this.activityRef = new WeakReference(activity);
		this.viewRef = new WeakReference(view);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean loadOver = false;
		ShelfActivity activity = (ShelfActivity) this.activityRef.get();
		WebView webView = (WebView) this.viewRef.get();
		// With either referent gone, the method returns false and the WebView loads the url
		// itself.
		if (activity == null || webView == null) {
			Log.w(TAG, "shouldOverrideUrlLoading in ShelfWebViewClient called, but activity is GCed");
		} else {
			// The url is normalized before any prefix test, so all the checks and the final load
			// see the normalized form.
			url = APAWlApp.normalizeUrlScheme(url);
			String appPrefix = APAWlApp.getAppPrefix();
			Uri uri = Uri.parse(url);
			// an opaque link (mailto:, tel:) has no query and no action
			String action = uri.isHierarchical() ? uri.getQueryParameter("action") : null;
			if (url.startsWith(appPrefix) && "show".equals(action)) {
				// issueId must parse as a long. A missing or malformed value makes parseLong throw
				// out of this callback.
				activity.downloadIssue(Long.valueOf(Long.parseLong(uri.getQueryParameter("issueId"))));
			} else if (url.startsWith(appPrefix) && "logout".equals(action)) {
				// Logout blanks the stored subscription number and password before showing the
				// logout dialog and reloading the promotion page.
				SharedPreferences.Editor editor = APAWlApp.getPreferences().edit();
				editor.putString("settings_abonumber", "");
				editor.putString("settings_abopassword", "");
				editor.commit();
				APAWlApp.showLogoutDialog(view.getContext());
				webView.loadUrl(buildPromoUrl());
			} else if (url.startsWith(appPrefix) && "showAuthViewFromPromotionArea".equals(action)) {
				String queryString = "";
				if (uri.getQuery() != null) {
					queryString = uri.getQuery();
					// Strips the action pair and forwards the rest of the query. For example,
					// "action=showAuthViewFromPromotionArea&x=1" becomes "&x=1".
					if (queryString.contains("action=showAuthViewFromPromotionArea")) {
						queryString = queryString.replace("action=showAuthViewFromPromotionArea", "");
					}
				}
				// The issue comes from the issueId tag on the issue image, not from the link. The
				// tag must be set and the issue known to the download manager.
				Long issueId = (Long) activity.getIssueImage().getTag(R.id.issueId);
				IssueInfo currentIssue = activity.getDownloadManager().findIssueById(issueId.longValue());
				activity.showDownloadError("", new IssueRequest(issueId.longValue(), new View[]{(View) activity.getIssueImage().getParent()}, null, currentIssue.getDownloadBytes(), 0), currentIssue.getName(), currentIssue.getDate().toString(), queryString);
			} else if (url.startsWith(appPrefix) && "buyAndroidProduct".equals(action)) {
				String productId = uri.getQueryParameter("productId");
				// Both productId and issueId come from the link's query. issueId has the same
				// parse rule as in the show branch.
				Long issueId2 = Long.valueOf(Long.parseLong(uri.getQueryParameter("issueId")));
				PurchaseRequester.requestPurchase(issueId2, productId, activity);
			} else if (url.startsWith("external://")) {
				uri = Uri.parse(APAWlApp.withHttpScheme(url.replace("external://", "")));
				activity.startActivity(new Intent("android.intent.action.VIEW", uri));
			} else {
				webView.loadUrl(url);
			}
			// Every branch has handled the url by this point, so true stops the WebView from
			// loading it again.
			loadOver = true;
		}
		return loadOver;
	}

	/**
	 * Builds the promotion address from these parameters: issueId and issueBought only when a last
	 * issue id is known, clientVersion, deviceLocale, deviceType, aboNo when non-null, and region
	 * when set. The "?" is always added. issueId, when present, ends with "&", so clientVersion
	 * follows it directly.
	 */
	public static String buildPromoUrl() {
		StringBuilder promoUrlBuilder = new StringBuilder(APAWlApp.getPromotionUrl(APAWlApp.getOrientation()));
		promoUrlBuilder.append("?");
		String issueId = APAWlApp.getLastIssueId();
		if (!(issueId == null || issueId.length() <= 0)) {
			promoUrlBuilder.append("issueId=" + APAWlApp.getLastIssueId() + "&");
		}
		promoUrlBuilder.append("clientVersion=" + APAWlApp.getClientVersion());
		promoUrlBuilder.append("&deviceLocale=" + APAWlApp.getLocale());
		if (APAWlApp.getAboNumber() != null) {
			promoUrlBuilder.append("&aboNo=" + APAWlApp.getAboNumber());
		}
		promoUrlBuilder.append("&deviceType=" + APAWlApp.getDeviceType());
		if (!(issueId == null || issueId.length() <= 0)) {
			promoUrlBuilder.append("&issueBought=");
			// issueBought is the result of issueExists for the last issue id in the local
			// database. That id must parse as a long.
			promoUrlBuilder.append(DatabaseHelper.issueExists(APAWlApp.getDatabase(), Long.parseLong(issueId)));
		}
		if (!(APAWlApp.getRegion() == null || APAWlApp.getRegion().length() <= 0)) {
			promoUrlBuilder.append("&region=" + APAWlApp.getRegion());
		}
		return promoUrlBuilder.toString();
	}
}
