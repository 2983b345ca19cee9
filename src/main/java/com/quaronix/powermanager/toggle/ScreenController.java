/*
 * Steps the screen brightness through three levels. It reads and writes the system brightness
 * setting, applies a written value to the caller's window at once, and tells the base class's
 * listeners which of three drawables matches the value. switchBrightness reads the current
 * setting, picks the next level with nextIndex and passes it to setBrightness. notifyCurrentState
 * maps the stored value to a drawable with stepIndex.
 */
package com.quaronix.powermanager.toggle;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.battery_saver.fast_charging.battery_doctor.R;

/** Screen brightness, stepped through the three values that the modes use. */
public class ScreenController extends ToggleController {
    /**
     * Kept in ascending order, which stepIndex and nextIndex rely on; STATES holds the drawable
     * for each index.
     */
    private static final int[] LEVELS = {60, 180, 255};
    private static final int[] STATES = {R.drawable.settings_brightness_low,
            R.drawable.settings_brightness_mid, R.drawable.settings_brightness_high};
    private static ScreenController instance;

    private ScreenController(Context context) {
        super(context);
    }

    /**
     * Not synchronized, and only the first caller's context is kept; the base constructor reduces
     * it to the application context.
     */
    public static ScreenController getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenController(context);
        }
        return instance;
    }

    public int getBrightness() {
        // Falls back to 255 when the setting is missing.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /** Writes the system setting and applies the value at once to the given window. */
    public void setBrightness(Window window, int value, boolean isBroadcast) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, value);
        WindowManager.LayoutParams params = window.getAttributes();
        // The window takes a fraction from 0 to 1, so 180 becomes about 0.706.
        params.screenBrightness = value / 255f;
        window.setAttributes(params);
        // A value between steps shows the next larger step: 100 gives index 1, the mid drawable.
        notifyListeners(true, STATES[stepIndex(LEVELS, value)], isBroadcast);
    }

    /** 60 -> 180 -> 255 -> 60, from the current value to the next larger one. */
    public void switchBrightness(Window window) {
        // For example, a current value of 200 is below only 255, so 255 is set; 255 itself wraps
        // back to 60.
        setBrightness(window, LEVELS[nextIndex(LEVELS, getBrightness())], false);
    }

    @Override
    protected void notifyCurrentState() {
        notifyListeners(true, STATES[stepIndex(LEVELS, getBrightness())], true);
    }

    @Override
    public void openSettings() {
        startSettings(Settings.ACTION_DISPLAY_SETTINGS);
    }
}
