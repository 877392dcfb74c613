package com.action;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The GPS of a device for the app's target SDK (22), where the GpsStatus calls still work;
 * Robolectric refuses them above SDK 30. showSky tells the listeners of the satellites in view.
 */
@Implements(LocationManager.class)
public class LegacyGps extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> listeners = new HashSet<GpsStatus.Listener>();
    private GnssStatus sky;

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return listeners.add(listener);
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(sky, 0);
    }

    void showSky(GnssStatus sky) {
        this.sky = sky;
        for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(listeners)) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
