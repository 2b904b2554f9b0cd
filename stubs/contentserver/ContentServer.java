/*
 * Stand-in for the event's content server (the CloudDirectory setting): serves the static files of a folder over
 * HTTP on 127.0.0.1. The build puts them in target/contentserver: stubs/contentserver/files, and the skin bundles
 * Skins/4507_android_{mdpi,xhdpi}.zip zipped from stubs/contentserver/skin, and the PhotoFlair store's packs
 * PhotoFlair/<type>/<id>.zip zipped from stubs/contentserver/packs.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;

public class ContentServer {

	/** The port of CloudDirectory in the sample event's settings */
	public static final int PORT = 8765;

	private final HttpServer mServer;

	public ContentServer(final File root, int port) throws IOException {
		final String rootPath = root.getCanonicalPath() + File.separator;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8"));
				if (file.isFile() && file.getCanonicalPath().startsWith(rootPath)) {
					byte[] body = Files.readAllBytes(file.toPath());
					String type = URLConnection.guessContentTypeFromName(file.getName());
					exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		File root = new File(args.length > 0 ? args[0] : "target/contentserver");
		new ContentServer(root, PORT).start();
		System.out.println("Serving " + root + " at http://127.0.0.1:" + PORT + "/");
	}
}
