package com.quaronix.powermanager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AutoStartScheduler {
    /**
     * The file name is this text followed by its own hashCode, so callers must use this constant
     * rather than the bare literal.
     */
    public static final String historyPrefsName = "history_info" + "history_info".hashCode();

    // Records the level once per day/hour slot, only close to the full hour (minute <= 3 or >= 57).
    public static void recordBatteryLevel(Context context, int i) {
        Calendar instance = Calendar.getInstance();
        int i2 = instance.get(12);
        // Field 12 is the minute. Readings from minute 4 to 56 are dropped.
        if (i2 <= 3 || i2 >= 57) {
            // From minute 57 the reading counts for the next hour. For example, 13:58 is stored as
            // hour 14, and 23:58 rolls over to the next day at hour 0.
            if (i2 >= 57) {
                instance.add(11, 1);
            }
            // Field 5 is the day of month and field 11 the hour of day. An entry left from an
            // earlier month with the same day and hour keeps this one from being written.
            i2 = instance.get(5);
            int i3 = instance.get(11);
            if (!context.getSharedPreferences(historyPrefsName, 0).contains(buildLevelKey(i2, i3))) {
                saveBatteryLevel(context, i2, i3, i);
            }
        }
    }

    public static void saveBatteryLevel(Context context, int i, int i2, int i3) {
        SharedPreferences.Editor edit = context.getSharedPreferences(historyPrefsName, 0).edit();
        edit.putInt(buildLevelKey(i, i2), i3);
        edit.commit();
    }

    public static int getSavedLevel(Context context, String str) {
        // Returns -1 when nothing is stored under the key.
        return context.getSharedPreferences(historyPrefsName, 0).getInt(str, -1);
    }

    public static void removeSavedLevel(Context context, String str) {
        context.getSharedPreferences(historyPrefsName, 0).edit().remove(str).commit();
    }

    public static String buildLevelKey(int i, int i2) {
        // Day 5, hour 14 gives "bat_time_5_14".
        return "bat_time_" + String.valueOf(i) + "_" + String.valueOf(i2);
    }
}
