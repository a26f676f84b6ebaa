package com.google.ads;

/** Stand-in for the ad service's AdRequest: a request carries nothing here. */
public class AdRequest {
	public enum ErrorCode {
	}
}
