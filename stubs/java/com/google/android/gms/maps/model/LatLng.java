/*
 * Stand-in for the Google Maps Android API (not served by any registry; a map renderer is not
 * rebuilt here). A point on the map.
 */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
