/*
 * Tests of stored timing rules. The battery-level history keeps at most one reading per hour, and
 * only readings taken near the full hour count. The interval check elapses about two minutes after
 * a stored time. The local clock is moved by changing the JVM default time zone, which is restored
 * after each test.
 */
package com.quaronix.powermanager.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.quaronix.powermanager.AppTest;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class PrefsTest extends AppTest {
    /**
     * Captured when the test instance is created, before atMinute() changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the local clock some hours on, to the given minute of the hour, and gives the local time. */
    private static Calendar atMinute(int hours, int minute) {
        long now = System.currentTimeMillis();
        // The offset moves the UTC minute to the wanted one. If now is 20 minutes past the UTC
        // hour and minute is 3, then (180,000 − 1,200,000) floorMod 3,600,000 = 2,580,000 ms,
        // which is 43 minutes on, so local time reads minute 3, plus the whole hours asked for.
        TimeZone.setDefault(new SimpleTimeZone(hours * 3600000
                + (int) Math.floorMod(minute * 60000L - now % 3600000L, 3600000L), "test"));
        return Calendar.getInstance();
    }

    private int saved(Calendar hour) {
        // Entries are keyed by day of month and hour of day, so a day change moves the key too.
        return AutoStartScheduler.getSavedLevel(app,
                AutoStartScheduler.buildLevelKey(hour.get(Calendar.DAY_OF_MONTH), hour.get(Calendar.HOUR_OF_DAY)));
    }

    @Test
    public void levelIsRecordedOnlyNearTheFullHourOncePerHour() {
        atMinute(0, 30);
        AutoStartScheduler.recordBatteryLevel(app, 50);
        // A reading at minute 30 leaves the history file empty.
        assertTrue(app.getSharedPreferences(AutoStartScheduler.historyPrefsName, 0).getAll().isEmpty());

        Calendar early = atMinute(0, 3);
        AutoStartScheduler.recordBatteryLevel(app, 48);
        // The second reading in the same hour is ignored: 48 stays.
        AutoStartScheduler.recordBatteryLevel(app, 47);
        assertEquals(48, saved(early));

        // from minute 57 the reading counts for the next hour
        Calendar late = atMinute(5, 57);
        AutoStartScheduler.recordBatteryLevel(app, 45);
        // add() also rolls the day over when the next hour falls on the next day.
        late.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals(45, saved(late));
    }

    @Test
    public void intervalElapsesTwoMinutesAfterTheStoredTime() {
        // With nothing stored, the interval counts as elapsed.
        assertTrue(AppSettings.isIntervalElapsed(app, "junk_clean"));
        SharedPreferences prefs = app.getSharedPreferences("my_battery_saver_preferences", 0);
        prefs.edit().putLong("junk_clean", System.currentTimeMillis() - 100000).commit();
        // 100 s ago has not elapsed and 125 s ago has; a two-minute limit of 120 s lies between
        // them.
        assertFalse(AppSettings.isIntervalElapsed(app, "junk_clean"));
        prefs.edit().putLong("junk_clean", System.currentTimeMillis() - 125000).commit();
        assertTrue(AppSettings.isIntervalElapsed(app, "junk_clean"));
    }
}
