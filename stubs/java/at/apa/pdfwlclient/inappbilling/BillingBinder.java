// Stand-in for the Google Play in-app billing (v2) service binder: hands out the local BillingCancelService.
package at.apa.pdfwlclient.inappbilling;

import android.os.Binder;

/**
 * Billing service binder
 *
 */
public final class BillingBinder extends Binder {
	final BillingCancelService service;
	public BillingBinder(final BillingCancelService billingService) {
		this.service = billingService;
	}
	public final BillingCancelService getService() {
		return service;
	}
}
