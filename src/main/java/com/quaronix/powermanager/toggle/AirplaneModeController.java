/*
 * Reads and sets airplane mode and reports it, with its on or off icon, to the toggle's listeners.
 * Below API 17 setEnabled writes the setting and broadcasts the change itself. From API 17 it
 * opens the settings screen, and a change made there comes back through onSystemChange, which
 * reads the setting again.
 */
package com.quaronix.powermanager.toggle;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.battery_saver.fast_charging.battery_doctor.R;

public class AirplaneModeController extends ToggleController {
    private static AirplaneModeController instance;

    private AirplaneModeController(Context context) {
        super(context);
        listenTo(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    }

    /**
     * Creates the one shared instance on the first call; later calls return it and ignore their
     * context.
     */
    public static AirplaneModeController getInstance(Context context) {
        if (instance == null) {
            instance = new AirplaneModeController(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public boolean isEnabled() {
        // Below API 17 the flag is in Settings.System, from API 17 in Settings.Global; a missing
        // value reads as 0, so off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** From API 17 no app may change airplane mode, so its settings screen opens instead. */
    @SuppressWarnings("deprecation")
    public void setEnabled(boolean on, boolean isBroadcast) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            openSettings();
            return;
        }
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
        // The same action this controller listens to is broadcast, with the new value in its
        // "state" extra.
        Intent it = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        it.putExtra("state", on);
        context.sendBroadcast(it);
        notifyListeners(on, getState(on), isBroadcast);
    }

    private int getState(boolean on) {
        return on ? R.drawable.settings_airplane_on : R.drawable.settings_airplane_off;
    }

    @Override
    protected void onSystemChange(Intent intent) {
        // The intent's extras are not read; the stored setting is read again so listeners get the
        // current value.
        notifyCurrentState();
    }

    @Override
    protected void notifyCurrentState() {
        boolean on = isEnabled();
        notifyListeners(on, getState(on), true);
    }

    @Override
    public void openSettings() {
        startSettings(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
    }
}
