package com.google.android.maps;

import android.app.Activity;

// Stand-in for Google Maps v1 MapActivity (com.google.android.maps, not available): the Activity that hosts a MapView.
public abstract class MapActivity extends Activity {
	/** Whether the activity shows route information; Maps v1 requires subclasses to answer. */
	protected abstract boolean isRouteDisplayed();
}
