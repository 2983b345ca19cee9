/*
 * Reads whether location is on and passes it, with the on or off icon, to the toggle's listeners
 * when notifyCurrentState runs.
 */
package com.quaronix.powermanager.toggle;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.battery_saver.fast_charging.battery_doctor.R;

/** No app may switch location itself, so setEnabled opens the location settings screen. */
public class GpsController extends ToggleController {
    private static GpsController instance;

    private GpsController(Context context) {
        super(context);
    }

    public static GpsController getInstance(Context context) {
        if (instance == null) {
            instance = new GpsController(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public boolean isEnabled() {
        // From API 19 location is one mode value, and any mode other than LOCATION_MODE_OFF counts
        // as on, for example battery-saving mode. Before that only the GPS provider is checked, so
        // network-only location reads as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
                    != Settings.Secure.LOCATION_MODE_OFF;
        }
        return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(),
                LocationManager.GPS_PROVIDER);
    }

    /**
     * Both arguments are ignored and nothing is reported to listeners here.
     */
    public void setEnabled(boolean on, boolean isBroadcast) {
        openSettings();
    }

    @Override
    protected void notifyCurrentState() {
        boolean on = isEnabled();
        notifyListeners(on, on ? R.drawable.settings_gps_on : R.drawable.settings_gps_off, true);
    }

    @Override
    public void openSettings() {
        startSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }
}
