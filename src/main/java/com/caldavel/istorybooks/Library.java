/*
 * Keeps the set of library book URLs under one string-set key, in preferences obtained through
 * Util.getPreferences under the name "Library". isLibrary reads the set, and the two mutators
 * write it back in full.
 */
package com.caldavel.istorybooks;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's library: the URLs of the books added to it, kept in the app's preferences.
 */
public class Library {
	private static final String TAG = "Library";
	private static final String BOOKS_KEY = "books";
	private final SharedPreferences prefs;

	private Library(Context context) {
		prefs = Util.getPreferences(context, TAG);
	}

	/**
	 * Android keeps one preferences object per name, so every instance shares the same library.
	 */
	public static Library getInstance(Context context) {
		return new Library(context);
	}

	public boolean isLibrary(String bookUrl) {
		return prefs.getStringSet(BOOKS_KEY, new HashSet<String>()).contains(bookUrl);
	}

	public void addBookToLibary(String bookUrl) {
		// The set that getStringSet returns must not be changed in place, so it is copied, edited
		// and stored as a new set.
		Set<String> books = new HashSet<String>(prefs.getStringSet(BOOKS_KEY, new HashSet<String>()));
		books.add(bookUrl);
		// commit writes synchronously, so isLibrary sees the change as soon as this returns.
		prefs.edit().putStringSet(BOOKS_KEY, books).commit();
	}

	public void removeBookFromLibrary(String bookUrl) {
		Set<String> books = new HashSet<String>(prefs.getStringSet(BOOKS_KEY, new HashSet<String>()));
		books.remove(bookUrl);
		prefs.edit().putStringSet(BOOKS_KEY, books).commit();
	}
}
