package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Google Maps v1 MapView (com.google.android.maps, not available): no tiles, a solid background
// (darker in satellite mode) with the overlays drawn on it, placed by Web Mercator around the center at the zoom level.
public class MapView extends View {
	static final int MIN_ZOOM = 1, MAX_ZOOM = 21;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = MIN_ZOOM;
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/** The stand-in draws no zoom buttons; zooming goes through the controller. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				double[] p = toWorld(in), c = toWorld(center);
				out.x = (int) Math.round(p[0] - c[0] + getWidth() / 2.0);
				out.y = (int) Math.round(p[1] - c[1] + getHeight() / 2.0);
				return out;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(52, 78, 46) : Color.rgb(232, 228, 216));
		long when = getDrawingTime();
		// Each overlay is drawn once, with shadow false, and draw's result is ignored; Maps v1
		// also draws a shadow pass first.
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false, when);
		}
	}

	/** World pixel position of p at the current zoom (256-pixel tiles). */
	double[] toWorld(GeoPoint p) {
		double size = 256.0 * (1 << zoom);
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return new double[] { (p.getLongitudeE6() / 1E6 / 360.0 + 0.5) * size,
				(0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * size };
	}

	GeoPoint fromWorld(double x, double y) {
		double size = 256.0 * (1 << zoom);
		double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / size) * 2 * Math.PI)) - Math.PI / 2);
		return new GeoPoint((int) (lat * 1E6), (int) ((x / size - 0.5) * 360.0 * 1E6));
	}
}
