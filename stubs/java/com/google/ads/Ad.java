package com.google.ads;

/** Stand-in for the ad service's Ad: whatever an AdListener is told about. */
public interface Ad {
}
