/*
 * Stand-in for the app's feed server, which can't be had here: a small JDK HTTP server on
 * 127.0.0.1 that serves the feeds and thumbnails of a catalogue folder (stubs/catalogue).
 * "{base}" in a feed becomes the server's own address, whatever port it got. A paged feed
 * (archive_N.xml, event_N.xml) past its last page is an empty Items list.
 */
package tv.valnozo.feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class FeedServer {
	private final HttpServer mServer;
	private final File mCatalogue;

	public FeedServer(File catalogue) throws IOException {
		mCatalogue = catalogue;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::serve);
		mServer.setExecutor(Executors.newFixedThreadPool(4));
		mServer.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		File file = new File(mCatalogue, path);
		int status = 200;
		byte[] body;

		if (!path.contains("..") && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			if (path.endsWith(".xml"))
				body = new String(body, StandardCharsets.UTF_8).replace("{base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
		} else if (path.matches("(archive|event)_\\d+\\.xml")) {
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Items></Items>".getBytes(StandardCharsets.UTF_8);
		} else {
			status = 404;
			body = "Not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
