/*
 * Stand-in for the DoStuff API (the DoStuffApiUrl setting; by default the API the app names), on 127.0.0.1. It
 * knows one user: sign-in (GET /current_user.xml with HTTP basic auth) answers that user's id for the right
 * username and password and refuses (401) any other credentials. The user's web schedule is a set of event ids:
 * GET /users/<id>.json answers it as {"user":{"id":...,"upcoming_events":{"event":[{"id":...},...]}}}, and
 * POST /users/<id>/votes.xml applies the votes (<vote><event>id</event><action>1 adds, 0 removes</action></vote>)
 * in order and answers <success>true</success>. Other users' ids are not found (404).
 */
package dostuff;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoStuffServer {

	/** The port of DoStuffApiUrl in the sample event's settings */
	public static final int PORT = 8782;

	public static final String USERNAME = "sample.user";
	public static final String PASSWORD = "sample-password";
	public static final String USER_ID = "8001";

	private static final Pattern USER_PATH = Pattern.compile("/users/([^/]+)(\\.json|/votes\\.xml)");
	private static final Pattern VOTE = Pattern.compile("<vote>\\s*<event>\\s*(\\d+)\\s*</event>\\s*<action>\\s*(\\d)\\s*</action>\\s*</vote>");

	private final HttpServer mServer;
	private final Set<Long> mSchedule = new LinkedHashSet<Long>();

	public DoStuffServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The user's web schedule: the ids of the events */
	public synchronized List<Long> getSchedule() {
		return new ArrayList<Long>(mSchedule);
	}

	public synchronized void setSchedule(Collection<Long> eventIds) {
		mSchedule.clear();
		mSchedule.addAll(eventIds);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher user = USER_PATH.matcher(path);
		if (path.equals("/current_user.xml")) {
			String expected = "Basic " + Base64.getEncoder().encodeToString((USERNAME + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
			if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				reply(exchange, 200, "application/xml", "<user><id>" + USER_ID + "</id><login>" + USERNAME + "</login></user>");
			} else {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"DoStuff\"");
				reply(exchange, 401, "application/xml", "<errors><error>Invalid username or password</error></errors>");
			}
		} else if (user.matches() && user.group(1).equals(USER_ID) && user.group(2).equals(".json") && exchange.getRequestMethod().equals("GET")) {
			StringBuilder events = new StringBuilder();
			for (Long id : getSchedule()) {
				events.append(events.length() > 0 ? "," : "").append("{\"id\":").append(id).append('}');
			}
			reply(exchange, 200, "application/json", "{\"user\":{\"id\":" + USER_ID + ",\"upcoming_events\":{\"event\":[" + events + "]}}}");
		} else if (user.matches() && user.group(1).equals(USER_ID) && exchange.getRequestMethod().equals("POST")) {
			Matcher vote = VOTE.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (this) {
				while (vote.find()) {
					if (vote.group(2).equals("1")) {
						mSchedule.add(Long.valueOf(vote.group(1)));
					} else {
						mSchedule.remove(Long.valueOf(vote.group(1)));
					}
				}
			}
			reply(exchange, 200, "application/xml", "<success>true</success>");
		} else {
			reply(exchange, 404, "application/xml", "<errors><error>Not found</error></errors>");
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		new DoStuffServer(PORT).start();
		System.out.println("DoStuff API at http://127.0.0.1:" + PORT + "/ for " + USERNAME);
	}
}
