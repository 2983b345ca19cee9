/*
 * Switches the Bluetooth adapter on or off and reports the state, with its icon, to the toggle's
 * listeners. setEnabled reports the requested state at once, because enable and disable only start
 * the change. The system's state broadcast reports the state actually reached once the switch
 * ends.
 */
package com.quaronix.powermanager.toggle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.battery_saver.fast_charging.battery_doctor.R;

public class BluetoothController extends ToggleController {
    private static BluetoothController instance;
    private BluetoothAdapter adapter;

    private BluetoothController(Context context) {
        super(context);
        // The default adapter is fetched once and reused for every read and switch.
        adapter = BluetoothAdapter.getDefaultAdapter();
        listenTo(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    /**
     * One shared instance, created on the first call; the context of later calls is ignored.
     */
    public static BluetoothController getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothController(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return adapter.isEnabled();
    }

    public void setEnabled(boolean on, boolean isBroadcast) {
        if (on) {
            adapter.enable();
        } else {
            adapter.disable();
        }
        notifyListeners(on, getState(on), isBroadcast);
    }

    private int getState(boolean on) {
        return on ? R.drawable.settings_bluetooth_on : R.drawable.settings_bluetooth_off;
    }

    @Override
    protected void onSystemChange(Intent intent) {
        // Only the final states; TURNING_ON and TURNING_OFF are still pending.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // Example: a STATE_TURNING_OFF broadcast is skipped, and the STATE_OFF one that follows
        // reports off with the off icon.
        if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
            boolean on = state == BluetoothAdapter.STATE_ON;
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
        startSettings(Settings.ACTION_BLUETOOTH_SETTINGS);
    }
}
