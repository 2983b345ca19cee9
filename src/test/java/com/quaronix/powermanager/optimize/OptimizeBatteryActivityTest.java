/*
 * Robolectric tests of the boost screen, started two ways. In one, MainActivity's boost button
 * opens it with no extras: it ends the background apps that are not on the ignored list and
 * reports the phone boosted. In the other, a charger broadcast handled by the running service
 * opens it, and it switches fast charge on, both in HomeFragment's static flag and in shared
 * preferences. The result appears only after a scan on another thread, so both tests poll the UI
 * in real time.
 */
package com.quaronix.powermanager.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;
import com.quaronix.powermanager.data.IgnoredApp;
import com.quaronix.powermanager.data.IgnoredAppStore;
import com.quaronix.powermanager.view.battery.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;

public class OptimizeBatteryActivityTest extends AppTest {
    @Before
    public void fastChargeOff() {
        // A static of the home screen, kept between tests.
        HomeFragment.fastChargeEnabled = false;
    }

    @Test
    public void boostButtonEndsTheAppsNotIgnoredAndShowsTheResult() throws Exception {
        // The scan walks the installed packages in this order, after the app's own (left out).
        install("com.example.kept");
        install("com.example.ignored");
        // Saved before MainActivity starts, so the boost reads the ignored package from the store.
        new IgnoredAppStore(app).saveIgnoredApps(
                new ArrayList<>(Collections.singletonList(new IgnoredApp("com.example.ignored"))));
        setBattery(57, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        main.findViewById(R.id.btn_ram_boost).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OptimizeBatteryActivity.class.getName(), intent.getComponent().getClassName());
        // No extras: unlike the charger path, nothing asks this run to enable fast charge.
        assertNull(intent.getExtras());
        OptimizeBatteryActivity boost = Robolectric.buildActivity(OptimizeBatteryActivity.class, intent)
                .setup().get();
        boost.onBackPressed();
        assertFalse("back is ignored while scanning", boost.isFinishing());
        TextView result = awaitResult(boost);

        assertEquals(app.getString(R.string.optimize_battery_phone_boosted), result.getText().toString());
        // Robolectric keeps the last package ended: the ignored one, scanned after it, was spared.
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.kept", shadowOf(activityManager).getBackgroundPackage());
        assertFalse(HomeFragment.fastChargeEnabled);
        // Once the result is shown, the done button closes the screen.
        boost.findViewById(R.id.btOptimizeDone).performClick();
        assertTrue(boost.isFinishing());
    }

    @Test
    public void chargerConnectedSwitchesFastChargeOn() throws Exception {
        // Charging at 40%; runStartedServices() starts the service that handles the power
        // broadcast sent next.
        setBattery(40, true);
        runStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OptimizeBatteryActivity.class.getName(), intent.getComponent().getClassName());
        OptimizeBatteryActivity boost = Robolectric.buildActivity(OptimizeBatteryActivity.class, intent)
                .setup().get();
        TextView result = awaitResult(boost);

        assertEquals(app.getString(R.string.optimize_battery_fast_charge_booted), result.getText().toString());
        assertTrue(HomeFragment.fastChargeEnabled);
        // The flag is also saved under is_fast_charge_enable in the fast_charger_pref file, not
        // only in the static.
        assertTrue(app.getSharedPreferences("fast_charger_pref", 0).getBoolean("is_fast_charge_enable", false));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers only a package name; the boost test needs no application info.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The scan pauses 100 ms a package on its own thread: real time has to pass. */
    private static TextView awaitResult(OptimizeBatteryActivity boost) throws InterruptedException {
        TextView result = boost.findViewById(R.id.tv_boosting_boosted_battery);
        // Polls at most 50 × 100 ms = 5 s, running the main looper each time so results posted
        // from the scan thread reach the views.
        for (int i = 0; i < 50 && result.getVisibility() != View.VISIBLE; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.VISIBLE, boost.findViewById(R.id.btOptimizeDone).getVisibility());
        return result;
    }
}
