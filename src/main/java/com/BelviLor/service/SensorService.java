/*
 * Blanks the screen while the proximity sensor is covered and GetPhoneBook.isRunningForeground
 * reports true for this service. onCreate builds a proximity wake lock and registers a listener; a
 * near reading schedules mAcquire after a delay, a far reading cancels it and releases the lock.
 * When the foreground check fails, every event cancels and releases instead. The handler, wake
 * lock and listener are shared by the listener and onDestroy, which unregisters before releasing.
 */
package com.BelviLor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.BelviLor.ui.GetPhoneBook;
import com.BelviLor.utils.Log;

public class SensorService extends Service {
	private static final String THIS_FILE = "SensorService";
	public SensorService(){
	}
	
	private SensorManager  mManager;
	private Sensor mSensor = null;
	private SensorEventListener mListener = null;
	private PowerManager localPowerManager = null;
	private PowerManager.WakeLock localWakeLock = null;
	private final Handler mHandler = new Handler();
	/**
	 * Posted only through mHandler, and only when the lock is not held.
	 */
	private final Runnable mAcquire = new Runnable() {
		public void run() {
			localWakeLock.acquire();
		}
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
	    localPowerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
	    // Holding this lock lets the system switch the screen off while the sensor reads near.
	    localWakeLock = localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");  
		mManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);		
	    mListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				float[] its = event.values;
				// Out of the foreground, any event cancels a pending acquire and frees the lock.
				if(!GetPhoneBook.isRunningForeground(SensorService.this)){
					mHandler.removeCallbacks(mAcquire);
					if ((its != null) && (event.sensor.getType() == Sensor.TYPE_PROXIMITY) && localWakeLock.isHeld()){
						// Not reference counted, so one release frees the lock even after repeated
						// acquires.
						localWakeLock.setReferenceCounted(false);
						localWakeLock.release();							
					}
					return;							
				}
				if ((its != null) && (event.sensor.getType() == Sensor.TYPE_PROXIMITY)) {
					 // Only an exact 0.0 counts as near; a reading such as 5.0 takes the else
					 // branch and releases the lock.
					 if (its[0] == 0.0){
						 if (!localWakeLock.isHeld()){
							// Waits 600 ms before turning the screen off, so a brief cover of
							// the sensor does not blank it: uncovering it first cancels the wait.
							mHandler.removeCallbacks(mAcquire);
							mHandler.postDelayed(mAcquire, 600);
					 	}
					 }else{
						mHandler.removeCallbacks(mAcquire);
						if (localWakeLock.isHeld()){
							localWakeLock.setReferenceCounted(false);
							localWakeLock.release();
					 	}						 
					}
				}				
			}
			
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		Log.d(THIS_FILE,"onCreate");
		mManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns the base class's restart mode; the intent is not read.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		Log.d(THIS_FILE,"onDestroy");
		// Unregisters and drops a pending wait before releasing, so nothing can re-acquire the
		// lock after it is freed.
		mManager.unregisterListener(mListener);
		mHandler.removeCallbacks(mAcquire);
		if ((this.localWakeLock != null) && (this.localWakeLock.isHeld()))
			this.localWakeLock.release();
		super.onDestroy();
	}
	
}
