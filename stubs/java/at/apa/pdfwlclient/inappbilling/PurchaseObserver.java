// Stand-in for the Google Play in-app billing (v2) purchase observer: shows the success dialog after a redeemed purchase.
package at.apa.pdfwlclient.inappbilling;

import android.os.Handler;

import at.apa.pdfwlclient.BaseActivity;

public class PurchaseObserver {
	private final Handler handler;
	private final BaseActivity activity;

	public PurchaseObserver(Handler handler, BaseActivity activity) {
		this.handler = handler;
		this.activity = activity;
	}

	void onPurchased() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.showPurchaseSuccess();
			}
		});
	}
}
