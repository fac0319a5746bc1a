// Stand-in for the Google Play in-app billing (v2) purchase manager: observers and the pending-purchase notification.
package at.apa.pdfwlclient.inappbilling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.StartScreen;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.HashSet;
import java.util.Set;

public class PurchaseManager {
	private static final int NOTIFICATION_ID = 1;
	private static final Set<PurchaseObserver> observers = new HashSet<PurchaseObserver>();
	private static Context context;

	public static synchronized void registerObserver(PurchaseObserver observer) {
		observers.add(observer);
	}

	public static synchronized void unregisterObserver(PurchaseObserver observer) {
		observers.remove(observer);
	}

	static synchronized void notifyPurchased() {
		for (PurchaseObserver observer : observers) {
			observer.onPurchased();
		}
	}

	public static void showPendingNotification(int textRes, int titleRes, Context ctx) {
		context = ctx;
		Intent intent = new Intent(ctx, StartScreen.class);
		intent.putExtra("IN_APP_PURCHASE_PENDING", APAWlApp.getPendingPurchase().longValue());
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(ctx)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(ctx.getString(titleRes))
				.setContentText(ctx.getString(textRes))
				.setContentIntent(contentIntent)
				.build();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	public static void cancelPendingNotification() {
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		}
	}
}
