package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

// Stand-in for Google Maps v1 MyLocationOverlay (com.google.android.maps, not available): follows the device position
// from the Android LocationManager (every enabled provider) and draws it as a dot.
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private Location lastFix;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Listens to every enabled provider, starting from the newest last known fix; false when none is enabled. */
	public synchronized boolean enableMyLocation() {
		enabled = false;
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (lastFix == null || last.getTime() > lastFix.getTime())) {
				lastFix = last;
			}
			locationManager.requestLocationUpdates(provider, 0, 0, this);
			enabled = true;
		}
		return enabled;
	}

	public synchronized void disableMyLocation() {
		locationManager.removeUpdates(this);
		enabled = false;
	}

	public synchronized void onLocationChanged(Location location) {
		lastFix = location;
		mapView.postInvalidate();
	}

	/** Draws the device position through drawMyLocation while enabled and a fix is known. */
	@Override
	public synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (enabled && lastFix != null && !shadow) {
			drawMyLocation(canvas, mapView, lastFix, new GeoPoint((int) (lastFix.getLatitude() * 1E6),
					(int) (lastFix.getLongitude() * 1E6)), when);
		}
		return false;
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point p = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		// Draws a fixed 8-pixel blue disc, where the Maps v1 overlay also draws a circle for the
		// fix's accuracy.
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
