/*
 * Steps the main looper and the shadow clock together a millisecond at a time, so tests and the
 * start move posted work and background threads forward by a set span of clock.
 */
package com.caldavel.istorybooks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part that the tests and the start share: the main looper's clock.
 */
final class Host {
	private Host() {
	}

	/**
	 * Runs the main looper for millis of its clock. Each task takes a millisecond, so that an
	 * animation that posts itself with no delay, as the gallery's fling does, still ends; the
	 * downloads, on real threads, get real time as the clock goes.
	 */
	static void run(long millis) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long i = 0; i < millis; i++) {
			if (!looper.isIdle()) {
				looper.runOneTask();
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			// One real millisecond is slept for each twenty of the clock, so real threads keep
			// pace.
			if (SystemClock.uptimeMillis() % 20 == 0) {
				Thread.sleep(1);
			}
		}
	}
}
