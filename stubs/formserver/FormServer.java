/*
 * Stand-in for the online form that takes the scavenger hunt scores (the ScavGDocURL setting, a spreadsheet form's
 * formResponse address): accepts form posts (application/x-www-form-urlencoded, with a Content-Length or chunked)
 * at /formResponse over HTTP on 127.0.0.1 and keeps each response, its fields in the order they came.
 */
package formserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormServer {

	/** The port of ScavGDocURL in the sample event's settings */
	public static final int PORT = 8771;

	private final ServerSocket mServer;
	private final List<Map<String, String>> mResponses = new ArrayList<Map<String, String>>();
	private boolean mEcho;

	public FormServer(int port) throws IOException {
		mServer = new ServerSocket();
		mServer.setReuseAddress(true);
		mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
	}

	public void start() {
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mServer.isClosed()) {
					try {
						final Socket socket = mServer.accept();
						Thread worker = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						});
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "FormServer");
		acceptor.start();
	}

	/** The form responses received so far, oldest first */
	public List<Map<String, String>> responses() {
		synchronized (mResponses) {
			return new ArrayList<Map<String, String>>(mResponses);
		}
	}

	/** Answers one request and closes the connection: a POST to /formResponse is kept, anything else is not found */
	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String[] request = readLine(in).split(" ");
			int length = 0;
			boolean chunked = false;
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				String name = line.substring(0, Math.max(line.indexOf(':'), 0)).trim();
				String value = line.substring(line.indexOf(':') + 1).trim();
				if (name.equalsIgnoreCase("Content-Length")) {
					length = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("Transfer-Encoding")) {
					chunked = value.equalsIgnoreCase("chunked");
				}
			}
			OutputStream out = socket.getOutputStream();
			if (request.length > 1 && "POST".equals(request[0]) && "/formResponse".equals(new URI(request[1]).getPath())) {
				Map<String, String> response = parseForm(new String(chunked ? readChunked(in) : readFully(in, length), StandardCharsets.UTF_8));
				synchronized (mResponses) {
					mResponses.add(response);
				}
				if (mEcho) {
					System.out.println(response);
				}
				byte[] body = "<html><body>Your response has been recorded.</body></html>".getBytes(StandardCharsets.UTF_8);
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
			} else {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			out.flush();
		} catch (Exception e) {
			// the client went away or sent no valid request
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return fields;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		for (int read = 0, n; read < length; read += n) {
			n = in.read(bytes, read, length - read);
			if (n < 0) {
				throw new IOException("body cut short");
			}
		}
		return bytes;
	}

	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
				size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
			body.write(readFully(in, size));
			readLine(in);
		}
		return body.toByteArray();
	}

	public void stop() {
		try {
			mServer.close();
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws IOException {
		FormServer server = new FormServer(PORT);
		server.mEcho = true;
		server.start();
		System.out.println("Taking form responses at http://127.0.0.1:" + PORT + "/formResponse");
	}
}
