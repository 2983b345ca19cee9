/*
 * Tests the schedules tab by driving MainActivity and NewScheduleActivity as a user would.
 * openSchedules must run first: it sets main, which the row, editor and save helpers read. The
 * test builds each editor itself from the intent main started for a result, then hands the
 * editor's result code back to main with save. Saved schedules are checked in the "schedule_pref"
 * preferences, as an "index" counter plus one array string per key. Alarms are read from the
 * shadow AlarmManager, and each alarm's intent action tells the start alarm from the stop alarm.
 */
package com.quaronix.powermanager.shedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;
import com.quaronix.powermanager.mode.ModeFragment;
import com.quaronix.powermanager.prefs.ModeStorage;
import com.quaronix.powermanager.receiver.AlarmModeReceiver;
import com.quaronix.powermanager.ui.data.ScheduleItemData;
import com.quaronix.powermanager.ui.widget.ScheduleItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** The schedules tab: NewScheduleActivity, the list, the alarms and the modes they apply. */
public class SchedulesTest extends AppTest {
    /**
     * Action of a start alarm's intent; any other action on an AlarmModeReceiver intent is treated
     * here as the stop alarm.
     */
    private static final String SWITCH = "com.batterysaver.powermanager.ALARMSWITCH";
    /**
     * Assigned only by openSchedules, so every helper that reads it needs openSchedules called
     * first.
     */
    private MainActivity main;

