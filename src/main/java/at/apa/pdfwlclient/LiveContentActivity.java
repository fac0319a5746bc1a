/*
 * Web-based live content screen. onCreate reads the channel configuration, sets up a WebView with
 * JavaScript, DOM storage and an app cache, and builds a tab bar with one text tab per channel.
 * The first channel is highlighted and loaded right away. Tab listeners call loadChannel, which
 * forwards to the private loadContent. loadContent picks the cache mode from the app setting and
 * the network state, then loads the URL, optionally with subscription parameters appended.
 */
package at.apa.pdfwlclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.apa.pdfwlclient.model.Channel;
import at.apa.pdfwlclient.model.LiveContentParser;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;

public class LiveContentActivity extends BaseActivityPlusPanel {
    static final String logTag = LiveContentActivity.class.getName();

    private LiveContentParser contentConfig;
    WebView webView;

    ArrayList<TextView> topicViews = new ArrayList<TextView>();
    int selectedColor = 0;

    private static float density;

    /**
     * Static entry point so that listener classes can reach the private loadContent of a given
     * activity.
     */
    static void loadChannel(LiveContentActivity activity, String url) {
        activity.loadContent(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livecontent);

        updatePanelButtons(2);

        contentConfig = new LiveContentParser();

        // Channels are loaded only when live content is active; when the parser then reports no
        // channels, the tab building below is skipped.
        if (APAWlApp.isLiveContentActive())
        {
            contentConfig.loadChannels(this);
            APAWlApp.setListener(contentConfig);
        }


        webView = (WebView) findViewById(R.id.wv_livecontent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // 16 * 1024 * 1024 caps the app cache at 16,777,216 bytes, stored in the activity's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(16 * 1024 * 1024);
        webView.getSettings().setAppCachePath(getCacheDir().toString());

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebViewClient(new LiveContentWebViewClient(this));
        webView.setWebChromeClient(new LiveContentWebChromeClient(this));

        TextView titleView = (TextView) findViewById(R.id.tv_livecontent_title);

        APAWlApp.applyTypeface("TYPEFACE_CONDENSEDBOLD", titleView);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        density = metrics.density;


        // Guards against both a null and an empty channel list; with no channels the WebView loads
        // nothing.
        if (contentConfig.getChannels() != null && contentConfig.getChannels().size() > 0) {

            try {

                HorizontalScrollView hScrollWrapper = (HorizontalScrollView) findViewById(R.id.sv_topics_bar_wrapper);
                hScrollWrapper.setHorizontalScrollBarEnabled(false);

                LinearLayout topicBar = (LinearLayout) findViewById(R.id.ll_livecontent_topics);

                // The bar background starts with the first channel's low colour.
                selectedColor = ((Channel) contentConfig.getChannels().get(0)).getBackgroundColorLow();
                topicBar.setBackgroundColor(selectedColor);

                //create Channel-Tab for each channel
                for (int i = 0; i < contentConfig.getChannels().size(); i++) {

                    Channel c = (Channel) contentConfig.getChannels().get(i);

                    RelativeLayout.LayoutParams params;

                    TextView tv = new TextView(this);

                    params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    tv.setLayoutParams(params);
                    tv.setPadding((int)density*14, (int)density*4, (int)density*14,  (int)density*4);

                    tv.setText(c.getDescription());
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(c.getFontColor());
                    tv.setTextSize(c.getFontSize());
                    tv.setBackgroundColor(c.getBackgroundColorLow());

                    tv.setOnClickListener(new LiveContentTabClickListener(this,c));

                    // A single channel gets no tab bar: the bar is set to GONE and only that
                    // channel's content is loaded. With two or more channels, every tab is added
                    // to the bar.
                    if (contentConfig.getChannels().size() > 1) topicBar.addView(tv);
                    else  topicBar.setVisibility(View.GONE);

                    // Every tab is kept in topicViews even when it is not added to the bar, so
                    // index i always matches channel i.
                    topicViews.add(tv);

                    // the first channel is selected initially
                    if (i == 0 ) {
                        // The first tab gets its channel's high colour to mark it as selected; the
                        // others keep their low colour.
                        topicViews.get(0).setBackgroundColor(c.getBackgroundColorHigh());
                        loadContent(c.getUrl());
                    }
                }

                ImageButton refresh = (ImageButton) findViewById(R.id.btnRefresh);
                refresh.setOnClickListener(new LiveContentReloadClickListener(this));


            } catch (Exception e) {
                // Any failure while building tabs is logged and ends the loop. Later channels then
                // get no tab, and the refresh button may be left without a listener.
                Log.e(logTag, "Error: Channel Tab could not be initialized");
            }
        }
    }

    private void loadContent(String url){

        // With caching on, the WebView uses the normal cache policy while a network is active and
        // reads only from the cache when offline. With caching off it never uses the cache.
        if (APAWlApp.liveContentShouldCache()) {
            if (hasNetwork()) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        }
        else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        if (APAWlApp.liveContentShouldSendAboCredentials()) {
            if (url.contains("?")) {
                url +=  "&aboNo=" + Uri.encode(APAWlApp.getAboNumber()) +
                        "&aboPassword=" + Uri.encode(APAWlApp.getAboPassword());
            }else if (url.endsWith("/")) {
                url += "?aboNo=" + Uri.encode(APAWlApp.getAboNumber()) +
                        "&aboPassword=" + Uri.encode(APAWlApp.getAboPassword());
            } else {
                url += "/?aboNo=" + Uri.encode(APAWlApp.getAboNumber()) +
                        "&aboPassword=" + Uri.encode(APAWlApp.getAboPassword());
            }
        }

        webView.loadUrl( url );
    }

    final boolean hasNetwork()
    {
        // Returns true whenever an active network is reported, without checking whether it is
        // actually connected.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNet = manager.getActiveNetworkInfo();
        return (aNet == null ? false : true);
    }
}
