/*
 * Reports display properties from a context that the constructor stores in a static field, so a
 * CCAndroidInfo must be created before any static query reads it. Each query reads either the
 * display metrics or the configuration of that context's resources. When no context has been
 * stored, the NullPointerException is caught and the query returns 0. calculateDPIValue is the
 * exception: it returns whatever density was cached by an earlier call.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public class CCAndroidInfo {

	private static Context mContext;
	/**
	 * Holds the density from the last successful calculateDPIValue call and keeps that value when
	 * a later call finds no context.
	 */
	private static int dpiValue = 0;

	public CCAndroidInfo(Context context) {
		mContext = context;
	}

	public static int calculateDPIValue() {
		Log.d("", "dpivalue");
		try {
			DisplayMetrics metrics = mContext.getResources()
					.getDisplayMetrics();
			dpiValue = metrics.densityDpi;
		} catch (NullPointerException npe) {

		}
		Log.d("", "dpivalue" + dpiValue);
		return dpiValue;
	}

	static int calculateScreenLayout() {
		int screenlayout = 0;
		try {
			// Masks out the size bits of screenLayout and maps small, normal, large and xlarge to
			// 0, 1, 2 and 3. An undefined size matches no branch and returns 0, the same as small.
			if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
				screenlayout = 0;

			else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				screenlayout = 1;

			else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				screenlayout = 2;

			else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				screenlayout = 3;
		} catch (NullPointerException npe) {

		}
		return screenlayout;
	}

	public static double calculateScreenSizeInInches() {
		double diagonalSize = 0;
		try {
			DisplayMetrics metrics = mContext.getResources()
					.getDisplayMetrics();
			int widthPixels = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;
			float widthDpi = metrics.xdpi;
			float heightDpi = metrics.ydpi;

			// Width and height each use their own axis dpi, so 1080 px at 420 xdpi is about 2.57
			// in.
			double widthInches = widthPixels / widthDpi;
			double heightInches = heightPixels / heightDpi;

			diagonalSize = Math.sqrt(Math.pow(widthInches, 2)
					+ Math.pow(heightInches, 2));
			// For 1080x1920 at 420 dpi the diagonal is sqrt(2.571² + 4.571²) ≈ 5.25 in, which
			// rounds to 5.0 whole inches.
			diagonalSize = Math.round(diagonalSize);
		} catch (NullPointerException npe) {

		}
		return diagonalSize;
	}

	static double getScreenHeight() {
		double heightPixels = 0;
		try {
			DisplayMetrics metrics = mContext.getResources()
					.getDisplayMetrics();
			heightPixels = metrics.heightPixels;
		} catch (NullPointerException npe) {

		}
		return heightPixels;
	}

	static double getScreenWidth() {
		double widthPixels = 0;
		try {
			DisplayMetrics metrics = mContext.getResources()
					.getDisplayMetrics();
			widthPixels = metrics.widthPixels;
		} catch (NullPointerException npe) {

		}

		return widthPixels;
	}
}
