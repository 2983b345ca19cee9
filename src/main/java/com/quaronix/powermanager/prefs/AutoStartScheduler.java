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
    public static void recordBatteryLevel(Context context, int level) {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        // Readings from minute 4 to 56 are dropped.
        if (minute <= 3 || minute >= 57) {
            // From minute 57 the reading counts for the next hour. For example, 13:58 is stored as
            // hour 14, and 23:58 rolls over to the next day at hour 0.
            if (minute >= 57) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            // An entry left from an earlier month with the same day and hour keeps this one from
            // being written.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (!context.getSharedPreferences(historyPrefsName, Context.MODE_PRIVATE).contains(buildLevelKey(day, hour))) {
                saveBatteryLevel(context, day, hour, level);
            }
        }
    }

    public static void saveBatteryLevel(Context context, int day, int hour, int level) {
        SharedPreferences.Editor edit = context.getSharedPreferences(historyPrefsName, Context.MODE_PRIVATE).edit();
        edit.putInt(buildLevelKey(day, hour), level);
        edit.commit();
    }

    public static int getSavedLevel(Context context, String key) {
        // Returns -1 when nothing is stored under the key.
        return context.getSharedPreferences(historyPrefsName, Context.MODE_PRIVATE).getInt(key, -1);
    }

    public static void removeSavedLevel(Context context, String key) {
        context.getSharedPreferences(historyPrefsName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public static String buildLevelKey(int day, int hour) {
        // Day 5, hour 14 gives "bat_time_5_14".
        return "bat_time_" + String.valueOf(day) + "_" + String.valueOf(hour);
    }
}
