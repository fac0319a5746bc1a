/*
 * Shows a full-screen ad. The MediaDownload's file name is fetched as an XML description and
 * parsed for the page that matches the device class and orientation. That page's URL is loaded
 * into a WebView, with a close button placed over it. The constructor inflates the layout before
 * initViews runs, so the base class's initViews already works on contentView. A scale factor, the
 * effective width divided by a fixed reference width, maps the description's close-button
 * coordinates onto the screen. Any network or parse failure still shows the dialog, but leaves it
 * empty.
 */
package at.apa.pdfwlclient.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.MediaDownload;
import at.apa.pdfwlclient.model.Subsection;
import at.apa.pdfwlclient.soap.PageImageXmlHandler;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AdDialog extends BaseJpgViewerDialog {
    private static final String LOG_TAG = AdDialog.class.getName();

    private Button closeButton;
    private WebView webView;
    private WebSettings webSettings;

    private Subsection subsection;

    protected MediaDownload issue;

    
 // phone
    private static int phonePortraitWidth = 320;
    /**
     * Reference widths per device class and orientation. initViews divides the effective width by
     * one of them; for example, an effective width of 640 in phone portrait gives a scale of 2.
     */
    private static int phoneLandscapeWidth = 640;
    // tablet
    private static int padPortraitWidth = 480;
    private static int padLandscapeWidth = 960;
    // configuration
    private static String tabletModel = "iPad";
    /**
     * The model and orientation strings are handed to PageImageXmlHandler, which uses them to
     * select the matching fullscreen page in the ad description.
     */
    private static String phoneModel = "iPhone";
    private static String portraitOrientation = "portrait";
    private static String landscapeOrientation = "landscape";

    private String deviceModel;
    private String orientationName;

    /**
     * Set in initViews before the close button is positioned. It multiplies only the button's
     * margins, never its width and height.
     */
    private double scale;

    public AdDialog(Context context, MediaDownload issue) {
        super(context, false, true, R.style.Theme_Transparent);

        contentView = LayoutInflater.from(context).inflate(R.layout.jpg_viewer_full_screen_ad, null);

        this.issue = issue;

        dialogId = 3;
    }

    @Override
    public final void initViews() {
        super.initViews();

        // The orientation picks the divisor and the orientation name; the device class picks the
        // model string.
        if (APAWlApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            orientationName = portraitOrientation;
            if (APAWlApp.isSmartphone()) {
                scale = getEffectiveWidth() / phonePortraitWidth;
                deviceModel = phoneModel;
            } else {
                scale = getEffectiveWidth() / padPortraitWidth;
                deviceModel = tabletModel;
            }

        } else {
            orientationName = landscapeOrientation;
            if (APAWlApp.isSmartphone()) {
                scale = getEffectiveWidth() / phoneLandscapeWidth;
                deviceModel = phoneModel;
            } else {
                scale = getEffectiveWidth() / padLandscapeWidth;
                deviceModel = tabletModel;
            }
        }

        // start of ad parsing
        InputStream inStream;
        try {
            // The file name holds a URL, and the XML is streamed straight from it with a
            // namespace-aware SAX parser, synchronously inside initViews.
            URL url = new URL(issue.getFileName());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            PageImageXmlHandler xmlHandler = new PageImageXmlHandler(deviceModel, orientationName);
            xr.setContentHandler(xmlHandler);
            inStream = url.openStream();
            InputSource is = new InputSource(inStream);
            xr.parse(is);

            subsection = xmlHandler.getFullscreenPage();

        } catch (Exception e) {
            // Any exception, including a malformed URL or a parse error, is only logged.
            // subsection then stays null and the early return below applies.
            Log.e(LOG_TAG, "####Parsing FSLINK failed! Exception: " + e.getMessage() + "####");
        }

        // (prevent title to be displayed)
        fullScreen = true;
        // Applied before the null check, so even an empty ad dialog shows full screen without a
        // title.
        applyWindowAttributes();

        // an ad that could not be fetched or parsed leaves the dialog empty, with its close button
        if (subsection == null) {
            return;
        }

        webView = (WebView) contentView.findViewById(R.id.jpg_viewer_webview_dialog_webview);
        // JavaScript is enabled and caching is turned off right after the load starts, so the page
        // is fetched fresh rather than from the cache.
        webView.loadUrl(subsection.getUrl());
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        closeButton = (Button) contentView.findViewById(R.id.jpg_viewer_dialog_close_button);

        // Downloaded synchronously. The button background is replaced only when a bitmap comes
        // back, so a failed download keeps the layout's default look.
        Bitmap closeButtonImage = fetchBitmap(subsection.getCloseImage().getUrl());

        if (closeButtonImage != null) {            
                closeButton.setBackgroundDrawable(new BitmapDrawable(closeButtonImage));              
        }

        // Width and height come unscaled from the description, while the left and top margins are
        // multiplied by scale. For example, left 10 with scale 2 gives a 20 pixel margin; the int
        // casts drop any fraction.
        FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(subsection.getCloseImage().getWidth(), subsection
                .getCloseImage().getHeight(), Gravity.TOP | Gravity.LEFT);
        closeButtonLayoutParams.setMargins((int) (subsection.getCloseImage().getLeft() * scale),
                (int) (subsection.getCloseImage().getTop() * scale), 0, 0);

        closeButton.setLayoutParams(closeButtonLayoutParams);

    }
    
    /**
     * Opens an HTTP connection to the URL and decodes the response as a bitmap. A malformed URL or
     * an I/O error falls through to decoding a bundled resource instead. decodeStream may also
     * return null, which the caller checks.
     */
    private Bitmap fetchBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        } catch (java.net.MalformedURLException ex)
        {
            String msg = "fetchImage passed invalid URL: " + url;
        } catch (IOException ex)
        {
            String msg = "fetchImage IO exception: " + ex;
        }
        return BitmapFactory.decodeResource(context.getResources(), R.id.jpg_viewer_dialog_close_button);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Closes the dialog instead of saving state, and returns no bundle.
        closeDialog();
        return null;
    }
}
