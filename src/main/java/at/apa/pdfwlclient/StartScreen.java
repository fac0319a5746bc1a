/*
 * Full-screen splash screen that loads a start-screen HTML page into a transparent WebView over a
 * background drawable that matches the orientation. It then waits a time chosen from timestamps in
 * preferences and opens the shelf. The wait depends on the stored lastStart: within an hour it is
 * zero; on the same day it is furtherWaitTimeStartScreen; otherwise it is waitTimeStartScreen.
 * showStartScreen stores a new lastStart each time it runs. Without mounted external storage, a
 * dialog is shown that finishes the activity. Through the DownloadObserver callbacks, an error
 * moves on to the shelf and issue progress opens the shelf with that issue.
 */
package at.apa.pdfwlclient;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import at.apa.pdfwlclient.downloadmanager.DownloadObserver;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.shelf.ShelfActivity;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.util.Date;

public class StartScreen extends BaseActivity implements DownloadObserver {

    /**
     * Identification of this class in log output.
     */
    private static final String TAG = StartScreen.class.getName();

    WebView webView;

    private SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.startscreen);

        webView = (WebView) findViewById(R.id.startscreeen_webview);

        // Kept invisible until showStartScreen is called with a non-zero wait.
        webView.setVisibility(View.INVISIBLE);

        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(new ExternalLinkWebViewClient(this));

        String imgName = APAWlApp.getStartScreenBackground(APAWlApp.getOrientation());
        // getIdentifier returns 0 when no drawable of that name exists.
        int resID = getResources().getIdentifier(imgName, "drawable", getPackageName());

        ((LinearLayout)webView.getParent()).setBackgroundResource(resID);

        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {

            preferences = APAWlApp.getPreferences();

            File startScreenFolder = APAWlApp.getStartScreenDirectory();
            try {
                File path = null;

                // While firstTime is false (also the default), the path comes from the app; once
                // it is set, the page under the start-screen folder is used, portrait for
                // orientation 1 and landscape otherwise.
                if (!preferences.getBoolean("firstTime", false)) {
                    path = new File(APAWlApp.getStartScreenHtmlPath(APAWlApp.getOrientation()));
                } else {
                    if (APAWlApp.getOrientation() == 1) {
                        path = new File(startScreenFolder, "portrait/PORTRAIT.html");
                    } else {
                        path = new File(startScreenFolder, "landscape/LANDSCAPE.html");
                    }
                }

                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);

                // The local HTML file is loaded through its file URL.
                webView.loadUrl(path.toURL().toString());

                float waitTime = APAWlApp.getInitStartScreenDuration();

                long actualStart = System.currentTimeMillis();
                // With no stored time the default is 0, so a first launch counts as more than an
                // hour ago.
                long lastStart = preferences.getLong("lastStart", 0);

                /* the start screen is not shown more often than once a hour */
                if (actualStart - lastStart < 1000 * 60 * 60) {
                    waitTime = 0.0F; /* 0 -> no start screen delay */
                } else {
                    // Both stored wait times fall back to the configured initial duration.
                    if (FileUtils.isSameDay(new Date(lastStart))) {
                        waitTime = preferences.getFloat("furtherWaitTimeStartScreen", waitTime);
                    } else {
                        waitTime = preferences.getFloat("waitTimeStartScreen", waitTime);
                    }
                }

                // The task is always built, but runs only on the first start of a day or for
                // admins; otherwise the screen is shown directly with the computed wait.
                AsyncTask startAsyncTask = startPreferenceTask(waitTime);

                /* the task runs on the first start of a day or for admins */

                boolean isDeveloper = APAWlApp.isAdmin();

                // lastStart has not been overwritten yet at this point, because showStartScreen
                // stores the new one.
                if (!FileUtils.isSameDay(new Date(preferences.getLong("lastStart", 0))) || isDeveloper) {
                    startAsyncTask.execute((Object[]) null);
                } else {
                    showStartScreen(waitTime);
                }

            } catch (Exception e) {
                // Any failure here is only logged.
                Log.e(TAG, "Showing start screen failed", e);
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getResources().getText(R.string.sd_card_not_available));
            // OK and cancel both finish the activity.
            alertDialog.setNeutralButton("OK", new FinishOnClickListener(this));
            alertDialog.setOnCancelListener(new FinishOnCancelListener(this));
            alertDialog.show();
        }
    }

    @Override
    protected final void showStartScreen(float wait) {
        // A zero wait skips the splash and goes straight on.
        if (wait != 0) {
            webView.setVisibility(View.VISIBLE);
            new SplashDelayTask(this, wait).execute((Object[]) null);
        } else {
            startNextActivity();
        }

        /* Store time stamp to be able to determine last startscreen show */
        SharedPreferences.Editor editor = preferences.edit();
        // Stored on every call, including zero waits, so the one-hour rule counts from the last
        // launch.
        editor.putLong("lastStart", new Date().getTime());
        editor.commit();
    }

    /**
     * Defines the next activity to launch depending on whether an in-app purchased issue was fetched or not.
     */
    final void startNextActivity() {
        // -1 means no pending in-app purchase.
        Long issueID = new Long(-1);

        if (getIntent().getExtras() != null && getIntent().getExtras().get("IN_APP_PURCHASE_PENDING") != null) {
            issueID = new Long(getIntent().getExtras().getLong("IN_APP_PURCHASE_PENDING"));
        }

        // With a pending purchase, the shelf starts in a new task and this activity is not
        // finished.
        if (issueID == -1) {
			ShelfActivity.start(this);
            finish();
        } else {
			ShelfActivity.startNewTask(this);
        }
    }

    @Override
    public final void onError(Throwable t) {
        // Errors do not stop the app; it moves on as usual.
        startNextActivity();
    }

    @Override
    public final void onIssueProgress(long issueID) {
		// The shelf opens with the reported issue ID, and the splash closes.
		ShelfActivity.startWithIssue(this, issueID);
        finish();
    }

    @Override
    public final void onPartCompleted(Page st) {
    }

    @Override
    public final void onPartFailed(Page st) {
    }

    @Override
    public final void onPartProgress(Page st) {
    }

	/**
	 * @see android.app.Activity#onAttachedToWindow()
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Sets a 32-bit RGBA window format once the window is attached.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
}
