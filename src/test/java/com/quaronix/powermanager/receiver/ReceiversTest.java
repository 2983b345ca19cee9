/*
 * Robolectric tests of what the running app service does with system broadcasts and its alarm.
 * Connecting a charger opens the fast-charge boost screen. Turning the screen off ends background
 * apps that are not ignored. Battery changes update the status notification's remaining time and a
 * charge-full alert. The service's repeating alarm restarts it, and schedule alarms rebroadcast
 * the mode they name. Most tests first call runStartedServices() so the service is running before
 * broadcasts are sent. Settings switched off through AppSettings stop each behaviour.
 */
package com.quaronix.powermanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.data.IgnoredApp;
import com.quaronix.powermanager.data.IgnoredAppStore;
import com.quaronix.powermanager.optimize.OptimizeBatteryActivity;
import com.quaronix.powermanager.prefs.AppSettings;
import com.quaronix.powermanager.prefs.AutoStartScheduler;
import com.quaronix.powermanager.service.AppService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ReceiversTest extends AppTest {
    /**
     * Restored after each test because the remaining-time test moves the clock by changing the
     * default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        // Gives the installed package application info as well as a name.
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void chargerStartsFastChargeScreenWhileThatSettingIsOn() throws Exception {
        runStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OptimizeBatteryActivity.class.getName(), started.getComponent().getClassName());
        // Both flags mark the charger-started intent and set it apart from the boost button's
        // intent, which has no extras.
        assertTrue(started.getBooleanExtra("isCharging", false));
        assertTrue(started.getBooleanExtra("isEnableFastChargeFromService", false));

        AppSettings.setAutoFastChargeEnabled(false);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // With the setting off, the same broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenOffEndsTheAppsNotIgnoredWhileThatSettingIsOn() throws Exception {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // chat is on the ignored list, so the first screen-off has no package to end.
        install("com.example.chat");
        new IgnoredAppStore(app).saveIgnoredApps(new ArrayList<IgnoredApp>(Arrays.asList(new IgnoredApp("com.example.chat"))));
        runStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // neither the ignored app nor this one
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        install("com.example.game");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Robolectric keeps the last package ended: game, once it is installed.
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());

        AppSettings.setAutoCloseOnScreenOff(false);
        shadowOf(app.getPackageManager()).removePackage("com.example.game");
        install("com.example.mail");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // With the setting off, mail is not ended: the last package ended is still game.
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
    }

    /** Remaining time as the status notification shows it. */
    private String remainingTime() {
        // The status notification has id 2; its custom view is inflated so the remaining_time text
        // can be read.
        return ((TextView) shadowOf(notifications()).getNotification(2).contentView.apply(app, null)
                .findViewById(R.id.remaining_time)).getText().toString();
    }

    @Test
    public void levelHistoryFeedsTheRemainingTime() throws Exception {
        // Half past the hour here: readings are not recorded, and the hour holds for 26 minutes.
        long now = System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(30 * 60000L - now % 3600000L, 3600000L), "half past"));
        setBattery(50, false);
        runStartedServices();
        // With no history, 50% left shows 10 h, i.e. 5% an hour.
        assertEquals("10 h 0 min", remainingTime());

        // 40 then charged to 70, 60, 50 now: the rise is left out, 10% an hour
        int[] levels = {50, 60, 70, 40};
        Calendar hour = Calendar.getInstance();
        for (int level : levels) {
            // Saved from the current hour backwards: 50 now, 60 an hour ago, 70 two hours ago, 40
            // three hours ago.
            AutoStartScheduler.saveBatteryLevel(app, hour.get(Calendar.DAY_OF_MONTH), hour.get(Calendar.HOUR_OF_DAY), level);
            hour.add(Calendar.HOUR_OF_DAY, -1);
        }
        // A fresh battery broadcast makes the service rebuild the notification from the new
        // history: 50% at 10% an hour is 5 h.
        setBattery(50, false);
        assertEquals("5 h 0 min", remainingTime());
    }

    @Test
    public void chargeFullAlertComesOncePerChargeWhileSoundIsOn() throws Exception {
        setBattery(99, true);
        runStartedServices();
        assertNull(shadowOf(notifications()).getNotification(3));
        // The charge-full alert has id 3 and appears on reaching 100% while charging.
        setBattery(100, true);
        assertTrue(shadowOf(notifications()).getNotification(3) != null);
        notifications().cancel(3);
        // A second 100% reading in the same charge brings no new alert.
        setBattery(100, true);
        assertNull(shadowOf(notifications()).getNotification(3));

        setBattery(90, false);
        // Unplugging at 90% starts a new charge, so 100% alerts again.
        setBattery(100, true);
        assertTrue(shadowOf(notifications()).getNotification(3) != null);

        notifications().cancel(3);
        AppSettings.setSoundEnabled(false);
        setBattery(90, false);
        // With sound off, reaching full charge posts no alert.
        setBattery(100, true);
        assertNull(shadowOf(notifications()).getNotification(3));
    }

    @Test
    public void serviceAlarmRepeatsAndRestartsTheService() throws Exception {
        runStartedServices();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // Repeats every 15 minutes; firing its PendingIntent directly starts AppService again.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);
        alarm.operation.send();
        idle();
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scheduleAlarmsHandTheirModeOn() {
        // Each receiver action reads its own extra: switch_key for ALARMSWITCH and restore_key for
        // ALARMRESTORE.
        app.sendBroadcast(new Intent("com.batterysaver.powermanager.ALARMSWITCH").setClass(app, AlarmModeReceiver.class)
                .putExtra("switch_key", "Sleep"));
        app.sendBroadcast(new Intent("com.batterysaver.powermanager.ALARMRESTORE").setClass(app, AlarmModeReceiver.class)
                .putExtra("restore_key", "Normal"));
        idle();
        ArrayList<String> modes = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("notify_user_change_mode".equals(sent.getAction())) {
                modes.add(sent.getStringExtra("modeChange"));
            }
        }
        // Both actions rebroadcast notify_user_change_mode with the mode in modeChange, in the
        // order the alarms arrived.
        assertEquals(Arrays.asList("Sleep", "Normal"), modes);
    }
}
