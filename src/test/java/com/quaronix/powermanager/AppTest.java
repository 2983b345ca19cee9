/*
 * Base of the Robolectric tests. Each test runs on a 360x1000 dp screen, with ProcessMemory
 * answering the activity manager's memory query. Before a test, the main choreographer is paused
 * and the application is fetched. After a test, the static reference fields of the listed classes
 * are set to null, so the next test builds those objects again. In between, tests call the helpers
 * to send a battery state, run the services the app started, install packages, read texts, find
 * rows on the saver mode pages and move the main looper's clock on. Both setBattery and idle
 * advance that clock.
 */
package com.quaronix.powermanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;

import com.quaronix.powermanager.appusage.AppInfoProvider;
import com.quaronix.powermanager.prefs.AppSettings;
import com.quaronix.powermanager.prefs.ModeStorage;
import com.quaronix.powermanager.toggle.AirplaneModeController;
import com.quaronix.powermanager.toggle.BluetoothController;
import com.quaronix.powermanager.toggle.GpsController;
import com.quaronix.powermanager.toggle.MobileDataController;
import com.quaronix.powermanager.toggle.ScreenController;
import com.quaronix.powermanager.toggle.ScreenTimeoutController;
import com.quaronix.powermanager.toggle.VolumeController;
import com.quaronix.powermanager.toggle.WifiController;
import com.quaronix.powermanager.ui.widget.ScheduleItemView;
import com.quaronix.powermanager.util.InterstitialAdManager;
import com.quaronix.powermanager.util.NotificationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * Base of the app's tests: the host's part (the device's battery, the services the app
 * starts, the clock, the processes' memory), and a fresh start of the app's singletons for every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp", shadows = AppTest.ProcessMemory.class)
public abstract class AppTest {
    /** Robolectric's system gives no memory figures: here a process uses as many MB as its pid. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // There is one record per pid, in the same order as the pids, which is how callers
            // index the result.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // otherPss is in kB and the other PSS fields stay 0, so the total PSS is pid x
                // 1024 kB. For example, pid 300 gives 307200 kB, which is 300 MB.
                infos[i].otherPss = pids[i] * 1024;
            }
            return infos;
        }
    }

    /**
     * After every test, each listed class has all of its static, non-final, non-primitive fields
     * cleared.
     */
    private static final Class<?>[] SINGLETONS = {AppSettings.class, ModeStorage.class,
            NotificationHelper.class, InterstitialAdManager.class, AppInfoProvider.class,
            AirplaneModeController.class, BluetoothController.class, GpsController.class,
            MobileDataController.class, ScreenController.class, ScreenTimeoutController.class,
            VolumeController.class, WifiController.class};

    protected Application app;

    @Before
    public void startHost() {
        // The screens run endless animations: frames come only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void forgetSingletons() throws Exception {
        // Every matching field is cleared, whatever it holds. Final and primitive statics keep the
        // values left by the earlier test.
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    // setAccessible is needed so that private fields can be written.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The system's sticky battery broadcast, as the device sends it. */
    protected void setBattery(int level, boolean charging) {
        // The level is given out of a scale of 100. Status is FULL when charging at 100, CHARGING
        // when charging below 100, and DISCHARGING otherwise. Plugged is AC when charging and 0
        // when not. For example, setBattery(57, false) sends level 57, DISCHARGING, plugged 0.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging
                        ? (level == 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING)
                        : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // Idles so that work posted to the main looper by the broadcast runs before this returns.
        idle();
    }

    /** Runs the services that the app has started (Robolectric only records startService). */
    protected void runStartedServices() throws Exception {
        Intent started;
        // Polls until no start is left, so a service that another service starts during its
        // startCommand is also run in the same call.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // The component's class name is loaded and must name a Service; otherwise
            // Class.forName or asSubclass throws.
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class);
            // Each start gets a new instance, which is created and then given onStartCommand with
            // flags 0 and start id 1.
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        }
    }

    /** Installs a user app with the given label. */
    protected void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label goes into nonLocalizedLabel as plain text, so no string resource is needed for
        // it.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected static String text(View root, int id) {
        // The view with that id must be a TextView, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row with the given title on the saver mode screen's page of the given type. */
    protected static ScheduleItemView row(FragmentActivity activity, Class<? extends Fragment> page, String title) {
        // Looks through every fragment of the given type, in the manager's order, and returns the
        // first row whose title text equals the title. Returns null when no row matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                // The fragment must already have a view; a fragment without one fails here.
                ViewGroup list = f.getView().findViewById(R.id.mode_scrollview_items);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (title.equals(text(list.getChildAt(i), R.id.widget_item_title))) {
                        return (ScheduleItemView) list.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    /** Lets the main looper run for a second of the app's time, frame by frame. */
    protected static void idle() {
        // 50 steps of 20 ms make 1000 ms. Because the choreographer is paused, stepping in small
        // slices lets each frame due within the second run in turn.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
