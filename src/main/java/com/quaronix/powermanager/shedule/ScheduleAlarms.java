/*
 * Sets and clears a pair of one-shot RTC alarms for each schedule item, both delivered as
 * broadcasts to AlarmModeReceiver. The ALARMSWITCH alarm fires at the start time carrying
 * typestart, and the ALARMRESTORE alarm fires at the stop time carrying typestop. Both use the
 * item key parsed as an integer as the request code, and their different actions keep the two
 * PendingIntents apart. cancelAlarms rebuilds intents with the same component, action and request
 * code so AlarmManager can match and remove both.
 */
package com.quaronix.powermanager.shedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quaronix.powermanager.receiver.AlarmModeReceiver;
import com.quaronix.powermanager.ui.data.ScheduleItemData;

import java.util.Calendar;

public class ScheduleAlarms {
    public static void scheduleAlarms(Context context, ScheduleItemData item) {
        setStartAlarm(context, item);
        setStopAlarm(context, item);
    }

    public static void cancelAlarms(Context context, ScheduleItemData item) {
        // These intents carry no extras, and extras play no part in PendingIntent matching, so
        // they still match the intents set in setStartAlarm and setStopAlarm.
        Intent startIntent = new Intent(context, AlarmModeReceiver.class);
        startIntent.setAction("com.batterysaver.powermanager.ALARMSWITCH");

        Intent restoreIntent = new Intent(context, AlarmModeReceiver.class);
        restoreIntent.setAction("com.batterysaver.powermanager.ALARMRESTORE");

        // Integer.valueOf throws NumberFormatException unless item.key is a decimal integer
        // string.
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, Integer.valueOf(item.key), startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent restorePendingIntent = PendingIntent.getBroadcast(context, Integer.valueOf(item.key), restoreIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(startPendingIntent);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(restorePendingIntent);
    }


    private static void setStartAlarm(Context context, ScheduleItemData item) {
        Intent intent = new Intent(context, AlarmModeReceiver.class);
        intent.setAction("com.batterysaver.powermanager.ALARMSWITCH");
        intent.putExtra("switch_key", item.typestart);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // scheduling the same key again delivers the newer typestart.
        PendingIntent startIntent = PendingIntent.getBroadcast(context, Integer.valueOf(item.key), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar startTime = Calendar.getInstance();
        long nowMillis = startTime.getTimeInMillis();

        startTime.set(Calendar.HOUR_OF_DAY, item.startHour);
        startTime.set(Calendar.MINUTE, item.startMinute);
        startTime.set(Calendar.SECOND, 0);

        // If the time today has already passed, the alarm moves to tomorrow. For example, at 22:30
        // with a start of 07:00, today's 07:00 is earlier, so 24 hours are added and it fires at
        // 07:00 tomorrow. At 06:00 it fires at 07:00 today. Milliseconds are not reset.
        if (nowMillis > startTime.getTimeInMillis()) {
            startTime.add(Calendar.HOUR, 24);
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, startTime.getTimeInMillis(), startIntent);
    }

    private static void setStopAlarm(Context context, ScheduleItemData item) {
        Intent intent = new Intent(context, AlarmModeReceiver.class);
        intent.setAction("com.batterysaver.powermanager.ALARMRESTORE");
        intent.putExtra("restore_key", item.typestop);
        PendingIntent stopIntent = PendingIntent.getBroadcast(context, Integer.valueOf(item.key), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar stopTime = Calendar.getInstance();
        long nowMillis = stopTime.getTimeInMillis();
        stopTime.set(Calendar.HOUR_OF_DAY, item.stopHour);
        stopTime.set(Calendar.MINUTE, item.stopMinute);
        stopTime.set(Calendar.SECOND, 0);

        // Same rule as the start alarm. With a start of 23:00, a stop of 01:00 and now 22:00,
        // start fires today and stop fires tomorrow at 01:00.
        if (nowMillis > stopTime.getTimeInMillis()) {
            stopTime.add(Calendar.HOUR, 24);
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, stopTime.getTimeInMillis(), stopIntent);
    }
}
