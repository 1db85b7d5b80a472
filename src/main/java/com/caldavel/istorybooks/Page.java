/*
 * Built from one JSON object of a book. Each file field is resolved against the book's URL into an
 * absolute string, or becomes null when the field is missing or empty. getUrls collects the
 * non-null URLs, which BookAdapter checks and downloads.
 */
package com.caldavel.istorybooks;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a book: its image, narration, karaoke track and lyrics, with URLs relative to the
 * book's own, and its text.
 */
public class Page {
	private final String imageUrl;
	private final String audioUrl;
	private final String karaokeUrl;
	private final String lyricsUrl;
	private final int lyricsOffset;
	private final String text;

	public Page(URL bookUrl, JSONObject json) throws MalformedURLException {
		imageUrl = resolve(bookUrl, json.optString("image"));
		audioUrl = resolve(bookUrl, json.optString("audio"));
		karaokeUrl = resolve(bookUrl, json.optString("karaoke"));
		lyricsUrl = resolve(bookUrl, json.optString("lyrics"));
		// optInt gives 0 when lyricsOffset is absent, so the lyrics then show at their written
		// times.
		lyricsOffset = json.optInt("lyricsOffset");
		text = json.optString("text");
	}

	private static String resolve(URL bookUrl, String url) throws MalformedURLException {
		// optString returns "" for a missing key, which becomes null here. new URL(base, url)
		// follows the usual relative-URL rules: a relative path resolves in the book's folder, a
		// path starting with "/" replaces the whole path, and a full URL is kept as it is.
		return url.length() == 0 ? null : new URL(bookUrl, url).toString();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getKaraokeUrl() {
		return karaokeUrl;
	}

	public String getLyricsUrl() {
		return lyricsUrl;
	}

	public int getLyricsOffset() {
		return lyricsOffset;
	}

	public String getText() {
		return text;
	}

	/**
	 * The page's files in the order they are downloaded: image, audio, karaoke, lyrics.
	 */
	public List<String> getUrls() {
		List<String> urls = new ArrayList<String>();
		for (String url : new String[] {imageUrl, audioUrl, karaokeUrl, lyricsUrl}) {
			if (url != null) {
				urls.add(url);
			}
		}
		return urls;
	}
}
