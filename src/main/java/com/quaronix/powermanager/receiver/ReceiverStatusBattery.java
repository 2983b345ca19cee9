package com.quaronix.powermanager.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;

import com.quaronix.powermanager.data.IgnoredApp;
import com.quaronix.powermanager.data.IgnoredAppStore;
import com.quaronix.powermanager.optimize.OptimizeBatteryActivity;
import com.quaronix.powermanager.prefs.AppSettings;
import com.quaronix.powermanager.prefs.AutoStartScheduler;
import com.quaronix.powermanager.ui.data.BatteryInfo;
import com.quaronix.powermanager.util.NotificationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Held by AppService. Turns the system battery broadcast into a BatteryInfo with the remaining
 * time, sends it to the screens, updates the notification, and handles charger and screen-off.
 */
public class ReceiverStatusBattery extends BroadcastReceiver {
    private static final String ACTION_BATTERY_CHANGED_SEND = "com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND";
    private static final String ACTION_BATTERY_NEED_UPDATE = "com.batterysaver.powermanager.ACTION_BATTERY_NEED_UPDATE";

    // Percent lost per hour while no recorded history shows a drop yet.
    private static final float TYPICAL_DROP_PER_HOUR = 5f;
    // Minutes per percent while charging, by power source.
    private static final float CHARGE_MINUTES_PER_PERCENT_AC = 1.5f;
    private static final float CHARGE_MINUTES_PER_PERCENT_USB = 3f;
    private static final float CHARGE_MINUTES_PER_PERCENT_WIRELESS = 2f;
    // How many hours back the recorded levels are read.
    private static final int HISTORY_HOURS = 24;

    private BatteryInfo latestInfo;
    // Set when the charge-full alert was handled, cleared when the charger is unplugged.
    private boolean chargeFullNotified = false;

    /**
     * Registers on the application context, so that unregister works from any context of the
     * same app.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_BATTERY_NEED_UPDATE);
        // System broadcasts still reach a not exported receiver; the update request comes from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.getApplicationContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.getApplicationContext().registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.getApplicationContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            onBatteryChanged(context, intent);
        } else if (ACTION_BATTERY_NEED_UPDATE.equals(action)) {
            if (latestInfo != null) {
                sendBatteryInfo(context, latestInfo);
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            if (AppSettings.isAutoFastChargeEnabled()) {
                Intent optimizeIntent = new Intent(context, OptimizeBatteryActivity.class);
                optimizeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                optimizeIntent.putExtra("isCharging", true);
                optimizeIntent.putExtra("isEnableFastChargeFromService", true);
                context.startActivity(optimizeIntent);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (AppSettings.isAutoCloseOnScreenOff()) {
                killBackgroundApps(context);
            }
        }
    }

    private void onBatteryChanged(Context context, Intent intent) {
        BatteryInfo info = new BatteryInfo();
        info.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        info.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        info.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        info.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        info.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        info.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        info.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        info.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        // A full battery on the charger counts as charging, as on the home screen.
        boolean isCharging = info.status == BatteryManager.BATTERY_STATUS_CHARGING
                || info.status == BatteryManager.BATTERY_STATUS_FULL;

        clearStaleNextHour(context);
        AutoStartScheduler.recordBatteryLevel(context, info.level);

        int minutesLeft;
        if (isCharging) {
            minutesLeft = getChargeMinutesLeft(info.level, info.plugged);
        } else {
            minutesLeft = getDischargeMinutesLeft(context, info.level);
        }
        info.hourleft = minutesLeft / 60;
        info.minleft = minutesLeft % 60;

        latestInfo = info;
        sendBatteryInfo(context, info);

        if (AppSettings.isNotificationEnabled()) {
            NotificationHelper.getInstance(context).showBatteryNotification(info.level, info.temperature,
                    info.hourleft, info.minleft, isCharging);
        }

        if (info.plugged == 0) {
            chargeFullNotified = false;
        } else if (isCharging && (info.status == BatteryManager.BATTERY_STATUS_FULL || info.level == 100)
                && !chargeFullNotified) {
            chargeFullNotified = true;
            if (AppSettings.isSoundEnabled()) {
                NotificationHelper.getInstance(context).showChargeFullNotification();
            }
        }
    }

    private void sendBatteryInfo(Context context, BatteryInfo info) {
        Intent it = new Intent(ACTION_BATTERY_CHANGED_SEND);
        it.setPackage(context.getPackageName());
        it.putExtra("battery_info_key", info);
        context.sendBroadcast(it);
    }

    private int getChargeMinutesLeft(int level, int plugged) {
        float minutesPerPercent;
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            minutesPerPercent = CHARGE_MINUTES_PER_PERCENT_AC;
        } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            minutesPerPercent = CHARGE_MINUTES_PER_PERCENT_WIRELESS;
        } else {
            minutesPerPercent = CHARGE_MINUTES_PER_PERCENT_USB;
        }
        return (int) (Math.max(0, 100 - level) * minutesPerPercent);
    }

    /**
     * Walks the recorded hourly levels back from the current hour and averages the drop over the
     * hours in which the level did not rise; hours with a missing neighbour or a rise (charging)
     * are left out. Example: 80 at 10:00, 76 at 11:00, 70 at 12:00 gives 5 per hour, so level 70
     * lasts 14 hours.
     */
    private int getDischargeMinutesLeft(Context context, int level) {
        Calendar calendar = Calendar.getInstance();
        int newerLevel = AutoStartScheduler.getSavedLevel(context,
                AutoStartScheduler.buildLevelKey(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY)));
        int totalDrop = 0;
        int hours = 0;
        for (int i = 0; i < HISTORY_HOURS; i++) {
            calendar.add(Calendar.HOUR_OF_DAY, -1);
            int olderLevel = AutoStartScheduler.getSavedLevel(context,
                    AutoStartScheduler.buildLevelKey(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY)));
            if (olderLevel != -1 && newerLevel != -1 && olderLevel >= newerLevel) {
                totalDrop += olderLevel - newerLevel;
                hours++;
            }
            newerLevel = olderLevel;
        }
        float dropPerHour = TYPICAL_DROP_PER_HOUR;
        if (hours > 0 && totalDrop > 0) {
            dropPerHour = totalDrop / (float) hours;
        }
        return (int) (level / dropPerHour * 60);
    }

    /**
     * recordBatteryLevel does not overwrite a slot, so a value left in the next hour's slot from
     * an earlier month would block the new one. Between minute 4 and 56 nothing of this hour can
     * be in that slot yet, so whatever is there is old.
     */
    private void clearStaleNextHour(Context context) {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        if (minute > 3 && minute < 57) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            String key = AutoStartScheduler.buildLevelKey(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY));
            AutoStartScheduler.removeSavedLevel(context, key);
        }
    }

    /**
     * Ends the background processes of every installed app except this one and the apps on the
     * ignore list.
     */
    private void killBackgroundApps(Context context) {
        ArrayList<IgnoredApp> ignoredApps = new IgnoredAppStore(context).loadIgnoredApps();
        HashSet<String> ignoredPackages = new HashSet<String>();
        for (IgnoredApp ignoredApp : ignoredApps) {
            ignoredPackages.add(ignoredApp.getPackageName());
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : packages) {
            if (!appInfo.packageName.equals(context.getPackageName())
                    && !ignoredPackages.contains(appInfo.packageName)) {
                activityManager.killBackgroundProcesses(appInfo.packageName);
            }
        }
    }
}
