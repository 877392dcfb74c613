/*
 * Stand-in for the Google Maps Android API (not served by any registry; a map renderer is not
 * rebuilt here). Where the camera looks and how far it is zoomed in.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
