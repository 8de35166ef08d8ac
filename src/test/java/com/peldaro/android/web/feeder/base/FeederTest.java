/*
 * Tests the XMLFeeder and ImageFeeder, and WebImageView, against a local HTTP server started fresh
 * for each test. setUp encodes a 4x3 PNG and serves a good XML feed, a truncated one, images under
 * /img/ and a 404 for every other path; tearDown stops the server. The tests that pass a Recorder
 * listener return at once, then use waitFor to run the main looper until the feeder's callbacks
 * arrive. Between them the tests check that the tag comes back, that callbacks arrive on the main
 * thread, that bad responses go to onFailed or give null, and that the image cache fetches a given
 * URL only once.
 */
package com.peldaro.android.web.feeder.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.peldaro.android.ui.common.WebImageView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class FeederTest {
	/**
	 * There is no whitespace between elements, so Item's child nodes are exactly Name then Thumb,
	 * which the test reads as indexes 0 and 1.
	 */
	private static final String XML = "<?xml version=\"1.0\"?><Items><Item><Name>One</Name><Thumb>t.png</Thumb></Item></Items>";
	private HttpServer server;
	/**
	 * The server's handler thread increments this while the test thread reads it. JUnit makes a
	 * new instance for each test, so the count starts at 0 in every test.
	 */
	private final AtomicInteger imageHits = new AtomicInteger();
	private byte[] png;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 4x3 size is what imageCacheFetchesOnce expects back when it asks for the image at
		// its own size (-1, -1).
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		png = out.toByteArray();
		// Port 0 lets the system choose a free port, and url() reads it back from getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			int code = 200;
			if (path.equals("/items.xml"))
				body = XML.getBytes("UTF-8");
			else if (path.equals("/broken.xml"))
				body = "<Items><Item>".getBytes("UTF-8");
			else if (path.startsWith("/img/")) {
				imageHits.incrementAndGet();
				body = png;
			} else {
				code = 404;
				body = "missing".getBytes("UTF-8");
			}
			// The body's exact length is sent as the Content-Length, so the client reads exactly
			// these bytes before the stream is closed.
			ex.sendResponseHeaders(code, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private URL url(String path) throws Exception {
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	/**
	 * Polls up to 500 times with a 20 ms sleep, about ten seconds. Each turn idles the main looper
	 * so that callbacks posted there can run. The condition is checked once more for the assert,
	 * so a timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	// Records each callback and whether it ran on the main thread.
	private static class Recorder implements HttpFeederListener {
		final List<HttpQueueItem> ok = new ArrayList<>(), failed = new ArrayList<>();
		/**
		 * Uses |= so it stays true once any callback has run off the main thread, even if later
		 * ones run on it.
		 */
		boolean offMain;

		public void onSuccess(HttpQueueItem item) {
			offMain |= Looper.myLooper() != Looper.getMainLooper();
			ok.add(item);
		}

		public void onFailed(HttpQueueItem item) {
			offMain |= Looper.myLooper() != Looper.getMainLooper();
			failed.add(item);
		}
	}

	@Test
	public void listenerGetsDocumentOnMainThreadWithTag() throws Exception {
		Recorder rec = new Recorder();
		// With a listener the call returns null, and the Document comes through onSuccess. The tag
		// 3 passed here must come back unchanged as item.tag.
		assertNull(XMLFeeder.FEEDER.getResponseForGetMethod(ctx, url("/items.xml"), rec, 3, false));
		waitFor(() -> rec.ok.size() == 1);
		assertFalse(rec.offMain);
		assertTrue(rec.failed.isEmpty());
		HttpQueueItem item = rec.ok.get(0);
		assertEquals(3, item.tag);
		Document doc = (Document) item.result;
		assertEquals("Items", doc.getFirstChild().getNodeName());
		Node first = doc.getElementsByTagName("Item").item(0);
		assertEquals("One", XMLFeeder.getNodeValue(first.getChildNodes(), 0));
		assertEquals("t.png", XMLFeeder.getNodeValue(first.getChildNodes(), 1));
	}

	@Test
	public void notFoundAndBrokenXmlReachOnFailed() throws Exception {
		Recorder rec = new Recorder();
		// The 404 and the truncated XML both end in onFailed. They run concurrently, so their
		// order is not fixed and the tags are checked as a set.
		XMLFeeder.FEEDER.getResponseForGetMethod(ctx, url("/nothing.xml"), rec, "a", false);
		XMLFeeder.FEEDER.getResponseForGetMethod(ctx, url("/broken.xml"), rec, "b", false);
		waitFor(() -> rec.failed.size() == 2);
		assertTrue(rec.ok.isEmpty());
		assertFalse(rec.offMain);
		List<Object> tags = new ArrayList<>();
		for (HttpQueueItem item : rec.failed)
			tags.add(item.tag);
		assertTrue(tags.contains("a") && tags.contains("b"));
	}

	@Test
	public void withoutListenerReturnsDocumentOrNull() throws Exception {
		// With a null listener the call blocks and returns the Document. Both the 404 and the
		// broken XML give null rather than throwing.
		Document doc = XMLFeeder.FEEDER.getResponseForGetMethod(ctx, url("/items.xml"), null, null, false);
		assertEquals("Items", doc.getFirstChild().getNodeName());
		assertNull(XMLFeeder.FEEDER.getResponseForGetMethod(ctx, url("/nothing.xml"), null, null, false));
		assertNull(XMLFeeder.FEEDER.getResponseForGetMethod(ctx, url("/broken.xml"), null, null, false));
	}

	@Test
	public void imageCacheFetchesOnce() throws Exception {
		// The nanoTime suffix makes the URL new, so no cached copy can answer it and the first
		// call must reach the server.
		String u = url("/img/cache-" + System.nanoTime() + ".png").toString();
		Bitmap a = ImageFeeder.FEEDER.getImage(ctx, u, -1, -1, true, null, null);
		// The second call asks for 8x6 but must not fetch again. Given one hit, it has to be
		// served by scaling the cached 4x3 image.
		Bitmap b = ImageFeeder.FEEDER.getImage(ctx, u, 8, 6, true, null, null);
		assertEquals(1, imageHits.get());
		assertEquals(4, a.getWidth());
		assertEquals(3, a.getHeight());
		assertEquals(8, b.getWidth());
		assertEquals(6, b.getHeight());
		try {
			// Unlike the XML feeder, which returns null, a 404 for an image must throw.
			ImageFeeder.FEEDER.getImage(ctx, url("/missing.png").toString(), -1, -1, true, null, null);
			fail("404 must throw");
		} catch (Exception expected) {
		}
	}

	@Test
	public void webImageViewShowsLoadedImage() throws Exception {
		// Child 0 is the image and child 1 the spinner. The spinner shows as soon as the path is
		// set and is GONE once the image has a drawable.
		WebImageView view = new WebImageView(ctx, null);
		view.setWebImagePath(url("/img/view-" + System.nanoTime() + ".png").toString());
		ImageView image = (ImageView) view.getChildAt(0);
		View spinner = view.getChildAt(1);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> image.getDrawable() != null);
		assertEquals(View.GONE, spinner.getVisibility());
	}
}
