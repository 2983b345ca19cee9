/*
 * Robolectric tests of the saver modes tab. Each test opens MainActivity, switches the navigation
 * drawer to the modes fragment, and clicks mode rows. It reads the rows of the details dialog,
 * applies a mode with the dialog's left button, and checks the system settings, Wi-Fi, Bluetooth,
 * ringer mode and started activities that result. Custom modes are edited in NewModeActivity,
 * which the fragment starts for a result. finish() saves the mode and passes the result back to
 * MainActivity, and the stored JSON is read back through ModeStorage. Name checks and the
 * value-to-label table are tested on their own.
 */
package com.quaronix.powermanager.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;
import com.quaronix.powermanager.prefs.ModeStorage;
import com.quaronix.powermanager.ui.widget.ScheduleItemView;
import com.quaronix.powermanager.util.SystemInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The saver modes tab: the built-in modes, and custom ones made in NewModeActivity. */
public class SaverModesTest extends AppTest {
    /**
     * Set by openModes(); row(), editor() and finish() all use it, so each test calls openModes()
     * first.
     */
    private MainActivity main;

    private void openModes() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_saver_mode, 0);
        idle();
        // Drops activities started during setup, so later getNextStartedActivity() calls see only
        // those the test itself caused.
        shadowOf(app).clearNextStartedActivities();
    }

    private ScheduleItemView row(String title) {
        // Returns null when no row has the title, which the delete check relies on.
        return row(main, ModeFragment.class, title);
    }

    private static View dialogView(int id) {
        // Reads from the most recently shown dialog; with none shown this throws a
        // NullPointerException.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String dialogText(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    /** The detail rows of the latest dialog, as "label: value". */
    private static List<String> details() {
        // The dialog body's second child holds one view per setting; each is read as summary plus
        // value, e.g. "Screen brightness: 50%".
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialogView(R.id.dialog_body)).getChildAt(1);
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            result.add(text(rows.getChildAt(i), R.id.summary) + ": " + text(rows.getChildAt(i), R.id.value));
        }
        return result;
    }

    private int system(String name) {
        // -1 when the setting was never written, so an unapplied value fails the equality checks.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    /** Runs the editor that the fragment started. */
    private NewModeActivity editor() {
        // Takes the next activity started for a result; this fails if the fragment started none.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(NewModeActivity.class, started.intent).setup().get();
    }

    /** Saves, and hands the editor's result back to the fragment as the framework does. */
    private void finish(NewModeActivity editor) {
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        // The editor's own intent is passed as the request, so Robolectric matches it to the
        // started-for-result call and delivers the result code to MainActivity, with no data.
        shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
        idle();
    }

    @Test
    public void builtInModeShowsItsSettingsAndApplyingChangesThem() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each state here is the opposite of what Long standby sets: Wi-Fi off, Bluetooth on,
        // vibrate, location on.
        wifi.setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().enable();
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        openModes();

        row("Long standby").performClick();
        // The dialog title is "Long", not the row text "Long standby".
        assertEquals("Long", dialogText(R.id.title));
        assertEquals(Arrays.asList("Screen brightness: 50%", "Screen timeout: 1 minute", "Sound: On",
                "Wi-Fi: On", "Bluetooth: Off", "Mobile data: Off", "Airplane mode: Off", "GPS: Off"), details());
        dialogView(R.id.left_btn).performClick();
        // Values from the table in settingValuesNameTheirLabels: 180 is shown as 50% and 60000 as
        // 1 minute.
        assertEquals(180, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        // "Sound: On" maps to the normal ringer mode.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Location can't be switched by an app: its settings screen opens.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(row("Long standby").isSelected());
        // The selected mode's details offer no button to apply it again.
        row("Long standby").performClick();
        assertEquals(View.GONE, dialogView(R.id.button_panel).getVisibility());

        row("Sleep").performClick();
        dialogView(R.id.left_btn).performClick();
        // Brightness 60, shown as 0%; 15 s timeout; vibrate; Wi-Fi off.
        assertEquals(60, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertFalse(wifi.isWifiEnabled());
        assertTrue(row("Sleep").isSelected());
        // Applying Sleep moves the selection off Long standby: only one row is selected.
        assertFalse(row("Long standby").isSelected());
        // Sleep's airplane mode is not applied on SDK 35: only the location screen opens.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void customModeIsAddedEditedAppliedAndDeleted() throws Exception {
        openModes();
        row("+ Add new").performClick();
        NewModeActivity editor = editor();
        // The add row marks its request with is_add true.
        assertTrue(editor.getIntent().getBooleanExtra("is_add", false));
        ((EditText) editor.findViewById(R.id.nameedit)).setText("Work");
        // Clicking a switch row turns its switch on: stored entry 3, the Wi-Fi switch, becomes -10
        // (On).
        editor.findViewById(R.id.wlan_layout).performClick();
        editor.findViewById(R.id.brightness_layout).performClick();
        ((ViewGroup) ((ViewGroup) dialogView(R.id.dialog_body)).getChildAt(1)).getChildAt(2).performClick();
        dialogView(R.id.left_btn).performClick();
        finish(editor);
        // Each stored entry is a pair: index 0 holds a label string id and index 1 holds the
        // value.
        JSONArray stored = new JSONArray(ModeStorage.getMode("Work"));
        // Brightness 255, the default 15000 timeout, then switches: -9 is Off and -10 is On.
        assertEquals(Arrays.asList(255, 15000, -9, -10, -9, -9, -9, -9), valuesOf(stored));
        assertEquals(R.string.mode_newmode_wifinet_switch, stored.getJSONArray(3).getInt(0));
        // The edit arrow opens the stored mode with its switches as saved.
        row("Work").findViewById(R.id.widget_item_arrow).performClick();
        editor = editor();
        assertEquals("Work", ((EditText) editor.findViewById(R.id.nameedit)).getText().toString());
        assertEquals("100%", text(editor.findViewById(R.id.brightness_layout), R.id.settingvalue));
        assertTrue(((CheckBox) editor.findViewById(R.id.wlan_layout).findViewById(R.id.switchicon)).isChecked());
        assertFalse(((CheckBox) editor.findViewById(R.id.vibrate_layout).findViewById(R.id.switchicon)).isChecked());
        ((EditText) editor.findViewById(R.id.nameedit)).setText("Office");
        // Vibrate is stored entry 2, which flips from -9 to -10 below.
        editor.findViewById(R.id.vibrate_layout).performClick();
        finish(editor);
        // Renaming replaces the old key: only Office remains stored.
        assertEquals(Arrays.asList("Office"), new ArrayList<String>(ModeStorage.getAllModes().keySet()));
        assertEquals(Arrays.asList(255, 15000, -10, -10, -9, -9, -9, -9),
                valuesOf(new JSONArray(ModeStorage.getMode("Office"))));

        // A lower brightness is set first, so applying Office visibly raises it to 255.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 60);
        row("Office").performClick();
        assertEquals("Screen brightness: 100%", details().get(0));
        dialogView(R.id.left_btn).performClick();
        assertEquals(255, system(Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(row("Office").isSelected());

        // true means the long click was handled; it opens a delete confirmation, and its left
        // button confirms.
        assertTrue(row("Office").performLongClick());
        dialogView(R.id.left_btn).performClick();
        assertNull(row("Office"));
        assertTrue(ModeStorage.getAllModes().isEmpty());
    }

    private static List<Integer> valuesOf(JSONArray mode) throws Exception {
        List<Integer> values = new ArrayList<Integer>();
        for (int i = 0; i < mode.length(); i++) {
            // Keeps only the value of each pair, in stored order.
            values.add(mode.getJSONArray(i).getInt(1));
        }
        return values;
    }

    @Test
    public void takenAndReservedNamesAreRefused() {
        // Work is tried last, after the first iteration has saved it, so it fails as already
        // existing while the rest fail as invalid.
        for (String name : new String[]{"Long", "General", "Sleep", "Addnew", "Mycustom", "Work"}) {
            NewModeActivity editor = Robolectric.buildActivity(NewModeActivity.class,
                    new Intent().putExtra("is_add", true)).setup().get();
            ((EditText) editor.findViewById(R.id.nameedit)).setText(name);
            editor.findViewById(R.id.save).performClick();
            // An editor that is not finishing means the save was refused and its dialog shown.
            assertFalse(name, editor.isFinishing());
            assertEquals(name, app.getString(name.equals("Work") ? R.string.dialog_message_mode_exits
                    : R.string.dialog_message_mode_Invalid), dialogText(R.id.message));
            // Refused before and after a first custom mode exists.
            ModeStorage.saveMode("Work", "[]");
        }
        // Repeated saves of Work share one key, and none of the refused names was stored.
        assertEquals(1, ModeStorage.getAllModes().size());

        // A mode renamed to another's name is refused too, and neither is lost.
        ModeStorage.saveMode("Home", "[]");
        NewModeActivity editor = Robolectric.buildActivity(NewModeActivity.class,
                new Intent().putExtra("is_add", false).putExtra("key", "Home")).setup().get();
        ((EditText) editor.findViewById(R.id.nameedit)).setText("Work");
        editor.findViewById(R.id.save).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(app.getString(R.string.dialog_message_mode_exits), dialogText(R.id.message));
        // Both Home and Work are still stored.
        assertEquals(2, ModeStorage.getAllModes().size());
    }

    @Test
    public void settingValuesNameTheirLabels() {
        // Screen timeouts in milliseconds, brightness on a 0–255 scale (60, 180, 255), and -9/-10
        // for switches Off/On.
        int[] values = {15000, 30000, 60000, 120000, 600000, 1800000, 60, 180, 255, -9, -10};
        String[] labels = {"15 seconds", "30 seconds", "1 minute", "2 minutes", "10 minutes", "30 minutes",
                "0%", "50%", "100%", "Off", "On"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(labels[i], app.getString(SystemInfo.getModeStringId(values[i])));
        }
    }
}
