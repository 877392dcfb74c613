/*
 * Finds a device location by polling the last known fix every 500 ms and reporting it once through
 * a LocationResult callback. init registers both location listeners and the GPS status listener,
 * then schedules the showTime runnable on the handler. Each tick replaces bestLocation with the
 * result of getLocation and asks needToStop whether to finish. The status listener keeps sat_count
 * current, and needToStop uses it to wait for enough satellites while GPS is on. On finishing, all
 * listeners are removed and gotLocation is called once, with null if about 60 seconds pass without
 * any location.
 */
package com.action;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Iterator;

public class myLocation {

	public Context context;
	
	LocationResult locationResult;

	private Location bestLocation = null;

	private LocationManager myLocationManager;

	private final Handler handler = new Handler();

	private boolean gps_enabled = false;

	private int counts = 0;

	private int sat_count = 0;

	private final static int min_gps_sat_count = 5;

	private final static int iteration_timeout_step = 500;//msec
	
	//function to initialize location providers and start getting location info
	public void init(Context ctx, LocationResult result) {
		context = ctx;
		locationResult = result;
		myLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gps_enabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// Resetting these lets one instance be started again; sat_count is instead reset when a
		// run stops.
		bestLocation = null;
		counts = 0;
		// starting the updates
		myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
		myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
		myLocationManager.addGpsStatusListener(gpsStatusListener);
		// The first tick comes after 500 ms, and the handler runs it on the thread that created
		// this object, so that thread needs a Looper.
		handler.postDelayed(showTime, iteration_timeout_step);
	}

	//function to return best location
	public static Location getLocation(Context context) {
		// Returns the last known fix of the best enabled provider for fine accuracy, or null; any
		// exception is printed and also yields null.
		Location currentLocation = null;

		try {

			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);

			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);

			String strLocationProvider = lm.getBestProvider(criteria, true); // only enabled=true

			currentLocation = lm.getLastKnownLocation(strLocationProvider); // Location
			if (currentLocation == null) {
				currentLocation = null;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return currentLocation;
	}

	/**
	 * With GPS off it stops on the first location. With GPS on it always waits through tick 4
	 * (about 2 s), then stops once at least 5 satellites are reported. With 3 or 4 satellites it
	 * stops only from tick 40 (about 20 s), and with fewer it keeps going until the 120-tick limit
	 * in showTime.
	 */
	private Boolean needToStop() {

		if (!gps_enabled) {
			return true;
		} else {
			if (counts <= 4) return false;
			if (sat_count < min_gps_sat_count) {
				if (counts>=40 && sat_count>=3) return true; else return false;
			}
		}
		return true;
	}

	//abstract class to get results
	public static abstract class LocationResult {
		/**
		 * Implemented by callers to receive the result; location is null when the run hit the tick
		 * limit without a fix.
		 */
		public abstract void gotLocation(Location location);
	}

	//timer to execute every 500 milliseconds
	private final Runnable showTime = new Runnable() {
		@Override
		public void run() {

			boolean stop = false;

			counts++;

			// Tick 121 is about 60 s at 500 ms per tick; it forces a stop even with no location,
			// so the callback then gets null.
			if (counts>120) stop = true;

			Location location = getLocation(context);
			// Only the latest poll is kept, so an earlier location is replaced even by null.
			bestLocation = location;

			if (bestLocation != null || stop) {

				if (stop || needToStop()) {
					//HERE STOP AND SHOW LOCATION...
					myLocationManager.removeUpdates(gpsLocationListener);
					myLocationManager.removeUpdates(networkLocationListener);
					myLocationManager.removeGpsStatusListener(gpsStatusListener);
					// Reset so a later init does not start with a stale satellite count.
					sat_count=0;
					
					locationResult.gotLocation(bestLocation);
				} else {
					// Reposting this same runnable continues polling; nothing else schedules it
					// after init.
					handler.postDelayed(this, iteration_timeout_step);
				}
			} else {
				handler.postDelayed(this, iteration_timeout_step);
			}
		}
	};

	// method to check GPS status
	public final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {

			try {
				switch (event) {

				case GpsStatus.GPS_EVENT_FIRST_FIX:
					break;

				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					GpsStatus status = myLocationManager.getGpsStatus(null);
					Iterable<GpsSatellite> satellites = status.getSatellites();

					// Counts every satellite in the reported status, whether or not it is used in
					// the fix.
					sat_count=0;
					Iterator<GpsSatellite> satI = satellites.iterator();
					while (satI.hasNext()) {
						GpsSatellite gpsS = satI.next();
						sat_count++;
					}
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Treating a failure as 6 satellites, above the minimum of 5, lets needToStop
				// finish from tick 5 on.
				sat_count = 6;
			}
		}};

	/**
	 * Both listeners ignore their callbacks; they are registered in init and removed when showTime
	 * stops.
	 */
	public final LocationListener gpsLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	public final LocationListener networkLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

}
