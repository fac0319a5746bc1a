/*
 * Starts an Amazon in-app purchase for the stored product ID when run; UrlOverrideClient calls run
 * directly on its own thread.
 */
package at.apa.pdfwlclient.dialog;

import com.amazon.inapp.purchasing.PurchasingManager;

final class AmazonPurchaseTask implements Runnable {

	final UrlOverrideClient urlClient;
	final String productId;

	AmazonPurchaseTask(final UrlOverrideClient urlClient, final String productId) {
		this.urlClient = urlClient;
		this.productId = productId;
	}


	@Override
	public final void run() {
		PurchasingManager.initiatePurchaseRequest(this.productId);
	}
}
