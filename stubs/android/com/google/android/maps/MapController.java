package com.google.android.maps;

// Stand-in for Google Maps v1 MapController (com.google.android.maps, not available): moves and zooms its MapView.
public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	/** The stand-in has no animation: the map jumps to point. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Sets the zoom level, kept within 1..21, and returns the level set. */
	public int setZoom(int zoomLevel) {
		map.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		map.invalidate();
		return map.zoom;
	}

	/** True when the level changed. */
	public boolean zoomIn() {
		int old = map.zoom;
		return setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = map.zoom;
		return setZoom(old - 1) != old;
	}

	/** Zooms in one level keeping the map point under pixel (x, y) at that pixel. */
	public boolean zoomInFixing(int x, int y) {
		double dx = x - map.getWidth() / 2.0, dy = y - map.getHeight() / 2.0;
		if (!zoomIn()) {
			return false;
		}
		double[] c = map.toWorld(map.center);
		setCenter(map.fromWorld(c[0] + dx, c[1] + dy));
		return true;
	}
}
