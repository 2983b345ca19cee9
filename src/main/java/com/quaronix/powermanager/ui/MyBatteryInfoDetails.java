/*
 * A horizontal row that shows one BatteryInfo snapshot as three texts. setBatteryInfo formats the
 * temperature through AppUtils.formatTemperature and the voltage from millivolts. It maps the
 * health code to a string resource with getHealthStringId. Each call overwrites all three texts
 * from the given snapshot.
 */
package com.quaronix.powermanager.ui;

import android.content.Context;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.ui.data.BatteryInfo;
import com.quaronix.powermanager.util.AppUtils;

import java.util.Locale;

/** The home screen's row of temperature, voltage and health. */
public class MyBatteryInfoDetails extends LinearLayout {
    private TextView temperatureText;
    private TextView voltageText;
    private TextView healthText;

    public MyBatteryInfoDetails(Context context) {
        this(context, null);
    }

    public MyBatteryInfoDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.widget_battery_info_details, this, true);
        temperatureText = (TextView) findViewById(R.id.widget_details_temperature);
        voltageText = (TextView) findViewById(R.id.widget_details_voltage);
        healthText = (TextView) findViewById(R.id.widget_details_health);
    }

    public void setBatteryInfo(BatteryInfo info) {
        // The raw value in tenths of a degree is passed in; elements 0 and 1 of the result are
        // joined to make the shown text.
        String[] temperature = AppUtils.formatTemperature(info.temperature);
        temperatureText.setText(temperature[0] + temperature[1]);
        // mV to V: 4123 becomes "4.12 V"
        voltageText.setText(String.format(Locale.US, "%.2f V", info.voltage / 1000f));
        // setText receives a resource id here, so the text follows the device language.
        healthText.setText(getHealthStringId(info.health));
    }

    /**
     * Any code without a case, including BATTERY_HEALTH_GOOD, shows the good text.
     */
    private int getHealthStringId(int health) {
        switch (health) {
            // Unknown gets its own text instead of falling through to good.
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                return R.string.device_battery_info_status_unknown;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return R.string.device_battery_info_status_overheat;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return R.string.device_battery_info_status_dead;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return R.string.device_battery_info_status_over_voltage;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return R.string.device_battery_info_status_unspecified_failure;
            case BatteryManager.BATTERY_HEALTH_COLD:
                return R.string.device_battery_info_status_cold;
            default:
                return R.string.device_battery_info_status_good;
        }
    }
}
