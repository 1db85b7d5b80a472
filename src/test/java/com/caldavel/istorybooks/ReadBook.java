/*
 * Drives the book screen on the shadow clock one millisecond per step and watches three things:
 * the toast count, the gallery's selected page and the visible caption. It prints a line stamped
 * with the clock each time one of them changes.
 */
package com.caldavel.istorybooks;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README.md), not a test: runs BookActivity in Robolectric, its host, on the book at
 * -DcontentUrl and prints what the screen shows as the book is read. It does the host's part only:
 * the intent, the looper's clock and the length of each page's audio (-DmediaMillis) for
 * Robolectric's player. Surefire runs it only when named with -Dtest=ReadBook.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadBook {
	@Test
	public void read() throws Exception {
		int mediaMillis = Integer.getInteger("mediaMillis", 2000);
		// Every source the player opens reports mediaMillis as its duration and no preparation
		// delay, so each page's audio ends after that much clock.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mediaMillis, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class)
				.putExtra("contentUrl", System.getProperty("contentUrl"));
		BookActivity activity = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
		Gallery gallery = activity.findViewById(R.id.book);
		TextView text = activity.findViewById(R.id.text);
		int page = -1;
		int toasts = 0;
		String shown = "";
		long lastPageAt = -1;
		// Each pass is one millisecond of clock. Reading stops at ten minutes, when the activity
		// finishes, or five seconds after the last page first shows; a last page reached at 42.0 s
		// ends the run at 47.0 s.
		for (long now = 0; now < 600_000 && !activity.isFinishing() && (lastPageAt < 0 || now < lastPageAt + 5000); now++) {
			Host.run(1);
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.printf("%6.1f s  toast: %s%n", now / 1000.0, ShadowToast.getTextOfLatestToast());
			}
			// The adapter is null until the book loads, and page starts at -1, so the first
			// selection gets printed.
			if (gallery.getAdapter() != null && gallery.getSelectedItemPosition() != page) {
				page = gallery.getSelectedItemPosition();
				Page item = (Page) gallery.getAdapter().getItem(page);
				System.out.printf("%6.1f s  page %d of %d: %s%n", now / 1000.0, page + 1, gallery.getCount(), item.getImageUrl());
				if (page == gallery.getCount() - 1) {
					lastPageAt = now;
				}
			}
			// Hidden text counts as empty, so hiding the caption prints a blank text line.
			String showing = text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
			if (!showing.equals(shown)) {
				shown = showing;
				System.out.printf("%6.1f s  text: %s%n", now / 1000.0, shown);
			}
		}
		System.out.println(activity.isFinishing() ? "the book closed" : "the book was read");
	}
}
