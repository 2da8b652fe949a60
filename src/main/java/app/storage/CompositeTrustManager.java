/*
 * Builds an X509 trust manager that accepts a server chain when either the platform's default
 * trust store or a store holding one certificate read from a stream accepts it.
 * createCompositeTrustManager reads that certificate, builds both managers through
 * TrustManagerFactory, and wraps them together. checkServerTrusted asks the system manager first
 * and falls back to the custom one. Client checks go to the system manager alone, and
 * getAcceptedIssuers joins the issuer lists of both.
 */
package app.storage;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CompositeTrustManager implements X509TrustManager {
	public final X509TrustManager systemTrustManager;

	public final X509TrustManager customTrustManager;

	public CompositeTrustManager(X509TrustManager systemTrustManager, X509TrustManager customTrustManager) {
		this.systemTrustManager = systemTrustManager;
		this.customTrustManager = customTrustManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		systemTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// When the custom manager also rejects the chain, the system manager's exception is
		// rethrown, so callers see the platform's reason and not the custom store's.
		try {
			this.systemTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			try {
				this.customTrustManager.checkServerTrusted(chain, authType);
			} catch (CertificateException ignored) {
				throw e;
			}
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		X509Certificate[] systemIssuers = systemTrustManager.getAcceptedIssuers();
		X509Certificate[] customIssuers = customTrustManager.getAcceptedIssuers();

		// Copies the system issuers and leaves room for the custom ones after them: with 3 system
		// and 1 custom issuer the result has 4 slots, and the custom issuer lands at index 3.
		X509Certificate[] result = Arrays.copyOf(systemIssuers, systemIssuers.length + customIssuers.length);

		System.arraycopy(customIssuers, 0, result, systemIssuers.length, customIssuers.length);

		return result;
	}

	public static X509TrustManager createSystemTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory fall back to the platform's default trust store.
		factory.init((KeyStore) null);
		return selectX509TrustManager(factory.getTrustManagers());
	}

	public static X509TrustManager createCustomTrustManager(InputStream stream) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// Reads a single certificate from the stream. A stream with no parsable certificate throws
		// CertificateException.
		Certificate certificate = factory.generateCertificate(stream);

		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null stream and password creates an empty in-memory store, which must
		// happen before setCertificateEntry can be called.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("isrg_root_x1", certificate);

		TrustManagerFactory customFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		customFactory.init(keyStore);

		return selectX509TrustManager(customFactory.getTrustManagers());
	}

	public static X509TrustManager selectX509TrustManager(TrustManager[] trustManagers) {
		// Anything other than exactly one X509TrustManager throws IllegalStateException, so the
		// cast below always holds.
		if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
			throw new IllegalStateException("Unexpected trust managers: " + Arrays.toString(trustManagers));
		}

		return (X509TrustManager) trustManagers[0];
	}

	public static CompositeTrustManager createCompositeTrustManager(InputStream stream) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// The system manager is built before the stream is read, so a failing platform lookup
		// leaves the stream unread.
		return new CompositeTrustManager(createSystemTrustManager(), createCustomTrustManager(stream));
	}
}