    /**
     * Opens the saver-mode screen from the navigation menu, then selects tab index 1, where the
     * ScheduleListFragment rows are found.
     */
    private void openSchedules() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_saver_mode, 0);
        // Runs idle() after the menu action and again after the tab change, before any row is
        // looked up.
        idle();
        ((TabLayout) main.findViewById(R.id.my_tab_saver_mode)).getTabAt(1).select();
        idle();
    }

    /**
     * The preference file the app saves schedules into; tests read it and also seed it directly
     * before opening the tab.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("schedule_pref", Context.MODE_PRIVATE);
    }

    /**
     * Gives null when no row has that title, which the tests use to prove a row was renamed or
     * deleted.
     */
    private ScheduleItemView row(Class<? extends Fragment> tab, String title) {
        return row(main, tab, title);
    }

    /**
     * The time label exactly as displayed, for example "22:00".
     */
    private static String time(NewScheduleActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivityForResult takes the oldest recorded start off the queue, so call this
     * once for each click that opens the editor.
     */
    private NewScheduleActivity editor() {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The editor is built from the recorded intent so it sees the same extras main sent, such
        // as "key_schedule".
        return Robolectric.buildActivity(NewScheduleActivity.class, started.intent).setup().get();
    }

    /**
     * Clicking save must finish the editor; main then gets the editor's own intent and result code
     * with no data, and the list is checked after idle().
     */
    private void save(NewScheduleActivity editor) {
        editor.findViewById(R.id.schedule_save).performClick();
        assertTrue(editor.isFinishing());
        // Passing the editor's intent lets the shadow match the result to the request main made.
        shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
        idle();
    }

    /**
     * Clicking a time row opens a TimePickerDialog; the time is set on that dialog and confirmed
     * with its positive button, as a user would.
     */
    private static void pickTime(NewScheduleActivity editor, int row, int hour, int minute) {
        editor.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A long press as a user makes it: held past the long press time, then released. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Both events share the same down time, so the view treats them as one gesture; point (1,
        // 1) lies inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The idle() between down and up is what lets the hold pass the long press time before the
        // release.
        idle();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Only alarms still set are listed; cancelled ones drop out, which the isEmpty checks rely on.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void scheduleIsAddedListedAndEdited() {
        // A saved mode named "Work" shows up in the start-mode spinner at position 3, as asserted
        // below.
        ModeStorage.saveMode("Work", "[]");
        openSchedules();
        row(ScheduleListFragment.class, "+ Add new").performClick();
        NewScheduleActivity editor = editor();
        // A new schedule opens with a 22:00 start time.
        assertEquals("22:00", time(editor, R.id.schedule_start_time_value));
        pickTime(editor, R.id.schedule_start_time_layout, 6, 5);
        pickTime(editor, R.id.schedule_stop_time_layout, 8, 0);
        // Each click toggles one repeat box from its default state; after these clicks only Monday
        // and Wednesday are on, as the saved array and the list summary show.
        for (int id : new int[]{R.id.schedule_repeat_1, R.id.schedule_repeat_3, R.id.schedule_repeat_4,
                R.id.schedule_repeat_5, R.id.schedule_repeat_6}) {
            editor.findViewById(id).performClick();
        }
        Spinner start = editor.findViewById(R.id.schedule_start_mode);
        // Checked before it is selected, so a change in the spinner's item order fails here rather
        // than saving the wrong mode.
        assertEquals("Work", start.getItemAtPosition(3));
        start.setSelection(3);
        save(editor);
        // The counter goes from 0 to 1 and the schedule is stored under key "1" as start [h,m],
        // stop [h,m], seven repeat flags beginning on Monday, start mode, then stop mode; the stop
        // mode was left at "General".
        assertEquals(1, prefs().getInt("index", 0));
        assertEquals("[[6,5],[8,0],[true,false,true,false,false,false,false],\"Work\",\"General\"]",
                prefs().getString("1", null));
        // Row titles are zero-padded "HH:mm - HH:mm", so 6:05 to 8:00 reads "06:05 - 08:00".
        ScheduleItemView listed = row(ScheduleListFragment.class, "06:05 - 08:00");
        assertEquals("Mon, Wed", text(listed, R.id.widget_item_summary));
        assertEquals("Work", text(listed, R.id.widget_item_type));

        // The arrow reopens the editor with the schedule's key in "key_schedule", so saving
        // overwrites key "1" instead of adding a new key.
        listed.findViewById(R.id.widget_item_arrow).performClick();
        editor = editor();
        assertEquals("1", editor.getIntent().getStringExtra("key_schedule"));
        assertEquals("06:05", time(editor, R.id.schedule_start_time_value));
        // The reopened editor shows the saved repeat flags: repeat_2 is checked and repeat_1 is
        // not.
        assertTrue(((CheckBox) editor.findViewById(R.id.schedule_repeat_2)).isChecked());
        assertFalse(((CheckBox) editor.findViewById(R.id.schedule_repeat_1)).isChecked());
        assertEquals("Work", ((Spinner) editor.findViewById(R.id.schedule_start_mode)).getSelectedItem());
        pickTime(editor, R.id.schedule_stop_time_layout, 9, 15);
        save(editor);
        // Still only "index" and "1" after the edit, so no second schedule was created.
        assertEquals(2, prefs().getAll().size());
        assertNull(row(ScheduleListFragment.class, "06:05 - 08:00"));
        assertEquals("Mon, Wed", text(row(ScheduleListFragment.class, "06:05 - 09:15"), R.id.widget_item_summary));
    }

    @Test
    public void tapSetsAndCancelsBothAlarms_theyApplyTheModes_longPressDeletes() {
        // Seeded before the tab opens so the list reads it on start; commit() writes at once,
        // where apply() would not.
        prefs().edit().putInt("index", 1).putString("1",
                "[[6,5],[8,0],[true,false,true,false,false,false,false],\"Sleep\",\"Long\"]").commit();
        openSchedules();
        ScheduleItemView item = row(ScheduleListFragment.class, "06:05 - 08:00");
        // A tap on an off row selects it and sets two alarms, one for the start time and one for
        // the stop time.
        item.performClick();
        assertTrue(item.isSelected());
        assertEquals(2, alarms().size());
        // Each alarm's PendingIntent targets AlarmModeReceiver; the start intent carries its mode
        // in "switch_key", the stop intent in "restore_key".
        for (ScheduledAlarm alarm : alarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmModeReceiver.class.getName(), sent.getComponent().getClassName());
            boolean start = SWITCH.equals(sent.getAction());
            assertEquals(start ? "Sleep" : "Long", sent.getStringExtra(start ? "switch_key" : "restore_key"));
        }
        // A second tap turns the row off and cancels both alarms.
        item.performClick();
        assertFalse(item.isSelected());
        assertTrue(alarms().isEmpty());
        // A long press cancelled in the delete dialog leaves the row off.
        longPress(item);
        // right_btn is the dialog's cancel button; left_btn, used further down, confirms the
        // delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertFalse(item.isSelected());
        assertTrue(alarms().isEmpty());

        // Turned on again so both alarms can be fired.
        item.performClick();
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            boolean start = SWITCH.equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction());
            // Its broadcast goes to AlarmModeReceiver, which tells the modes tab.
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
            idle();
            // The stop intent carries "Long", yet the modes tab lists that mode as "Long standby",
            // so the row title differs from the extra.
            String mode = start ? "Sleep" : "Long standby";
            assertTrue(mode, row(ModeFragment.class, mode).isSelected());
            // Applying Sleep leaves brightness at 60 and Long standby at 180, so each fired alarm
            // is seen to change the screen setting.
            assertEquals(start ? 60 : 180, Settings.System.getInt(app.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, -1));
        }

        // Its alarms are set again, then a long press deletes it with them.
        item.performClick();
        // The row is still on after both alarms fired, so the first tap turns it off and this one
        // sets both alarms again; two alarms would not be left if the row had been off.
        item.performClick();
        assertEquals(2, alarms().size());
        // performLongClick goes straight to the delete dialog without the touch events longPress
        // sends.
        item.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        assertNull(row(ScheduleListFragment.class, "06:05 - 08:00"));
        // Deleting removes key "1" but leaves the "index" counter as it was.
        assertEquals("[index]", prefs().getAll().keySet().toString());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void eachAlarmIsAtItsTimesNextOccurrence() {
        // Built directly and passed to ScheduleAlarms.scheduleAlarms without the UI; 00:00 and
        // 23:59 are the earliest and latest times of a day.
        ScheduleItemData item = new ScheduleItemData();
        item.key = "7";
        item.startHour = 0;
        item.startMinute = 0;
        item.stopHour = 23;
        item.stopMinute = 59;
        ScheduleAlarms.scheduleAlarms(app, item);
        for (ScheduledAlarm alarm : alarms()) {
            boolean start = SWITCH.equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction());
            assertNextOccurrence(alarm.triggerAtTime, start ? 0 : 23, start ? 0 : 59);
        }
        // Checked after the loop because an empty alarm list would pass the loop with no assertion
        // at all.
        assertEquals(2, alarms().size());
    }

    /** Within the next day, at the given time of day. */
    private static void assertNextOccurrence(long at, int hour, int minute) {
        // Read after the alarms were set, so a trigger time at the current second is only just
        // behind it.
        long now = System.currentTimeMillis();
        // Allows 1 s behind now and at most 24 h ahead; for example at 23:59:30 the 23:59 stop
        // time has passed, so the alarm must fall on the next day, about 23 h 59 min 30 s ahead.
        assertTrue(at > now - 1000 && at <= now + 24 * 3600 * 1000L);
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(at);
        // Hour and minute are read in the default time zone, the same one Calendar.getInstance
        // uses.
        assertEquals(hour, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, when.get(Calendar.MINUTE));
        // The second field must be zero, so the trigger falls on the minute itself.
        assertEquals(0, when.get(Calendar.SECOND));
    }
}
