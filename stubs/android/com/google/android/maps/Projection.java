package com.google.android.maps;

import android.graphics.Point;

// Stand-in for Google Maps v1 Projection (com.google.android.maps, not available): map position to screen pixels.
public interface Projection {
	/** Pixel position of in on the map view, written to out, or to a new Point when out is null. */
	Point toPixels(GeoPoint in, Point out);
}
