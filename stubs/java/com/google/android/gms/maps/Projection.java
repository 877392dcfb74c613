/*
 * Stand-in for the Google Maps Android API (not served by any registry; a map renderer is not
 * rebuilt here). The visible region, computed from the camera and the map view's size on a Web Mercator map of
 * 256 dp tiles.
 */
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public VisibleRegion getVisibleRegion() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int widthPx = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int heightPx = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        double worldDp = 256 * Math.pow(2, camera.zoom);
        double halfWidth = widthPx / metrics.density / 2 / worldDp;
        double halfHeight = heightPx / metrics.density / 2 / worldDp;
        // x and y as fractions of the world's width, y growing southwards.
        double x = (camera.target.longitude + 180) / 360;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        LatLng southwest = new LatLng(latitude(y + halfHeight), (x - halfWidth) * 360 - 180);
        LatLng northeast = new LatLng(latitude(y - halfHeight), (x + halfWidth) * 360 - 180);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
