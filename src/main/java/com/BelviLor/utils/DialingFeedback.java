/*
 * Gives dial-pad key feedback as a short tone, a brief vibration, or both, depending on stored
 * keyclick and keyvibrate settings and the ringer mode. resume() must run before giveFeedback() or
 * hapticFeedback(): it reads the settings, creates the tone generator, timer and vibrator, and
 * records the ringer mode. giveFeedback() starts a tone and schedules StopTimerTask on the timer
 * to end it 150 ms later, and pause() releases the generator and cancels the timer. The generator
 * is shared with the timer thread, so its uses are guarded by toneGeneratorLock.
 */
package com.BelviLor.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class DialingFeedback {
    private android.app.Activity context;
    private static final int TONE_LENGTH_MS = 150;
    private static final int TONE_RELATIVE_VOLUME = 80;
    private static final int HAPTIC_LENGTH_MS = 50;
    private ToneGenerator toneGenerator = null;
    private Object toneGeneratorLock = new Object();
    private Vibrator vibrator = null;
    private int ringerMode;
    private Timer toneTimer = null;
    private boolean dialPressTone = false;
    private boolean dialPressVibrate = false;
    private PreferencesWrapper prefsWrapper;
    private PreferencesProviderWrapper ProviderWrapper;
    private boolean inCall;
    private int toneStream;
    
    public DialingFeedback(Activity context, boolean inCall) {
        this.context = context;
        this.inCall = inCall;
        // During a call tones use the voice-call stream; otherwise they use the music stream,
        // which resume() also binds to the activity's volume keys.
        toneStream = (inCall) ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
        prefsWrapper = new PreferencesWrapper(context);
    }
    
    public void resume() {
        // These values are replaced just below by the provider settings, so only the provider
        // values decide the outcome.
        dialPressTone = prefsWrapper.getDialPressTone();
        dialPressVibrate = prefsWrapper.getDialPressVibrate();
        
        ProviderWrapper = new PreferencesProviderWrapper(context);
        // A missing key defaults to "1", so tone and vibration stay on unless the stored value is
        // something other than "1".
        String keyclick=ProviderWrapper.getPreferenceStringValue("keyclick","1");
        String keyvibrate=ProviderWrapper.getPreferenceStringValue("keyvibrate","1");
        if(keyclick.equals("1"))
        {
        	dialPressTone=true;
        }else
        {
        	dialPressTone = false;
        }
        
        if(keyvibrate.equals("1"))
        {
        	dialPressVibrate=true;
        }else
        {
        	dialPressVibrate=false;
        }
        
        if (dialPressTone) {
            // Locked so the generator isn't swapped while a StopTimerTask is stopping a tone.
            synchronized (toneGeneratorLock) {
                if (toneTimer == null) {
                    toneTimer = new Timer("Dialtone-timer");
                }
                if (toneGenerator == null) {
                    try {
                        toneGenerator = new ToneGenerator(toneStream, TONE_RELATIVE_VOLUME);
                        if(!inCall) {
                            context.setVolumeControlStream(toneStream);
                        }
                    } catch (RuntimeException e) {
                        toneGenerator = null;
                    }
                }
            }
        } else {
            toneTimer = null;
            toneGenerator = null;
        }
        if (dialPressVibrate) {
            if (vibrator == null) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
        } else {
            vibrator = null;
        }
        
        // Ringer mode is read only here, so a change made while resumed isn't seen until the next
        // resume().
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ringerMode = am.getRingerMode();
    }

    /**
     * Runs under the lock so a pending StopTimerTask can't reach a released generator; cancel()
     * and purge() drop any scheduled stop task.
     */
    public void pause() {
        synchronized (toneGeneratorLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            if (toneTimer != null) {
                toneTimer.cancel();
                toneTimer.purge();
                toneTimer = null;
            }
        }

    }

    public void giveFeedback(int keyCode) {
    	Log.e("Timer wrap", "toneGenerator giveFeedback:"+keyCode);
        // Uses the ringer mode cached by resume(): silent gives nothing, vibrate gives only
        // vibration, normal gives vibration and tone.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
                
            case AudioManager.RINGER_MODE_VIBRATE:
                if (dialPressVibrate) {
                    vibrator.vibrate(HAPTIC_LENGTH_MS);
                }
                break;
                
            case AudioManager.RINGER_MODE_NORMAL:
                if (dialPressVibrate) {
                    vibrator.vibrate(HAPTIC_LENGTH_MS);
                }if (dialPressTone) {
                    synchronized (toneGeneratorLock) {
                        if (toneGenerator == null) {
                            // This break leaves the switch, skipping the tone when creation failed
                            // or pause() has already run.
                            break;
                        }
                        // keyCode is passed directly as the ToneGenerator tone type; the tone
                        // plays until StopTimerTask stops it 150 ms later.
                        toneGenerator.startTone(keyCode);
                        Log.e("Timer wrap", "toneGenerator:"+keyCode);
                        toneTimer.schedule(new StopTimerTask(), TONE_LENGTH_MS);
                    }
                }
                break;
        }
    }

    /**
     * Vibrates for 50 ms in any non-silent mode and ignores the tone setting.
     */
    public void hapticFeedback() {
        if (dialPressVibrate && (ringerMode != AudioManager.RINGER_MODE_SILENT)) {
             vibrator.vibrate(HAPTIC_LENGTH_MS);
        }
    }

    /**
     * Runs on the timer thread; it rechecks for null because pause() may release the generator
     * before the task fires.
     */
    class StopTimerTask extends TimerTask
    {
        @Override
        public void run() {
            synchronized (toneGeneratorLock) {
                if (toneGenerator != null) {
                    toneGenerator.stopTone();
                }
            }
        }
    }
}
