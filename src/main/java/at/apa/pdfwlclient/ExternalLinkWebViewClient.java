package at.apa.pdfwlclient;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ExternalLinkWebViewClient extends WebViewClient
{
  final StartScreen screen;
  ExternalLinkWebViewClient(StartScreen screen)
  {
    super();
    this.screen = screen;
  }
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // The prefix is stripped and APAWlApp.withHttpScheme is applied to the rest before it is
    // opened with a view intent.
    if (url.startsWith("external://"))
    {
      Uri uri = Uri.parse(APAWlApp.withHttpScheme(url.replace("external://", "")));
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      view.getContext().startActivity(intent);
    }
    // Returning true for every URL means the WebView never loads any page itself.
    return true;
  }
}
