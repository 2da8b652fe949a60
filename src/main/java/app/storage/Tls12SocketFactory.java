/*
 * Wraps the socket factory of a TLS SSLContext and limits every socket it creates to TLSv1.2 when
 * the socket supports it. The no-argument constructor takes the platform's default trust manager,
 * and the other takes a supplied one. Either way trustManagers must be set before initSslContext
 * builds the delegate from it. Each createSocket overload calls the same method on the delegate
 * and passes the result through patch.
 */
package app.storage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Tls12SocketFactory extends SSLSocketFactory {

	public SSLSocketFactory delegate;

	public TrustManager[] trustManagers;

	public Tls12SocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
		// Order matters: initSslContext reads trustManagers, so it must already be filled.
		initTrustManagers();

		initSslContext();
	}

	public Tls12SocketFactory(X509TrustManager trustManager) throws KeyManagementException, NoSuchAlgorithmException {
		this.trustManagers = new TrustManager[] { trustManager };

		initSslContext();
	}

	public final void initTrustManagers() throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore selects the platform's default trust store.
		factory.init((KeyStore) null);
		TrustManager[] managers = factory.getTrustManagers();

		// Requiring exactly one X509TrustManager keeps the cast in getTrustManager valid.
		if (managers.length != 1 || !(managers[0] instanceof X509TrustManager)) {
			throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(managers));
		}

		this.trustManagers = managers;
	}

	public X509TrustManager getTrustManager() {
		// Index 0 is an X509TrustManager for both constructors: the check in initTrustManagers
		// enforces it, and the other constructor stores the X509TrustManager it is given.
		return (X509TrustManager) trustManagers[0];
	}

	public final void initSslContext() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered, and a null SecureRandom leaves
		// the default source in place.
		sslContext.init(null, trustManagers, null);

		delegate = sslContext.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over the existing socket s, and autoClose decides whether closing the TLS
		// socket also closes s.
		return patch(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return patch(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return patch(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return patch(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return patch(delegate.createSocket(address, port, localAddress, localPort));
	}

	@Override
	public Socket createSocket() throws IOException {
		return patch(delegate.createSocket());
	}

	// Restricts the socket to TLSv1.2 where it is supported.
	public final Socket patch(Socket socket) {
		// Sockets that are not SSLSocket instances come back unchanged.
		if (socket != null && socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			// A socket that does not list TLSv1.2 keeps its default protocols and is not refused.
			if (Arrays.asList(sslSocket.getSupportedProtocols()).contains("TLSv1.2")) {
				// Replaces the whole enabled list, so every other protocol the socket had enabled,
				// newer or older, is turned off.
				sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
			}
		}
		return socket;
	}
}
