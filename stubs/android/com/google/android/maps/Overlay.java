package com.google.android.maps;

import android.graphics.Canvas;

// Stand-in for Google Maps v1 Overlay (com.google.android.maps, not available): something drawn on top of a MapView.
public abstract class Overlay {
	/** Draws nothing; subclasses draw their marks here. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Draws through draw(canvas, mapView, shadow); true asks for another frame at once. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}
