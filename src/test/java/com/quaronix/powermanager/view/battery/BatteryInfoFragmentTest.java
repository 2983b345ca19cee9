/*
 * Feeds the device info screen sticky ACTION_BATTERY_CHANGED broadcasts and reads back its health
 * and voltage texts. The first broadcast goes out before services run and MainActivity opens, so
 * the screen starts from that state; later broadcasts update the screen while it stays open.
 */
package com.quaronix.powermanager.view.battery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BatteryInfoFragmentTest extends AppTest {
    /**
     * Level is fixed at 40 of 100; only health and voltage in millivolts change between calls.
     */
    private void battery(int health, int voltage) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage));
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void healthAndRoundVoltageAreShown() throws Exception {
        battery(BatteryManager.BATTERY_HEALTH_OVERHEAT, 4100);
        runStartedServices();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_device_info, 0);
        idle();
        assertEquals("Overheated", text(activity, R.id.device_battery_info_field_detail_status));
        // 4100 mV shows as "4.1 V".
        assertEquals("4.1 V", text(activity, R.id.device_battery_info_field_detail_voltage));

        // A broadcast sent while the screen is open changes the status text.
        battery(BatteryManager.BATTERY_HEALTH_COLD, 3800);
        assertEquals("Cold", text(activity, R.id.device_battery_info_field_detail_status));

        // a code the app does not know counts as good
        battery(99, 3800);
        // Health code 99 matches no known health value, and the screen shows "Good".
        assertEquals("Good", text(activity, R.id.device_battery_info_field_detail_status));
    }
}
