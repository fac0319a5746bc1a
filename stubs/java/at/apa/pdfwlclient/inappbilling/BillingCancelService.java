// Stand-in for the Google Play in-app billing (v2) service: no store; a pending purchase is redeemed only when a test approved it.
package at.apa.pdfwlclient.inappbilling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingCancelService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new BillingBinder(this);
	}

	/**
	 * Resumes the pending purchase: redeems it when a test approved it, else it stays pending.
	 */
	public void handlePendingPurchase() {
		BillingService.redeemApproved();
	}
}
