/*
 * Shared host setup for the app's tests and AppStart. The first call to setUpHost copies
 * stubs/catalogue into a temporary directory and starts FeedServer on it, and records both in
 * system properties. Because the property marks the server as started, later calls in the same JVM
 * skip the copy and reuse the same server and catalogue. Every call re-reads catalogue from its
 * property and sets the media info that Robolectric's player reports. waitFor and texts are the
 * polling and view-reading helpers the tests use.
 */
package tv.valnozo.app.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowMediaPlayer;

import tv.valnozo.feedserver.FeedServer;

/**
 * The host's part for the app's tests and its start: the feed server on a copy of the catalogue,
 * the media that the player may play, and waiting on the main looper.
 */
public class AppTestSupport {
	/**
	 * Tests rename and write files here, and the server serves them straight away.
	 */
	public static File catalogue;

	/** Starts the feed server once per JVM and points valnozo.server at it. */
	public static void setUpHost() throws IOException {
		if (System.getProperty("valnozo.server") == null) {
			catalogue = Files.createTempDirectory("catalogue").toFile();
			Path source = new File("stubs/catalogue").toPath();
			try (Stream<Path> files = Files.walk(source)) {
				// walk yields each directory before its contents, and copying a directory creates
				// it empty, so every subdirectory exists before its files are copied into it.
				for (Path path : (Iterable<Path>) files::iterator)
					Files.copy(path, catalogue.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
			System.setProperty("valnozo.catalogue", catalogue.getPath());
			System.setProperty("valnozo.server", new FeedServer(catalogue).getBaseUrl());
		}
		// Set on every call from the property, so this field points at the shared copy even when
		// the copy was made by an earlier call.
		catalogue = new File(System.getProperty("valnozo.catalogue"));
		// The device's part: every stream plays for a minute.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * Polls up to 500 times with a 20 ms sleep. It idles once more after the loop, so work posted
	 * by the last turn runs before the final check.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	/** The texts of the visible text views under root, in order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		// A view that is GONE or INVISIBLE hides its whole subtree, and the rest is walked
		// depth-first in child order.
		if (root.getVisibility() != View.VISIBLE)
			return texts;
		if (root instanceof TextView)
			texts.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return texts;
	}
}
