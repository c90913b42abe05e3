package de.mirorix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.WindowManager;

public final class OrientationUtils {

	/**
	 * Lets the activity follow the device orientation again after delayMillis.
	 */
	public static void resetActivityToAutoOrientation(final Activity activity, int delayMillis) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}, delayMillis);
	}

	/**
	 * Adds the display rotation to a sensor azimuth, so the heading is the one of the top of the
	 * screen; the result is in 0..359.
	 */
	public static int getRotatedDegree(Context context, float azimuth) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getRotation();
		int degree = Math.round(azimuth) + rotation * 90;
		return ((degree % 360) + 360) % 360;
	}
}
