/*
 * Switches the ringer between normal and vibrate and keeps listeners informed. The constructor
 * fetches the audio service and registers for ringer-mode broadcasts, so a change made anywhere
 * reaches onSystemChange. setEnabled writes the mode and notifies at once, and isEnabled reads it
 * back. All reports go through the base class's notifyListeners on the main looper.
 */
package com.quaronix.powermanager.toggle;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.battery_saver.fast_charging.battery_doctor.R;

/** On is the normal ringer, off is vibrate. */
public class VolumeController extends ToggleController {
    private static VolumeController instance;
    private AudioManager audioManager;

    private VolumeController(Context context) {
        super(context);
        // Uses the application context stored by the base class, not the caller's context.
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Registered once per process, because the constructor runs only for the singleton.
        listenTo(AudioManager.RINGER_MODE_CHANGED_ACTION);
    }

    public static VolumeController getInstance(Context context) {
        if (instance == null) {
            instance = new VolumeController(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        // Silent and vibrate both read as off.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void setEnabled(boolean on, boolean isBroadcast) {
        // Off means vibrate, never silent.
        audioManager.setRingerMode(on ? AudioManager.RINGER_MODE_NORMAL
                : AudioManager.RINGER_MODE_VIBRATE);
        notifyListeners(on, getState(on), isBroadcast);
    }

    private int getState(boolean on) {
        return on ? R.drawable.settings_volume_on : R.drawable.settings_volume_vibrate;
    }

    @Override
    protected void onSystemChange(Intent intent) {
        // A missing extra reads as -1, and silent and vibrate both count as off.
        boolean on = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1)
                == AudioManager.RINGER_MODE_NORMAL;
        notifyListeners(on, getState(on), true);
    }

    @Override
    protected void notifyCurrentState() {
        boolean on = isEnabled();
        notifyListeners(on, getState(on), true);
    }

    @Override
    public void openSettings() {
        startSettings(Settings.ACTION_SOUND_SETTINGS);
    }
}
