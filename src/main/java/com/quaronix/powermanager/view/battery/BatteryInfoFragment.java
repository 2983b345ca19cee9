/*
 * Shows battery health, temperature, voltage, capacity, remaining charge and technology from a
 * BatteryInfo sent by an app-specific broadcast. The receiver is registered in initViews and
 * unregistered in onDestroyView. Each onResume broadcasts an update request so a fresh BatteryInfo
 * arrives, which updateBatteryInfo writes into the text views. Capacity comes from the internal
 * PowerProfile class through reflection, with a fixed fallback.
 */
package com.quaronix.powermanager.view.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.ui.data.BatteryInfo;
import com.quaronix.powermanager.util.AppUtils;
import com.quaronix.powermanager.view.base.BaseFragment;

public class BatteryInfoFragment extends BaseFragment {
    TextView statusView;
    TextView temperatureView;
    TextView voltageView;
    TextView fullPowerView;
    TextView currentPowerView;
    TextView technologyView;

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND")) {
                try {
                    // A missing or unreadable extra makes updateBatteryInfo throw; the catch
                    // prints it and the update stops at that point.
                    BatteryInfo batteryInfo = intent.getParcelableExtra("battery_info_key");
                    updateBatteryInfo(batteryInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.view_device_info;
    }

    @Override
    public void initViews() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND");
        // Registered before the views are looked up; a receiver registered this way runs on the
        // main thread, so delivery cannot happen before initViews has returned.
        context.registerReceiver(batteryReceiver, filter);

        statusView = (TextView)rootView.findViewById(R.id.device_battery_info_field_detail_status);
        temperatureView = (TextView)rootView.findViewById(R.id.device_battery_info_field_detail_temperature);
        voltageView = (TextView)rootView.findViewById(R.id.device_battery_info_field_detail_voltage);
        fullPowerView = (TextView)rootView.findViewById(R.id.device_battery_info_field_detail_full_power);
        currentPowerView = (TextView)rootView.findViewById(R.id.device_battery_info_field_detail_current_power);
        technologyView = (TextView)rootView.findViewById(R.id.device_battery_info_field_detail_technology);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent i = new Intent();
        // Asks whatever sends the battery broadcast to send one now, so the screen is filled
        // without waiting for the next change.
        i.setAction("com.batterysaver.powermanager.ACTION_BATTERY_NEED_UPDATE");
        context.sendBroadcast(i);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(batteryReceiver);
    }

    private void updateBatteryInfo(BatteryInfo info) {
        int temperature = info.temperature;
        int voltage = info.voltage;
        String technology = info.technology;
        int health = info.health;
        String healthText = getHealthText(health);
        statusView.setText(healthText);
        String[] formattedTemperature = AppUtils.formatTemperature(temperature);
        String temperatureText = formattedTemperature[0] + formattedTemperature[1];
        temperatureView.setText(temperatureText);
        // Millivolts to volts, cut to at most four characters: 4123 becomes "4.12 V", 4100 "4.1 V".
        String volts = Float.toString(voltage / 1000f);
        // Float.toString keeps at least one decimal, so 4000 mV gives "4.0 V".
        String voltageText = volts.substring(0, Math.min(4, volts.length())) + " V";
        voltageView.setText(voltageText);
        // Reads PowerProfile on every update rather than caching the value.
        int fullPower = getBatteryCapacity();
        // Treats level as a percentage with integer division: 3000 mAH at level 45 gives 1350, and
        // 2000 at 33 gives 660, truncated.
        int currentPower = fullPower * info.level / 100;
        fullPowerView.setText(fullPower + " mAH");
        currentPowerView.setText(currentPower + " mAH");
        technologyView.setText(technology);
    }

    private String getHealthText(int health) {
        if(health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
            return AppUtils.getStringById(R.string.device_battery_info_status_unknown);
        } else if(health == BatteryManager.BATTERY_HEALTH_GOOD) {
            return AppUtils.getStringById(R.string.device_battery_info_status_good);
        } else if(health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            return AppUtils.getStringById(R.string.device_battery_info_status_overheat);
        } else if(health == BatteryManager.BATTERY_HEALTH_DEAD) {
            return AppUtils.getStringById(R.string.device_battery_info_status_dead);
        } else if(health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            return AppUtils.getStringById(R.string.device_battery_info_status_over_voltage);
        } else if(health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            return AppUtils.getStringById(R.string.device_battery_info_status_unspecified_failure);
        } else if(health == BatteryManager.BATTERY_HEALTH_COLD) {
            return AppUtils.getStringById(R.string.device_battery_info_status_cold);
        }
        // Any health code not matched above, including ones this check does not list, is shown as
        // good.
        return AppUtils.getStringById(R.string.device_battery_info_status_good);
    }

    // Reads the capacity from the internal PowerProfile class; falls back to 2000 mAH.
    public int getBatteryCapacity() {
        Object powerProfile = null;
        int batteryCapacity;

        // A failed constructor leaves powerProfile null, so the invoke below throws and also ends
        // on the 2000 fallback.
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getAveragePower returns a Double, and the cast truncates it to int, so 3000.0
            // becomes 3000.
            batteryCapacity = (int) ((Double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity")).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
            batteryCapacity = 2000;
        }
        return batteryCapacity;
    }
}
