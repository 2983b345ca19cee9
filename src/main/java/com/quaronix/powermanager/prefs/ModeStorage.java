/*
 * Stores named mode settings as strings in a SharedPreferences file whose name appends the hash of
 * its base name. getInstance must be called once before the static methods, since only the
 * constructor opens prefs, and the file opened first is kept for all later instances.
 */
package com.quaronix.powermanager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class ModeStorage {
    public static final String modePrefsName = "mode_pref" + "mode_pref".hashCode();
    private static ModeStorage instance;
    private static SharedPreferences prefs;
    Context appContext;

    private ModeStorage(Context context) {
        this.appContext = context.getApplicationContext();
        if (prefs == null) {
            prefs = context.getSharedPreferences(modePrefsName, Context.MODE_PRIVATE);
        }
    }

    public static ModeStorage getInstance(Context context) {
        if (instance == null) {
            instance = new ModeStorage(context);
        }
        return instance;
    }

    public static Map<String, ?> getAllModes() {
        return prefs.getAll();
    }

    public static void saveMode(String key, String settings) {
        prefs.edit().putString(key, settings).commit();
    }

    public static void removeMode(String key) {
        prefs.edit().remove(key).commit();
    }

    public static String getMode(String key) {
        // A key never saved reads as an empty string.
        return prefs.getString(key, "");
    }
}
