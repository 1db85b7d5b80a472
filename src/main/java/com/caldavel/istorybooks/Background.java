/*
 * Sets the splash drawable as the image view's bitmap. fill picks CENTER_CROP, which covers the
 * view and crops the image; otherwise FIT_CENTER shows the whole image. A null view is left
 * untouched.
 */
package com.caldavel.istorybooks;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * The screens' background image, decoded at the sample size that the device's memory allows.
 */
public class Background {
	public static void set(Activity activity, ImageView view, boolean fill) {
		if (view != null) {
			view.setScaleType(fill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
			view.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.splash, Util.getBitmapOptions(activity)));
		}
	}
}
