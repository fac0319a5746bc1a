package at.apa.pdfwlclient.dialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.shelf.PurchaseRequester;
import at.apa.pdfwlclient.shelf.ShelfActivity;
import at.apa.pdfwlclient.shelf.ShelfWebViewClient;

final class UrlOverrideClient extends WebViewClient {

	final JpgViewerWebViewDialog dialog;

	UrlOverrideClient(final JpgViewerWebViewDialog dialog) {
		this.dialog = dialog;
	}


	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Example: a prefix Abc matches links starting with Abc, abc or ABC, but not aBc.
		final String urlPrefix = APAWlApp.getAppPrefix();
		final String urlPrefixLowerCase = urlPrefix.toLowerCase();
		final String urlPrefixUpperCase = urlPrefix.toUpperCase();
		final Uri uri = Uri.parse(url);

		// an opaque link (mailto:, tel:) has no query and no action
		final String action = uri.isHierarchical() ? uri.getQueryParameter("action") : null;

		if ((url.startsWith(urlPrefix) || url.startsWith(urlPrefixLowerCase) || url.startsWith(urlPrefixUpperCase)) && "close".equals(action)) {
			dialog.closeDialog();
			// Returning false lets the WebView go on to load the close URL itself after the dialog
			// is dismissed.
			return false;
		} else if ((url.startsWith(urlPrefix) || url.startsWith(urlPrefixLowerCase) || url.startsWith(urlPrefixUpperCase)) && "logout".equals(action)) {
			final SharedPreferences.Editor editor = APAWlApp.getPreferences().edit();
			editor.putString("settings_abonumber", "");
			editor.putString("settings_abopassword", "");
			// commit writes synchronously, so the emptied values are stored before the logout
			// dialog appears.
			editor.commit();
			APAWlApp.showLogoutDialog(view.getContext());
			dialog.closeDialog();
			return true;
		} else if ((url.startsWith(urlPrefix) || url.startsWith(urlPrefixLowerCase) || url.startsWith(urlPrefixUpperCase)) && "loadIssue".equals(action)) {

			final String aboNo = uri.getQueryParameter("aboNo");
			final String aboPassword = uri.getQueryParameter("aboPassword");
			// issueId must be present and numeric, or Long.valueOf below throws
			// NumberFormatException after the credentials have already been stored.
			final String issueID = uri.getQueryParameter("issueId");
			final SharedPreferences.Editor editor = APAWlApp.getPreferences().edit();
			editor.putString("settings_abonumber", aboNo);
			editor.putString("settings_abopassword", aboPassword);
			editor.commit();
			APAWlApp.storeAboPasswordMd5(aboPassword);

			// The dialog closes first, then the shelf reloads its promo page and starts
			// downloading the issue.
			dialog.closeDialog();
			((ShelfActivity) dialog.activity).getWebView().loadUrl(ShelfWebViewClient.buildPromoUrl());
			((ShelfActivity) dialog.activity).downloadIssue(Long.valueOf(issueID));
			return true;
		} else if ((url.startsWith(urlPrefix) || url.startsWith(urlPrefixLowerCase) || url.startsWith(urlPrefixUpperCase)) && "login".equals(action)) {

			final String aboNo = uri.getQueryParameter("aboNo");
			final String aboPassword = uri.getQueryParameter("aboPassword");
			final SharedPreferences.Editor editor = APAWlApp.getPreferences().edit();
			editor.putString("settings_abonumber", aboNo);
			editor.putString("settings_abopassword", aboPassword);
			editor.commit();
			APAWlApp.storeAboPasswordMd5(aboPassword);

			((ShelfActivity) dialog.activity).getWebView().loadUrl(ShelfWebViewClient.buildPromoUrl());
			dialog.closeDialog();
			return true;
		} else if (url.startsWith("external://")) {
			final String urlString = APAWlApp.withHttpScheme(APAWlApp.normalizeUrlScheme(url).replace("external://", ""));
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
			dialog.activity.startActivity(intent);
			return true;
		} else if ((url.startsWith(urlPrefix) || url.startsWith(urlPrefixLowerCase) || url.startsWith(urlPrefixUpperCase)) &&
				"buyAndroidProduct".equals(action)) {

			final String productId = uri.getQueryParameter("productId");
			final String issueID = uri.getQueryParameter("issueId");

			dialog.closeDialog();

			PurchaseRequester.requestPurchase(Long.valueOf(issueID) ,productId, (ShelfActivity)dialog.activity);
			return true;
		} else if ((url.startsWith(urlPrefix) || url.startsWith(urlPrefixLowerCase) || url.startsWith(urlPrefixUpperCase)) && "buyAmazonProduct".equals(action)) {

			final String productId = uri.getQueryParameter("productId");
			final String issueID = uri.getQueryParameter("issueId");
			// parseLong throws on a missing issueId before anything is recorded or the dialog is
			// closed.
			APAWlApp.setPendingPurchase(Long.parseLong(issueID));
			dialog.closeDialog();

			// run is called directly, so the purchase request starts on the thread handling this
			// callback, not a new one.
			new AmazonPurchaseTask(this, productId).run();
			return true;
		} else {
			// Any other URL returns false and loads normally in the WebView.
			return false;
		}
	}
}
