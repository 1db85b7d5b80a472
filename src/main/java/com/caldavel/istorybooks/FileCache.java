/*
 * Stores each downloaded URL as root/category/name, where the name is a UUID derived from the
 * URL's bytes, so one URL always maps to one file in each category. getFile downloads when isFresh
 * finds the copy missing or too old, and get finds a copy in whichever category holds it.
 */
package com.caldavel.istorybooks;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Downloaded files in the app's own storage, one folder a category, one file a URL.
 */
public class FileCache {
	private static final int TIMEOUT_MILLIS = 30000;
	private final File root;

	public FileCache(Context context) {
		root = new File(context.getFilesDir(), "cache");
	}

	/**
	 * The cached file of url, in whichever category it was downloaded.
	 */
	public FileInputStream get(String url) throws IOException {
		// listFiles returns null while the cache folder hasn't been created yet, which falls
		// through to the not-cached error.
		File[] categories = root.listFiles();
		if (categories != null) {
			for (File category : categories) {
				File file = new File(category, name(url));
				// Categories are scanned in listFiles order, and the first match wins.
				if (file.isFile()) {
					return new FileInputStream(file);
				}
			}
		}
		throw new FileNotFoundException("not cached: " + url);
	}

	/**
	 * The cached file of url, downloaded first when it is missing or older than refreshMillis.
	 */
	public File getFile(String url, String category, long refreshMillis) throws IOException {
		File file = file(url, category);
		if (!isFresh(file, refreshMillis)) {
			download(url, file);
		}
		return file;
	}

	public boolean isFresh(String url, String category, long refreshMillis) {
		return isFresh(file(url, category), refreshMillis);
	}

	/**
	 * A negative refreshMillis keeps a cached file for good.
	 */
	private static boolean isFresh(File file, long refreshMillis) {
		// Example: with refreshMillis 1000, a file modified 2000 ms ago is stale, since 2000 <
		// 1000 is false.
		return file.isFile() && (refreshMillis < 0 || System.currentTimeMillis() - file.lastModified() < refreshMillis);
	}

	private File file(String url, String category) {
		return new File(new File(root, category), name(url));
	}

	private static String name(String url) {
		// nameUUIDFromBytes hashes the bytes with MD5 into a fixed-format name, so any URL,
		// whatever characters it holds, becomes a stable file name without slashes.
		return UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/**
	 * Writes to a temporary file first, so that a broken download never counts as cached.
	 */
	private static void download(String url, File file) throws IOException {
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part");
		URLConnection connection = new URL(url).openConnection();
		// The connect, and each read, give up with an exception after 30 seconds.
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		InputStream in = connection.getInputStream();
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Only the rename puts the file where isFresh and get look; if the rename fails, the call
		// throws.
		if (!part.renameTo(file)) {
			throw new IOException("cannot write " + file);
		}
		// Stamps the current time, so the refresh age is counted from the end of this download.
		file.setLastModified(System.currentTimeMillis());
	}
}
