/*
 * Splash activity that stores itself in the shared device-info helper and shows a full-screen
 * image chosen by density and screen size. It then makes a folder on external storage and posts a
 * runnable that opens AppActivity and finishes the splash.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GameSplash extends Activity {
	private final int SPLASH_DISPLAY_LENGTH = 100;
	private final String XHDPI_SPLASH_PATH = "splash.jpg";
	private final String HDPI_SPLASH_PATH = "splash.jpg";
	private final String MDPI_SPLASH_PATH = "splash.jpg";
	private File mGameFolder;
	private final String mGameFolderPath = Environment
			.getExternalStorageDirectory() + "/CandyCrunch";
	private ImageView mSplashImage;
	private static CCAndroidInfo mGameAndroidInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before loadSplashImage, because the dpi and size queries read the context this
		// constructor stores. Without it both return 0 and the image falls through to the last
		// branch.
		mGameAndroidInfo = new CCAndroidInfo(this);
		super.onCreate(savedInstanceState);
		mSplashImage = new ImageView(this);
		setContentView(mSplashImage);
		loadSplashImage();
		createFolder();

		// Posted with zero delay, so the switch to AppActivity happens on the next pass of the
		// main looper, after onCreate has returned.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				/*
				 * Create an intent that will start the main activity.
				 */
				Intent mainIntent = new Intent(GameSplash.this,
						AppActivity.class);
				GameSplash.this.startActivity(mainIntent);

				/* Finish splash activity so user cant go back to it. */
				GameSplash.this.finish();
			}
		}, 0);
	}

	public void createFolder() {
		mGameFolder = new File(mGameFolderPath);
		if (!mGameFolder.exists()) {
			// Runs only when the path is absent, so later launches leave an existing folder
			// untouched.
			mGameFolder.mkdir();
		}
	}

	public void loadSplashImage() {
		try {
			InputStream ims = null;
			int dpi = mGameAndroidInfo.calculateDPIValue();
			double screenInches = mGameAndroidInfo.calculateScreenSizeInInches();
			// Xhigh density or above, or a rounded diagonal of 7 in or more, takes the first
			// branch. Exactly high density takes the second, and everything else, including a dpi
			// of 0, takes the last. All three constants name the same asset.
			if (dpi >= DisplayMetrics.DENSITY_XHIGH || screenInches >= 7) {
				ims = getAssets().open(XHDPI_SPLASH_PATH);
			} else if (dpi == DisplayMetrics.DENSITY_HIGH) {
				ims = getAssets().open(HDPI_SPLASH_PATH);
			} else {
				ims = getAssets().open(MDPI_SPLASH_PATH);
			}
			// create a new Image object from the input stream
			Drawable d = Drawable.createFromStream(ims, null);
			// Closed once the drawable has been decoded. FIT_XY then stretches the image to fill
			// the view whatever its aspect ratio.
			ims.close();
			mSplashImage.setImageDrawable(d);
			mSplashImage.setScaleType(ImageView.ScaleType.FIT_XY);
		} catch (IOException ex) {

		}
	}
}
