package at.apa.pdfwlclient;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import at.apa.pdfwlclient.downloadmanager.DownloadBinder;

/**
 *
 * Service connection giving access to the download service.
 *
 */
final class DownloadServiceConnection implements ServiceConnection {

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
        APAWlApp.downloadManager = null;
        // The static manager is nulled, so every user must handle null until the service
        // reconnects.
        Log.e(APAWlApp.logTag,
                "DownloadManager was disconnected. That should never happen according to Android documentation");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // This is called when the connection with the service has been
        // established; the binder gives direct access to the download manager.
        APAWlApp.downloadManager = ((DownloadBinder) service).getService();
    }

}
