/*
 * Stand-in for the lead-capture server that contact capture posts its form to (the LeadCaptureUrl setting; by
 * default the Marketo URL the app names): takes form posts (application/x-www-form-urlencoded) on 127.0.0.1 at
 * /index.php/leadCapture/save and keeps each, in the order received. A post without an Email or a formid is
 * refused (400).
 */
package leadcapture;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeadCaptureServer {

	/** The port of LeadCaptureUrl in the sample event's settings */
	public static final int PORT = 8781;
	public static final String PATH = "/index.php/leadCapture/save";

	private final HttpServer mServer;
	private final List<Map<String, String>> mLeads = new ArrayList<Map<String, String>>();

	public LeadCaptureServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		mServer.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				save(exchange);
			}
		});
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The form posts kept so far, each as its fields */
	public synchronized List<Map<String, String>> getLeads() {
		return new ArrayList<Map<String, String>>(mLeads);
	}

	private void save(HttpExchange exchange) throws IOException {
		int status = 405;
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> fields = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			status = 400;
			if (fields.containsKey("Email") && fields.containsKey("formid")) {
				synchronized (this) {
					mLeads.add(fields);
				}
				status = 200;
			}
		}
		byte[] body = (status == 200 ? "<html><body>Thank you</body></html>" : "<html><body>Error</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			// A pair without '=' is dropped here, though the urlencoded form format reads it as a
			// name with an empty value; a repeated name keeps only its last value.
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	public static void main(String[] args) throws IOException {
		new LeadCaptureServer(PORT).start();
		System.out.println("Taking leads at http://127.0.0.1:" + PORT + PATH);
	}
}
