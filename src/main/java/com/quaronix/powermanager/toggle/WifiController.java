/*
 * Turns Wi-Fi on or off and reports each change to the base class's listeners. The constructor
 * fetches the Wi-Fi service and registers for Wi-Fi state broadcasts. setEnabled requests the new
 * state and notifies at once with the requested value. onSystemChange later reports the state the
 * system reached, so listeners may hear of one change twice.
 */
package com.quaronix.powermanager.toggle;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.battery_saver.fast_charging.battery_doctor.R;

public class WifiController extends ToggleController {
    private static WifiController instance;
    private WifiManager wifiManager;

    private WifiController(Context context) {
        super(context);
        // Taken from the application context held by the base class.
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        listenTo(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    public static WifiController getInstance(Context context) {
        if (instance == null) {
            instance = new WifiController(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void setEnabled(boolean on, boolean isBroadcast) {
        // Listeners are told the requested state here, without waiting for the broadcast that
        // reports the outcome.
        wifiManager.setWifiEnabled(on);
        notifyListeners(on, getState(on), isBroadcast);
    }

    private int getState(boolean on) {
        return on ? R.drawable.settings_wifi_on : R.drawable.settings_wifi_off;
    }

    @Override
    protected void onSystemChange(Intent intent) {
        // Only the final states; ENABLING and DISABLING are still pending.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);
        // WIFI_STATE_UNKNOWN, the default for a missing extra, is dropped along with the
        // intermediate states.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED
                || wifiState == WifiManager.WIFI_STATE_DISABLED) {
            boolean on = wifiState == WifiManager.WIFI_STATE_ENABLED;
            notifyListeners(on, getState(on), true);
        }
    }

    @Override
    protected void notifyCurrentState() {
        boolean on = isEnabled();
        notifyListeners(on, getState(on), true);
    }

    @Override
    public void openSettings() {
        startSettings(Settings.ACTION_WIFI_SETTINGS);
    }
}
