package at.apa.pdfwlclient.dialog;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.util.Scanner;

final class HtmlLoadTask extends AsyncTask<Void, Void, Void> {
    private Exception error;

    final JpgViewerWebViewDialog dialog;

    HtmlLoadTask(JpgViewerWebViewDialog baseDialog) {
        dialog = baseDialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return downloadDocument();
    }

    @Override
    protected void onPostExecute(Void result) {
        // A failed download shows a toast, but loading still goes on with whatever is on disk.
        if (error != null) {
            Toast.makeText(dialog.context, R.string.media_error_download, Toast.LENGTH_LONG).show();
        }
        dialog.htmlFile = dialog.download.resolvePath(dialog.download.getFileName().replace("www.", "").replace("http://", ""));
        String htmlFileMessage = "#Addon htmlFile: " + dialog.htmlFile;
        StringBuilder text = new StringBuilder();
        try {
            Scanner scanner = new Scanner(new File(dialog.htmlFile));

            // Lines are appended without separators, so the file's line breaks do not reach the
            // WebView.
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                text.append(line);
            }
        } catch (Exception e) {
            // A missing or unreadable file leaves the text empty, and an empty page is loaded.
            Log.w(APAWlApp.logTag, "Reading html content failed", e);
        }
        
        String filePath = dialog.download.resolvePath(".");
        String data = text.toString();
        String dataMessage = "#Addon data: " + data;
        dialog.webView.loadDataWithBaseURL("file://" + filePath + "/index.html", data, "text/html", "utf-8", null);
        String loadMessage = "#Addon webviewload: file://" + filePath + "/index.html";
  
    }

    private Void downloadDocument() {
        try {
            APAWlApp.getDownloadManager().downloadAddOn(dialog.download);
        } catch (Exception e) {
            error = e;
            Log.w(APAWlApp.logTag, "download not completed", e);
        }

        return null;
    }

}
