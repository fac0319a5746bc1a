/*
 * Keeps the static billing service reference in APAWlApp in step with the bound service, and on
 * connect lets the service finish a purchase left pending.
 */
package at.apa.pdfwlclient;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import at.apa.pdfwlclient.inappbilling.BillingBinder;

final class BillingServiceConnection implements ServiceConnection
{
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    APAWlApp.billingService = null;
  }
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    APAWlApp.billingService = ((BillingBinder)service).getService();
    // A pending purchase value of -1 means there is none to handle.
    if (APAWlApp.getPendingPurchase().longValue() != -1L)
    {
      APAWlApp.billingService.handlePendingPurchase();
    }
  }
}
