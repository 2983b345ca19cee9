/*
 * Keeps app settings in one SharedPreferences file through static fields shared by all callers.
 * The private constructor, reached through getInstance, fills the static context, prefs and
 * editor; saveTimestamp and setLanguage create prefs and editor themselves when missing, and
 * isIntervalElapsed creates only prefs. Every other getter and setter uses prefs or editor
 * directly, so one of those paths must have run first. Each setter commits at once, and
 * saveTimestamp with isIntervalElapsed forms a two-minute cooldown per key.
 */
package com.quaronix.powermanager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    private static Context context;
    private static SharedPreferences.Editor editor;
    private static AppSettings instance;
    private static SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("my_battery_saver_preferences", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    public static AppSettings getInstance(Context context) {
        // Only the first call builds the object, so the context given then is the one kept in the
        // static field; contexts passed later are ignored.
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return null;
    }

    public static void saveTimestamp(String key) {
        if (prefs == null) {
            // Falls back on the static context, which only the constructor sets, so getInstance
            // must have been called once before.
            prefs = context.getSharedPreferences("my_battery_saver_preferences", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        long currentTimeMillis = System.currentTimeMillis();
        editor.putLong(key, currentTimeMillis);
        editor.commit();
    }

    // True unless a timestamp was stored under the key less than two minutes ago.
    public static boolean isIntervalElapsed(Context context, String key) {
        long currentTimeMillis = System.currentTimeMillis();
        if (prefs == null) {
            prefs = context.getSharedPreferences("my_battery_saver_preferences", Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            // A missing key defaults to now, and the savedTime != now test treats that as never
            // stored.
            // Stored 60000 ms ago gives false, 120000 ms or more gives true. A stored time ahead
            // of the clock also gives false.
            long savedTime = prefs.getLong(key, currentTimeMillis);
            // A value saved in the same millisecond as this read equals currentTimeMillis and also
            // counts as elapsed.
            if (savedTime != currentTimeMillis && currentTimeMillis - savedTime < 120000) {
                return false;
            }
        }
        return true;
    }

    public static void setSoundEnabled(boolean enabled) {
        // editor is null until the constructor, saveTimestamp or setLanguage has run; commit
        // writes synchronously before returning.
        editor.putBoolean("is_sound_enable", enabled);
        editor.commit();
    }

    public static boolean isSoundEnabled() {
        // Sound, notification, auto fast charge and auto close on screen off all read as true when
        // never set.
        return prefs.getBoolean("is_sound_enable", true);
    }

    public static void setNotificationEnabled(boolean enabled) {
        editor.putBoolean("is_notification_enable", enabled);
        editor.commit();
    }

    public static boolean isNotificationEnabled() {
        return prefs.getBoolean("is_notification_enable", true);
    }

    public static void setAutoFastChargeEnabled(boolean enabled) {
        editor.putBoolean("is_auto_fast_charge_enable", enabled);
        editor.commit();
    }

    public static boolean isAutoFastChargeEnabled() {
        return prefs.getBoolean("is_auto_fast_charge_enable", true);
    }

    public static void setAutoCloseOnScreenOff(boolean enabled) {
        editor.putBoolean("is_auto_close_app_when_screen_off_enable", enabled);
        editor.commit();
    }

    public static boolean isAutoCloseOnScreenOff() {
        return prefs.getBoolean("is_auto_close_app_when_screen_off_enable", true);
    }

    public static String getLanguage() {
        return prefs.getString("my_battery_saver_language", "en");
    }

    /**
     * Takes its own context so it can open the preferences file without the static one set by the
     * constructor.
     */
    public static void setLanguage(Context context, String language) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("my_battery_saver_preferences", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString("my_battery_saver_language", language);
        editor.commit();
    }

    public static void setTemperatureUnit(int unit) {
        editor.putInt("temperature_unit", unit);
        editor.commit();
    }

    public static int getTemperatureUnit() {
        return prefs.getInt("temperature_unit", 1);
    }

    public static void setFirstChargeComplete(boolean complete) {
        // The last-charge values are committed one key at a time, so each write is separate and a
        // reader between calls can see a mix of old and new values.
        editor.putBoolean("is_first_charge_complete", complete);
        editor.commit();
    }

    public static void setLastChargeType(String type) {
        editor.putString("last_charge_type", type);
        editor.commit();
    }

    public static void setLastChargeStartLevel(int level) {
        editor.putInt("last_charge_start_level", level);
        editor.commit();
    }

    public static void setLastChargeStopLevel(int level) {
        editor.putInt("last_charge_stop_level", level);
        editor.commit();
    }

    public static void setLastChargeTime(long time) {
        editor.putLong("last_charge_time", time);
        editor.commit();
    }
}
