/*
 * Tests FileCache's refresh rule, BookAdapter's choice of refresh by library membership through
 * getDownloadCount, and Page's URL resolution. All of them use local file: URLs, so no network is
 * involved.
 */
package com.caldavel.istorybooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the book's download rests on: the cache's refresh and the pages' URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class BookFilesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	private String write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return file.toURI().toString();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void theCacheDownloadsAgainOnlyWhatIsOlderThanTheRefresh() throws Exception {
		FileCache cache = new FileCache(context);
		String url = write("page.txt", "old");
		// Nothing is cached yet, so the first getFile downloads the file.
		File file = cache.getFile(url, "book", 1000);
		assertEquals("old", read(file));
		write("page.txt", "new");
		// The source now says "new", but the copy is less than a second old, so it is reused.
		assertEquals("old", read(cache.getFile(url, "book", 1000)));
		// Backdating the copy by 2000 ms makes it stale for a 1000 ms refresh.
		file.setLastModified(System.currentTimeMillis() - 2000);
		// A negative refresh keeps even the stale copy.
		assertEquals("old", read(cache.getFile(url, "book", -1)));
		assertFalse(cache.isFresh(url, "book", 1000));
		// With 1000, the stale copy is downloaded again and now holds "new".
		assertEquals("new", read(cache.getFile(url, "book", 1000)));
		// get finds the copy without being told its category.
		assertEquals('n', cache.get(url).read());
		try {
			cache.get(write("other.txt", "x"));
			fail("a file that was never downloaded is not cached");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void aBookInTheLibraryKeepsItsFilesAndOthersRefresh() throws Exception {
		String book = write("book.json", "[{'image':'0.png','audio':'0.wav'}]");
		write("0.png", "image");
		write("0.wav", "audio");
		// Building the adapter downloads book.json itself, but both of its page files are still
		// missing.
		assertEquals(2, new BookAdapter(context, book, false, false).getDownloadCount());
		FileCache cache = new FileCache(context);
		for (String name : new String[] {"0.png", "0.wav"}) {
			// Caches both page files and ages them by two days, past REFRESH_MILLIS.
			cache.getFile(book.replace("book.json", name), "book", -1).setLastModified(System.currentTimeMillis() - 2 * BookAdapter.REFRESH_MILLIS);
		}
		// As a library book, the aged files count as kept, so nothing is missing; outside the
		// library, both are stale again.
		assertEquals(0, new BookAdapter(context, book, true, false).getDownloadCount());
		assertEquals(2, new BookAdapter(context, book, false, false).getDownloadCount());
	}

	@Test
	public void pageUrlsResolveAgainstTheBook() throws Exception {
		Page page = new Page(new URL("http://books.example/halloween/book.json"), new JSONObject(
				"{'image':'pages/1.png','audio':'/audio/1.wav','lyrics':'http://cdn.example/1.lrc','lyricsOffset':250,'text':'Boo'}"));
		// A relative path resolves against the book's folder.
		assertEquals("http://books.example/halloween/pages/1.png", page.getImageUrl());
		// A path starting with "/" replaces the whole path.
		assertEquals("http://books.example/audio/1.wav", page.getAudioUrl());
		// A missing karaoke key gives null, and getUrls skips it.
		assertNull(page.getKaraokeUrl());
		assertEquals("http://cdn.example/1.lrc", page.getLyricsUrl());
		assertEquals(250, page.getLyricsOffset());
		assertEquals(Arrays.asList(page.getImageUrl(), page.getAudioUrl(), page.getLyricsUrl()), page.getUrls());
	}
}
