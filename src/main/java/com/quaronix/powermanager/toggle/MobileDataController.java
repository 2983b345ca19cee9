/*
 * Reads and switches mobile data and reports the state, with its icon, to the toggle's listeners.
 * From API 26 the state comes from TelephonyManager, before that from a hidden ConnectivityManager
 * getter reached by reflection. The hidden setter is tried only below API 21; from API 21 the
 * settings screen opens and listeners are not told.
 */
package com.quaronix.powermanager.toggle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.battery_saver.fast_charging.battery_doctor.R;

import java.lang.reflect.Method;

public class MobileDataController extends ToggleController {
    private static MobileDataController instance;

    private MobileDataController(Context context) {
        super(context);
    }

    /**
     * One shared instance, built on the first call; the context of later calls is ignored.
     */
    public static MobileDataController getInstance(Context context) {
        if (instance == null) {
            instance = new MobileDataController(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.isDataEnabled();
        }
        // Before API 26 the state is only readable through the hidden ConnectivityManager call.
        try {
            Method getter = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            // The hidden getter is called on the connectivity service object; any reflection
            // failure, such as a missing method, reads as off.
            return (Boolean) getter.invoke(context.getSystemService(Context.CONNECTIVITY_SERVICE));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Below API 21 the hidden ConnectivityManager call switches mobile data. From API 21 no app
     * may, so the data settings screen opens instead.
     */
    public void setEnabled(boolean on, boolean isBroadcast) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openSettings();
            return;
        }
        try {
            Method setter = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",
                    boolean.class);
            setter.invoke(context.getSystemService(Context.CONNECTIVITY_SERVICE), on);
            // Listeners hear of the change only when the reflective call returned normally; a
            // failure is logged and they keep the old state.
            notifyListeners(on, getState(on), isBroadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void notifyCurrentState() {
        boolean on = isEnabled();
        // Unlike setEnabled, this always reports with isBroadcast set to true.
        notifyListeners(on, getState(on), true);
    }

    private int getState(boolean on) {
        return on ? R.drawable.settings_app_data_on : R.drawable.settings_app_data_off;
    }

    @Override
    public void openSettings() {
        startSettings(Settings.ACTION_DATA_ROAMING_SETTINGS);
    }
}
