// Stand-in for the TLS side of the WISP socket middleware (socket type 0 of com.rj.socketchannel): the same
// requests as MiddlewareServer, over TLS that requires the client's certificate, on the plain port + 1 (on the
// port itself, when the app's config asks for TLS: see MiddlewareServer.start).
// Key and trust stores: stubs/tls (made by stubs/tls/make-stores.sh).
package middleware;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

class TlsListener {

	private static final String STORES = "stubs/tls/";
	private static final char[] PASSWORD = "rjserver".toCharArray();

	private static ServerSocket server;

	static synchronized void start(int port) throws IOException {
		final SSLServerSocket ss;
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(load("kserver.p12"), PASSWORD);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(load("tserver.p12"));
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			ss = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		ss.setNeedClientAuth(true);
		server = MiddlewareServer.listen(ss, port, "middleware-tls");
	}

	static synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
			server = null;
		}
	}

	private static KeyStore load(String name) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(STORES + name);
		try {
			ks.load(in, PASSWORD);
		} finally {
			in.close();
		}
		return ks;
	}
}
