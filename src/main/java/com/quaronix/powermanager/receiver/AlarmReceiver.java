package com.quaronix.powermanager.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quaronix.powermanager.service.AppService;

/**
 * Starts AppService again on a repeating alarm, so the service comes back after the system
 * stopped it. Starting a running service only calls its onStartCommand.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The same PendingIntent each time, so a repeated call replaces the alarm instead of adding
     * one.
     */
    public static void scheduleAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AppService.class));
    }
}
