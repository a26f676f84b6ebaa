package com.google.ads;

/** Stand-in for the ad service's AdSize: only the banner size the app asks for. */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
