/*
 * Supplies FileDownloader with its connections. On API 25 and below, HTTPS connections to the
 * app's host get a socket factory that trusts both the platform store and a bundled root
 * certificate, limited to TLSv1.2. create builds a new TlsFileConnection for each URL. Its
 * constructor lets the superclass set up mConnection and then replaces the socket factory on it,
 * before anything has connected.
 */
package app.storage;

import android.content.Context;
import android.os.Build;

import com.dorrevio.android.jasensei.R;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class TlsConnectionFactory implements FileDownloadHelper.ConnectionCreator {
	public final Context appContext;

	public TlsConnectionFactory(Context context) {
		// A null context is kept as null, and configureTls then leaves every connection with its
		// default TLS setup.
		this.appContext = context != null ? context.getApplicationContext() : null;
	}

	@Override
	public FileDownloadConnection create(String url) throws IOException {
		return new TlsFileConnection(url, appContext);
	}

	public static class TlsFileConnection extends FileDownloadUrlConnection {
		public TlsFileConnection(String url, Context context) throws IOException {
			super(url);

			configureTls(context);
		}

		// On Android 7.1 and older, trusts the bundled ISRG root for the app's own host.
		public final void configureTls(Context context) throws IOException {
			// mConnection is the connection the superclass created for the URL. Plain HTTP
			// connections are left untouched.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 || context == null || !(this.mConnection instanceof HttpsURLConnection)) {
				return;
			}

			String host = this.mConnection.getURL().getHost();

			if (isAppHost(host)) {
				// The resource stream is read inside createCompositeTrustManager and then closed
				// by the try-with-resources block.
				try (InputStream certificateInputStream = context.getResources().openRawResource(R.raw.isrg_root_x1)) {
					X509TrustManager trustManager = CompositeTrustManager.createCompositeTrustManager(certificateInputStream);

					SSLSocketFactory customSslSocketFactory = new Tls12SocketFactory(trustManager);

					((HttpsURLConnection) this.mConnection).setSSLSocketFactory(customSslSocketFactory);
				} catch (Exception error) {
					// Any setup failure is wrapped in an IOException, so create fails rather than
					// returning a connection with default trust.
					throw new IOException("Unable to configure TutorPortal TLS for FileDownloader", error);
				}
			}
		}

		public final boolean isAppHost(String host) {
			if (host == null) {
				return false;
			}

			String loweredHost = host.toLowerCase(Locale.US);

			// Matches the exact host or any subdomain after lowercasing:
			// "Files.TutorPortal.Example" matches, "tutorportal.example.net" does not.
			return "tutorportal.example".equals(loweredHost) || loweredHost.endsWith(".tutorportal.example");
		}
	}
}
