package com.nvnewvinny.adstatistics;

import android.app.Activity;

/**
 * Stand-in for the ad-statistics library: check() keeps the activity that is showing; dialog(),
 * the leave dialog of the real library, just finishes it, so Back leaves the app.
 */
public class ADCtrl {
	private static Activity activity;

	public static void check(Activity act) {
		activity = act;
	}

	public static void dialog() {
		if (activity != null) activity.finish();
	}
}
