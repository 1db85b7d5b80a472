/*
 * Posts itself on a handler for the main looper. Each delayedHide first removes any pending post,
 * so calls at 0 ms and 2000 ms hide the bar once, at 5000 ms.
 */
package com.caldavel.istorybooks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Hides the navigation bar a few seconds after the last call to delayedHide.
 */
public class NavigationHider implements Runnable {
	private static final int HIDE_DELAY = 3000;
	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public NavigationHider(Activity activity) {
		this.activity = activity;
	}

	public void delayedHide() {
		handler.removeCallbacks(this);
		handler.postDelayed(this, HIDE_DELAY);
	}

	@Override
	public void run() {
		// Replaces all system UI flags with HIDE_NAVIGATION alone.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
