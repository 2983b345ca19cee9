/*
 * Steps the system screen-off timeout through six values in milliseconds, writing the setting and
 * telling the base class's listeners which drawable fits. switchTimeout reads the current timeout,
 * picks the next larger step with nextIndex and passes it to setTimeout, which writes it and
 * notifies. notifyCurrentState maps the stored value to a drawable with stepIndex.
 */
package com.quaronix.powermanager.toggle;

import android.content.Context;
import android.provider.Settings;

import com.battery_saver.fast_charging.battery_doctor.R;

/** Screen off timeout, stepped through the values that the modes use. */
public class ScreenTimeoutController extends ToggleController {
    /**
     * Milliseconds in ascending order, paired by index with STATES.
     */
    private static final int[] TIMEOUTS = {15000, 30000, 60000, 120000, 600000, 1800000};
    private static final int[] STATES = {R.drawable.settings_timeout_15s,
            R.drawable.settings_timeout_30s, R.drawable.settings_timeout_1m,
            R.drawable.settings_timeout_2m, R.drawable.settings_timeout_10m,
            R.drawable.settings_timeout_30m};
    private static ScreenTimeoutController instance;

    private ScreenTimeoutController(Context context) {
        super(context);
    }

    public static ScreenTimeoutController getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenTimeoutController(context);
        }
        return instance;
    }

    public int getTimeout() {
        // Falls back to 30000 when the setting is missing.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    public void setTimeout(int ms, boolean isBroadcast) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, ms);
        // A value off the steps shows the next larger step, so 45000 shows the 1 min drawable, and
        // anything above 1800000 shows 30 min.
        notifyListeners(true, STATES[stepIndex(TIMEOUTS, ms)], isBroadcast);
    }

    /** 15 s, 30 s, 1, 2, 10, 30 min and back to 15 s. */
    public void switchTimeout() {
        // From 1800000 or more, nextIndex wraps to 15000.
        setTimeout(TIMEOUTS[nextIndex(TIMEOUTS, getTimeout())], false);
    }

    @Override
    protected void notifyCurrentState() {
        notifyListeners(true, STATES[stepIndex(TIMEOUTS, getTimeout())], true);
    }

    @Override
    public void openSettings() {
        startSettings(Settings.ACTION_DISPLAY_SETTINGS);
    }
}
