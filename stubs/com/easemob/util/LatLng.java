/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.util): a position.
 */
package com.easemob.util;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
