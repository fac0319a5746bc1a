/*
 * Implements X509TrustManager by delegating every check to the platform's default X509 trust
 * manager. The default manager is looked up lazily on first use under the object lock and then
 * cached. Lookup failures surface as CertificateException.
 */
package at.apa.pdfwlclient.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	final TrustAllSocketFactory owner;
	private X509TrustManager defaultManager;

	TrustAllManager(TrustAllSocketFactory owner) {
		this.owner = owner;
	}

	/**
	 * Takes the first X509TrustManager the factory offers. If none is found, the field stays null,
	 * so the next call tries the lookup again.
	 */
	private synchronized X509TrustManager defaultManager() throws CertificateException {
		if (defaultManager == null) {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						defaultManager = (X509TrustManager) tm;
						break;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			if (defaultManager == null) {
				throw new CertificateException("No default X509TrustManager available");
			}
		}
		return defaultManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultManager().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultManager().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return defaultManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			// This interface method cannot throw CertificateException, so a failed lookup yields
			// an empty issuer array instead.
			return new X509Certificate[0];
		}
	}
}
