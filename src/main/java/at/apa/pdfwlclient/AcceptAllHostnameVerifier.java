package at.apa.pdfwlclient;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier
{
  // captured at construction so that installing this instance as default does not recurse
  private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

  @Override
  public final boolean verify(String hostname, SSLSession session)
  {
    // Passes every hostname check unchanged to the verifier that was the default at construction.
    return defaultVerifier.verify(hostname, session);
  }
}
