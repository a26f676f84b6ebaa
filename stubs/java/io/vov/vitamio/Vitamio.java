package io.vov.vitamio;

import android.content.Context;

/** Stand-in for the Vitamio player library: there are no native decoders to set up here. */
public class Vitamio {
	public static boolean initialize(Context context) {
		return true;
	}
}
