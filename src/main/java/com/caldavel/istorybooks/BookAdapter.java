/*
 * Loads a book's JSON page list through FileCache in the constructor, then gives the gallery one
 * image view per Page. startDownload fetches every page file that isn't fresh yet on a worker
 * thread and reports back through the caller's Handler. stopDownload sets a volatile flag, which
 * that thread checks between files. getView only reads from the cache, so a page's image appears
 * once its file has been downloaded.
 */
package com.caldavel.istorybooks;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The pages of the book at bookUrl, a JSON array of pages (see README.md), for the gallery. The
 * constructor loads the book; one that can't be loaded has no pages.
 */
public class BookAdapter extends BaseAdapter {
	private static final String TAG = "BookAdapter";
	private static final String CATEGORY = "book";
	/**
	 * Cached files older than this are downloaded again, except those of books in the library.
	 */
	public static final long REFRESH_MILLIS = 24 * 60 * 60 * 1000L;
	private final Context context;
	private final boolean portrait;
	private final long refreshMillis;
	private final FileCache cache;
	private final List<Page> pages = new ArrayList<Page>();
	private volatile boolean stopped = false;

	public BookAdapter(Context context, String bookUrl, boolean isLibrary, boolean portrait) {
		this.context = context;
		this.portrait = portrait;
		// -1 makes FileCache.isFresh keep a library book's files for good; other books' files go
		// stale after a day.
		this.refreshMillis = isLibrary ? -1 : REFRESH_MILLIS;
		this.cache = new FileCache(context);
		try {
			File book = cache.getFile(bookUrl, CATEGORY, refreshMillis);
			Scanner scanner = new Scanner(book, "UTF-8");
			// The "\\A" delimiter makes next() return the whole file at once. An empty file gives
			// "", which makes JSONArray throw and lands in the catch.
			JSONArray json = new JSONArray(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
			scanner.close();
			URL base = new URL(bookUrl);
			for (int i = 0; i < json.length(); i++) {
				pages.add(new Page(base, json.getJSONObject(i)));
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, "FAILED TO LOAD BOOK " + bookUrl, e);
			// A Page with a malformed URL throws after earlier pages were already added, so the
			// list is cleared and the book is left empty rather than partly loaded.
			pages.clear();
		}
	}

	public FileCache getCache() {
		return cache;
	}

	/**
	 * Lists, in page order, every image, audio, karaoke and lyrics URL whose cached copy is
	 * missing or stale under this book's refresh rule.
	 */
	private List<String> getMissingUrls() {
		List<String> urls = new ArrayList<String>();
		for (Page page : pages) {
			for (String url : page.getUrls()) {
				if (!cache.isFresh(url, CATEGORY, refreshMillis)) {
					urls.add(url);
				}
			}
		}
		return urls;
	}

	public int getDownloadCount() {
		return getMissingUrls().size();
	}

	/**
	 * Downloads the missing files in page order on a new thread. complete is sent once the first
	 * count of them are there, and the rest follow; failed when one fails; cancel when
	 * stopDownload comes before complete.
	 */
	public void startDownload(final Handler handler, final int complete, final int cancel, final int failed, final int count) {
		final List<String> urls = getMissingUrls();
		// Example: count 2 with 10 missing files sends complete after the second file. When
		// nothing is missing, first is 0, done never equals it, and no message is sent at all.
		final int first = Math.min(count, urls.size());
		// Reset before the thread starts, so that a stop left over from an earlier download
		// doesn't end this one at once.
		stopped = false;
		new Thread() {
			@Override
			public void run() {
				int done = 0;
				try {
					for (String url : urls) {
						// The flag is only checked between files, so a file already in progress
						// still finishes.
						if (stopped) {
							break;
						}
						cache.getFile(url, CATEGORY, refreshMillis);
						if (++done == first) {
							handler.sendEmptyMessage(complete);
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "FAILED TO DOWNLOAD", e);
					handler.sendEmptyMessage(failed);
					// Returning here keeps a failure from also sending cancel.
					return;
				}
				if (done < first) {
					handler.sendEmptyMessage(cancel);
				}
			}
		}.start();
	}

	public void stopDownload() {
		stopped = true;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object getItem(int position) {
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The page's image, or an empty view while it is still downloading.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			if (portrait) {
				view = (ImageView) LayoutInflater.from(context).inflate(R.layout.book_portrait_item, parent, false);
			} else {
				view = new ImageView(context);
				view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		// Clears a recycled view first, so it never keeps showing another page's image while this
		// page's file is missing.
		view.setImageDrawable(null);
		try {
			// Reads only the cache. For a page that isn't downloaded yet this throws
			// FileNotFoundException, an IOException, and the view stays empty.
			InputStream in = cache.get(pages.get(position).getImageUrl());
			try {
				view.setImageBitmap(BitmapFactory.decodeStream(in, null, Util.getBitmapOptions(context)));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.i(TAG, "page " + position + " is not downloaded yet");
		}
		return view;
	}
}
