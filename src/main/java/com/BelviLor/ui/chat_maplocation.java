/*
 * Shows a map that either sends the device's position or displays a received one, depending on the
 * "action" intent extra. onCreate reads the extras, wires the zoom, send, quit and satellite
 * controls, and centers the map on the last known fix or a received "lat,lng" string. It also adds
 * a pin overlay and registers locationListener. Sending saves a map snapshot as a JPEG under an
 * external-storage folder and broadcasts its name and coordinates. updateWithNewLocation handles
 * both the first fix and later updates; onDestroy stops what onCreate started.
 */
package com.BelviLor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.BelviLor.R;
import com.BelviLor.service.RecordPlayerService;
import com.BelviLor.utils.Log;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;

public class chat_maplocation extends MapActivity  {
	protected static final String THIS_FILE = "chat_maplocation";
	MapView map_show;
	Button inBtn, outBtn,chat_maplocation_Send,chat_maplocation_quit;
	ToggleButton switchMap;
	MapController ctrlMap;
	String sendNumber = "";
	String action = "";
	String GeoLocation = "";
	/**
	 * Produces the time part of the snapshot name with only dashes between fields, so the string
	 * has no spaces or colons before it is hashed.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	String xmpp_chat_filepath = "";
	/**
	 * Time of the last ACTION_DOWN on the map, or -1 right after a double tap so that a third
	 * quick tap starts a new pair instead of zooming again.
	 */
	private long lastTouchTime = -1;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_maplocation);
		// The path ends with a slash because SaveFile builds the file path by joining the folder
		// and the name directly.
		xmpp_chat_filepath = Environment.getExternalStorageDirectory().toString() + "/voicefile/";
		// "send" shows the send button; "show" together with a GeoLocation extra centers the map
		// on that received position instead of the local fix.
		action = getIntent().getStringExtra("action");
		GeoLocation = getIntent().getStringExtra("GeoLocation");
		sendNumber = getIntent().getStringExtra("Sendernumber");
		map_show = (MapView) findViewById(R.id.myMapView);
		final List<Overlay> overlays = map_show.getOverlays();
		// Returns false, so the map still receives every touch for panning and the built-in zoom
		// controls.
		map_show.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					long thisTime = System.currentTimeMillis();
					// Example: downs at 1000 ms and 1200 ms differ by 200, under 250, so the map
					// zooms in at the second tap's pixel; a gap of 300 ms only records the new
					// time.
					if (thisTime - lastTouchTime < 250) {
						// Double tap
						map_show.getController().zoomInFixing((int) event.getX(), (int) event.getY());
						lastTouchTime = -1;
					} else {
						// Too slow
						lastTouchTime = thisTime;
					}
				}
				return false;
			}
		});
		ctrlMap = map_show.getController();
		map_show.setBuiltInZoomControls(true);
		inBtn = (Button) findViewById(R.id.in);
		outBtn = (Button) findViewById(R.id.out);
		chat_maplocation_Send = (Button) findViewById(R.id.chat_maplocation_Send);
		chat_maplocation_quit = (Button) findViewById(R.id.chat_maplocation_quit);
		
		// Outside send mode the button is removed from the layout and disabled, so only zoom and
		// quit remain.
		if(action.equalsIgnoreCase("send")){
			chat_maplocation_Send.setEnabled(true);
		}else{
			chat_maplocation_Send.setVisibility(View.GONE);
			chat_maplocation_Send.setEnabled(false);
		}

		ctrlMap.setZoom(17);
		View.OnClickListener listener = new View.OnClickListener() {

			
			public void onClick(View v) {
				Location location = null;
				switch (v.getId()) {
				case R.id.in:
					ctrlMap.zoomIn();
					break;
				case R.id.out:
					ctrlMap.zoomOut();
					break;
				case R.id.chat_maplocation_Send:
					
					// Tries the cached network fix, then GPS, then the last fix of the best
					// enabled provider matching the criteria below.
					location = getLocation(chat_maplocation.this);
					if (location == null) {
						locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						criteria.setAltitudeRequired(false);
						criteria.setBearingRequired(false);
						criteria.setCostAllowed(true);
						criteria.setPowerRequirement(Criteria.POWER_HIGH);
						criteria.setSpeedRequired(true);
						// With true, only enabled providers are considered, so this can be null
						// when every matching provider is off.
						String provider = locationManager.getBestProvider(criteria, true);
						if (provider != null) {
							location = locationManager.getLastKnownLocation(provider);
						}

					}
					if (location == null) {
						Log.e(THIS_FILE, "can not get  location");
						Toast.makeText(chat_maplocation.this, "Can not get  location,Please check you gps service", Toast.LENGTH_SHORT)
								.show();
					} else {
						double lat = location.getLatitude();
						double lng = location.getLongitude();
						long datetimel = System.currentTimeMillis();
						String time = formatter.format(new Date());
						// The time stamp plus the millisecond count makes two sends in the same
						// second still get different names.
						String Locationname = time + "-" + datetimel + ".jpg";
						// file name is the MD5 of the time stamp, falling back to the plain time stamp
						Locationname = gethashstring(Locationname);
						// gethashstring returns null only when MD5 is unavailable; the fallback
						// name then has no .jpg suffix.
						if(Locationname==null){
							Locationname = time +"-"+ datetimel;
						}
						// Laying the view out at 100 by 100 pixels fixes the size of the drawing
						// cache, so the snapshot covers only that area.
						map_show.layout(0, 0, 100, 100);
						map_show.setDrawingCacheEnabled(true);
						// createBitmap copies the cache, so the bitmap stays usable after the
						// cache is switched off on the next line.
						Bitmap bitmap = Bitmap.createBitmap(map_show.getDrawingCache());
						map_show.setDrawingCacheEnabled(false);

						// A failed or thrown save is only logged; the broadcast is still sent with
						// the same name.
						if (bitmap != null) {
							boolean saveresult = false;
							try {
								saveresult = SaveFile(bitmap, xmpp_chat_filepath, Locationname);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							com.BelviLor.utils.Log.d(THIS_FILE, "mulitchoice_location saveresult:" + saveresult + Locationname + " lat:"
									+ lat + " lng:" + lng);
							// The service receives the folder, the saved name as Thnumbname and
							// the coordinates as "lat,lng", the same format parsed in show mode.
							Intent intent =   new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");   
							intent.putExtra("cmd", RecordPlayerService.CMD_HTTP_UPLOAD_LOCATION_START);
							intent.putExtra("fileaddr", xmpp_chat_filepath); 
							intent.putExtra("Filename", "");
							intent.putExtra("geolocation", lat + "," + lng);
							intent.putExtra("Thnumbname", Locationname);
							intent.putExtra("SendMsg", "GeoLocation");
							intent.putExtra("subject", "3");
							intent.putExtra("Sendernumber", sendNumber);
							sendBroadcast(intent);
						}
						// Both this and the quit case pass back code 12 with the starting intent.
	           			Intent intent = getIntent(); 
            			setResult(12,intent);  
						finish();
					}
					break;
				case R.id.chat_maplocation_quit:
					Intent intent = getIntent(); 
					setResult(12,intent);  
					finish();
					break;
				}
			}
		};
		inBtn.setOnClickListener(listener);
		outBtn.setOnClickListener(listener);
		chat_maplocation_Send.setOnClickListener(listener);
		chat_maplocation_quit.setOnClickListener(listener);
		switchMap = (ToggleButton) findViewById(R.id.switchMap);
		switchMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			
			public void onCheckedChanged(CompoundButton cBtn, boolean isChecked) {
				ImageView imageview = (ImageView) findViewById(R.id.myLocationimage);
				// Switches between satellite and street tiles after laying the map out at a fixed
				// box.
				map_show.layout(10, 0, 150, 150);
				map_show.setDrawingCacheEnabled(true);
				map_show.setDrawingCacheEnabled(false);
				if (isChecked) {
					map_show.setSatellite(true);
				} else {
					map_show.setSatellite(false);
				}
			}

		});

		// The provider is chosen once here and used for updates; when it is null the map is not
		// centered, no overlay is added and no updates are requested.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setSpeedRequired(true);
		String provider = locationManager.getBestProvider(criteria, true);

		// Uses the same order as the send button: network fix, GPS fix, then the chosen provider's
		// last fix.
		Location location = getLocation(this);
		if (location == null) {
			if (provider != null) {
				location = locationManager.getLastKnownLocation(provider);
			}

		}
		if (provider == null) {
			Log.d(THIS_FILE, "provider is null");
		} else {
			
			// Without any fix or received position the center stays at 0,0.
			double lat = 0;
			double lng = 0;
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
			}
			Log.d(THIS_FILE, "GeoLocation is :" + GeoLocation);
			// when showing a received location, center on the given "lat,lng" instead
			if (action!=null && action.equalsIgnoreCase("show") && GeoLocation != null && GeoLocation.length() > 1) {
				String[] getposition = GeoLocation.split(",");
				Log.d(THIS_FILE, "use GeoLocation:"+GeoLocation);
				// A received position centers the map; it is also written into the local fix,
				// when one exists.
				if (getposition.length >= 2) {
					Log.d(THIS_FILE, "getposition[0]:" + getposition[0]);
					Log.d(THIS_FILE, "getposition[1]:" + getposition[1]);
					lat =  Double.valueOf(getposition[0]);
					lng = Double.valueOf(getposition[1]);
					if (location != null) {
						location.setLatitude(Double.valueOf(getposition[0]));
						location.setLongitude(Double.valueOf( getposition[1]));
					}
				}
			}
			
			GeoPoint point = null;
			// Converts degrees to integer microdegrees: 31.2 becomes 31200000; the cast drops any
			// fraction toward zero.
			point = new GeoPoint((int) (lat * 1000000), (int) (lng * 1000000));

			map_show.getController().setCenter(point);

			// The overlay keeps this starting point as its pin position, so later fixes move the
			// map view but not the pin.
			myLocation = new MyCustomLocationOverlay(this, map_show, point);
			myLocation.enableMyLocation();
			overlays.add(myLocation);

			// In show mode with a local fix, location now holds the received coordinates, so the
			// text and the animation match the received point.
			updateWithNewLocation(location);
			// Asks for updates at most every 2000 ms and only after a 10 m move.
			locationManager.requestLocationUpdates(provider, 2000, 10, locationListener);
		}
	
	
	}
	@Override
	protected void onDestroy() {
		if(map_show!=null){
			if(myLocation!=null){
				myLocation.disableMyLocation();
			}
			// Unregisters the listener added in onCreate so that no more updates reach this
			// finished activity.
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}
	LocationManager locationManager = null;
	private final LocationListener locationListener = new LocationListener() {
	
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);

		}


		// A disabled provider passes null, which leaves the coordinate label holding only a line
		// break.
		public void onProviderDisabled(String provider) {
			updateWithNewLocation(null);
		}

		
		public void onProviderEnabled(String provider) {
		}

	
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	MyCustomLocationOverlay myLocation = null;
	/**
	 * Draws the push_pin bitmap centered on a fixed point when one is given, and otherwise on the
	 * device's current fix.
	 */
	public class MyCustomLocationOverlay extends MyLocationOverlay {
		private Context mContext;

		private float mOrientation;
		GeoPoint jLocation = null;

		public MyCustomLocationOverlay(Context context, MapView mapView) {
			super(context, mapView);
			mContext = context;

		}

		public MyCustomLocationOverlay(Context context, MapView mapView, GeoPoint mLocation) {
			super(context, mapView);
			mContext = context;
			jLocation = mLocation;
		}

		/**
		 * In both branches the base class draw still runs; when a fixed point is set, the pin is
		 * drawn first.
		 */
		synchronized public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			if (jLocation != null) {
				// draw base point
				Point screenPts = mapView.getProjection().toPixels(jLocation, null);
				// draw the new point
				Bitmap arrowBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.push_pin);

				// Matrix that will be used to rotate the arrow bitmap
				Matrix matrix = new Matrix();
				// mOrientation starts at 0 and changes only through setOrientation, so the pin is
				// unrotated until that is called.
				matrix.postRotate(mOrientation);

				// New bitmap , is the arrow bitmap rotated
				Bitmap rotatedBmp = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix,
						true);

				// Center the bitmap
				canvas.drawBitmap(rotatedBmp, screenPts.x - (rotatedBmp.getWidth() / 2), screenPts.y - (rotatedBmp.getHeight() / 2),
						null);

				return super.draw(canvas, mapView, shadow, when);
			} else {
				return super.draw(canvas, mapView, shadow, when);
			}
		}

		/**
		 * Replaces the base drawing of the fix marker with the pin, placed on the fixed point if
		 * set and on the reported fix otherwise.
		 */
		protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
			// we need to know where we are
			
			Point screenPts;
			if (jLocation != null) {
				screenPts = mapView.getProjection().toPixels(jLocation, null);
			} else {
				screenPts = mapView.getProjection().toPixels(myLocation, null);
			}

			// draw the new point
			Bitmap arrowBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.push_pin);

			// Matrix that will be used to rotate the arrow bitmap
			Matrix matrix = new Matrix();
			matrix.postRotate(mOrientation);
			// New bitmap , is the arrow bitmap rotated
			Bitmap rotatedBmp = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);

			canvas.drawBitmap(rotatedBmp, screenPts.x - (rotatedBmp.getWidth() / 2), screenPts.y - (rotatedBmp.getHeight() / 2), null);
		}

		/**
		 * Rotates the arrow with the new orientation
		 * 
		 * @param newOrientation
		 */
		public void setOrientation(float newOrientation) {
			mOrientation = newOrientation;
		}

	}

	/**
	 * MapActivity requires this answer; false states that no route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Prefers the cached network fix and falls back to the cached GPS fix; returns null when
	 * neither provider has one.
	 */
	public Location getLocation(Context context) {
		LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (location == null) {
			location = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		return location;
	}


	/**
	 * Returns null for a null location; otherwise, for example, latitude 31.2 becomes 31200000
	 * microdegrees.
	 */
	public GeoPoint getGeoByLocation(Location location) {
		GeoPoint gp = null;
		try {
			if (location != null) {
				double geoLatitude = location.getLatitude() * 1E6;
				double geoLongitude = location.getLongitude() * 1E6;
				gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return gp;
	}

	/**
	 * Reverse-geocodes one result in the Chinese locale; a null point, no results or any exception
	 * such as a network failure all yield null.
	 */
	public Address getAddressbyGeoPoint(Context cntext, GeoPoint gp) {
		Address result = null;
		try {
			if (gp != null) {
				Geocoder gc = new Geocoder(cntext, Locale.CHINA);

				// Undoes the microdegree scaling: 31200000 becomes 31.2.
				double geoLatitude = gp.getLatitudeE6() / 1E6;
				double geoLongitude = gp.getLongitudeE6() / 1E6;
				List<Address> lstAddress;

				lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);

				if (lstAddress.size() > 0) {
					result = lstAddress.get(0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Draws a bitmap whose top-left corner sits at the location, with the text "address" at that
	 * point; returns false while no location is set.
	 */
	class MyLocationOverlayjames extends Overlay {
		Location mLocation;

		public void setLocation(Location location) {
			mLocation = location;
		}

	
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, shadow);
			Paint paint = new Paint();
			Point myScreenCoords = new Point();
			if (mLocation == null) {
				return false;
			}

			GeoPoint tmpGeoPoint = new GeoPoint((int) (mLocation.getLatitude() * 1E6), (int) (mLocation.getLongitude() * 1E6));

			mapView.getProjection().toPixels(tmpGeoPoint, myScreenCoords);

			paint.setStrokeWidth(0);
			paint.setARGB(255, 255, 0, 0);
			paint.setStyle(Paint.Style.STROKE);

			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.account_selector);
			canvas.drawBitmap(bmp, myScreenCoords.x, myScreenCoords.y, paint);

			canvas.drawText("address", myScreenCoords.x, myScreenCoords.y, paint);

			return true;
		}
	}

	/**
	 * With a non-null location it fills both labels, adds country and locality when geocoding
	 * succeeds, and animates the map there; with null only the first label is reset.
	 */
	private void updateWithNewLocation(Location location) {
		System.out.println("updateWithNewLocation  location:" + location);
		TextView myLocationText;
		myLocationText = (TextView) findViewById(R.id.myLocationText);

		String latLongString = "";
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// The label reads a colon, the latitude, a line break, then the longitude.
			latLongString = ":" + lat + "\n" + lng;

			TextView myLocationText1;
			myLocationText1 = (TextView) findViewById(R.id.myLocationText1);
			GeoPoint gp = getGeoByLocation(location);
			Address mAddress = getAddressbyGeoPoint(chat_maplocation.this, gp);
			// setText starts the label over and the appends follow without separators.
			myLocationText1.setText("Longitude: " + location.getLongitude());
			myLocationText1.append("Latitude: " + location.getLatitude());
			if (mAddress != null) {
				myLocationText1.append("Address: " + mAddress.getCountryName() + "," + mAddress.getLocality());
				
			}
			ctrlMap.animateTo(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
		}
		myLocationText.setText("\n" + latLongString);

	}

	
	/**
	 * Returns false for any null argument. Otherwise it creates the folder one level deep, deletes
	 * an old file of the same name and writes a full-quality JPEG; an IOException from opening the
	 * stream reaches the caller.
	 */
	public boolean SaveFile(Bitmap bm, String FilePath, String FileName) throws IOException {
		if (FilePath == null || FileName == null || bm == null) {
			return false;
		}
		boolean succ = false;
		File dirs = new File(FilePath);
		if (!dirs.exists())
			dirs.mkdir();
		File file = new File(FilePath + FileName);
		if (dirs.exists())
			file.delete();
		File capturefile = new File(FilePath + FileName);
		BufferedOutputStream bs = null;
		bs = new BufferedOutputStream(new FileOutputStream(capturefile));
		// Quality 100 is the highest JPEG setting.
		succ = bm.compress(Bitmap.CompressFormat.JPEG, 100, bs);
		// The stream is closed on both paths; only a successful compress is flushed and reported
		// as true.
		if (succ) {
			bs.flush();
			bs.close();
			return true;
		} else {
			bs.close();
			return false;
		}
	}

	// MD5 of the string as lowercase hex, or null
	private String gethashstring(String str) {
		String md5 = null;
		if (str == null) {
			return null;
		}
		try {
			MessageDigest messageDigest;
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			// Hashes the UTF-8 bytes; the 16-byte digest becomes 32 lowercase hex characters.
			messageDigest.update(str.getBytes(Charset.forName("UTF8")));
			byte[] resultByte = messageDigest.digest();
			md5 = new String(Hex.encodeHex(resultByte));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}


}
