/*
 * Stand-in for the event's content server (the CloudDirectory setting): serves the static files of a folder over
 * HTTP on 127.0.0.1. The build puts them in target/contentserver: stubs/contentserver/files, and the skin bundles
 * Skins/4507_android_{mdpi,xhdpi}.zip zipped from stubs/contentserver/skin, and the PhotoFlair store's packs
 * PhotoFlair/<type>/<id>.zip zipped from stubs/contentserver/packs.
 * Like the real server, each file comes with an ETag header (its MD5, quoted), spelt as real servers spell it.
 */
package contentserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;

public class ContentServer {

	/** The port of CloudDirectory in the sample event's settings */
	public static final int PORT = 8765;

	private final File mRoot;
	private final String mRootPath;
	private final ServerSocket mServer;
	/** While set, requests wait for it before they are answered, as on a slow network */
	private volatile CountDownLatch mHold;

	public ContentServer(File root, int port) throws IOException {
		mRoot = root;
		mRootPath = root.getCanonicalPath() + File.separator;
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
		}, "ContentServer");
		acceptor.start();
	}

	/** Requests wait until release() */
	public void hold() {
		mHold = new CountDownLatch(1);
	}

	public void release() {
		mHold.countDown();
		mHold = null;
	}

	/** Answers one request (GET or HEAD) and closes the connection */
	private void serve(Socket socket) {
		try {
			CountDownLatch hold = mHold;
			if (hold != null) {
				hold.await();
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = String.valueOf(in.readLine()).split(" ");
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				// request headers are not used
			}
			OutputStream out = socket.getOutputStream();
			File file = request.length > 1 ? new File(mRoot, new URI(request[1]).getPath()) : mRoot;
			if (file.isFile() && file.getCanonicalPath().startsWith(mRootPath)) {
				byte[] body = Files.readAllBytes(file.toPath());
				String type = URLConnection.guessContentTypeFromName(file.getName());
				String etag = String.format("\"%032x\"", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
						+ "\r\nContent-Length: " + body.length + "\r\nETag: " + etag + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				if (!"HEAD".equals(request[0])) {
					out.write(body);
				}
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

	public void stop() {
		try {
			mServer.close();
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws IOException {
		File root = new File(args.length > 0 ? args[0] : "target/contentserver");
		new ContentServer(root, PORT).start();
		System.out.println("Serving " + root + " at http://127.0.0.1:" + PORT + "/");
	}
}
