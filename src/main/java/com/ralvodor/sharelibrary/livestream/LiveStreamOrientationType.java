package com.ralvodor.sharelibrary.livestream;

/**
 * Screen orientation a live stream is made in.
 */
public enum LiveStreamOrientationType {
    portrait,
    landscape
}
