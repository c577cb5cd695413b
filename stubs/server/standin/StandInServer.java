/*
 * Stand-in servers for this project's tests and manual runs (not the real services): one HTTP
 * server on this machine that serves the app's API (/api/), reverse geocoding (/geocode/), the
 * upload client's API (/solrinex/) and Twitter's API for twitter4j (/twitter/). Data comes from
 * stubs/data/standin-data.json; all state is kept in memory.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StandInServer {

	private static HttpServer server;

	/** The port from the "standin.port" setting (18765 when unset). */
	public static int port() {
		return Integer.getInteger("standin.port", 18765);
	}

	public static String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** Starts the servers once per class loader; a port already taken by a running copy is kept. */
	public static synchronized String ensureStarted() throws IOException {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 50);
			} catch (BindException alreadyRunning) {
				return baseUrl();
			}
			server.createContext("/api/", new AppApi());
			server.createContext("/geocode/", new Geocoder());
			server.createContext("/solrinex/", new UploadApi());
			server.createContext("/twitter/", new TwitterApi());
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		return baseUrl();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Stand-in servers listening on " + ensureStarted()
				+ " (/api/, /geocode/json, /solrinex/api/, /twitter/)");
	}
}
