/*
 * Drives MainActivity under Robolectric through battery changes and checks what the home screen,
 * the device info page, the status notification and the charge tips dialog show. Each test builds
 * the screen with start, then calls setBattery again to change the level or the charger state and
 * reads the views straight back. Settings such as the temperature unit or fast charge are stored
 * before start.
 */
package com.quaronix.powermanager.view.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;
import com.quaronix.powermanager.dialog.ChargeProcessDialog;
import com.quaronix.powermanager.optimize.OptimizeBatteryActivity;
import com.quaronix.powermanager.prefs.AppSettings;
import com.quaronix.powermanager.ui.WaveLoadingView;
import com.quaronix.powermanager.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class HomeFragmentTest extends AppTest {
    /**
     * Order matters: the battery is set and started services run before setup() creates and
     * resumes MainActivity, and idle() drains posted work so the first reads see a settled screen.
     */
    private Activity start(int level, boolean charging) throws Exception {
        setBattery(level, charging);
        runStartedServices();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The wave view keeps its centre text in the private field centerTitle, which is read by
     * reflection. assertEquals compares by equals, so only a String equal to the expected text,
     * such as "57%", matches.
     */
    private static Object centreTitle(Activity activity) throws Exception {
        Field title = WaveLoadingView.class.getDeclaredField("centerTitle");
        title.setAccessible(true);
        return title.get(activity.findViewById(R.id.home_battery_status));
    }

    @Test
    public void batteryChangeReachesHomeDeviceInfoAndNotification() throws Exception {
        // Unit 0 is Fahrenheit, as temperatureUnitFlips in SettingsViewTest shows, so the 86.9°F
        // expected below is 30.5 °C converted: 30.5 × 9 / 5 + 32 = 86.9.
        AppSettings.setTemperatureUnit(0);
        Activity activity = start(57, false);
        assertEquals("57%", centreTitle(activity));
        // Unplugged, the label is the time-left one, and the estimate works out as 57 / 5 = 11.4
        // hours, that is 11 hours and 0.4 × 60 = 24 minutes.
        assertEquals(app.getString(R.string.battery_info_value_timer_left), text(activity, R.id.battery_info_remaining_time_label));
        // 57% at the typical 5% an hour
        assertEquals("11 24", text(activity, R.id.widget_time_hours) + " " + text(activity, R.id.widget_time_minutes));

        // On the charger the label turns to time until full: 42 × 1.5 = 63 minutes, shown as 1
        // hour and 03, with the minutes padded to two digits.
        setBattery(58, true);
        assertEquals("58%", centreTitle(activity));
        assertEquals(app.getString(R.string.battery_info_value_charging_timer_left), text(activity, R.id.battery_info_remaining_time_label));
        // 42% at 1.5 minutes a percent on the charger
        assertEquals("1 03", text(activity, R.id.widget_time_hours) + " " + text(activity, R.id.widget_time_minutes));

        // Id 2 is the same foreground notification id that SettingsViewTest expects; the icon is
        // chosen per level, here the 58 drawable.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals(R.drawable.battery_noti_58, notification.icon);
        View content = notification.contentView.apply(app, null);
        assertEquals("58%", ((TextView) content.findViewById(R.id.battery_num)).getText().toString());
        assertEquals("86.9°F", ((TextView) content.findViewById(R.id.temperature)).getText().toString());

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_device_info, 0);
        idle();
        assertEquals("Good", text(activity, R.id.device_battery_info_field_detail_status));
        assertEquals("86.9°F", text(activity, R.id.device_battery_info_field_detail_temperature));
        assertEquals("4.12 V", text(activity, R.id.device_battery_info_field_detail_voltage));
        assertEquals("Li-ion", text(activity, R.id.device_battery_info_field_detail_technology));
        String full = text(activity, R.id.device_battery_info_field_detail_full_power);
        // The full capacity is not fixed by this test, so it only has to be positive. The current
        // charge is derived from it with integer division: a 3000 mAH capacity would give 3000 ×
        // 58 / 100 = 1740 mAH.
        int capacity = Integer.parseInt(full.replace(" mAH", ""));
        assertTrue(full, capacity > 0);
        assertEquals(capacity * 58 / 100 + " mAH", text(activity, R.id.device_battery_info_field_detail_current_power));
    }

    @Test
    public void fastChargeMarkersFollowTheLevelUntilStopped() throws Exception {
        AppUtils.setFastChargeEnabled(app, true);
        Activity activity = start(50, true);
        int[] markers = {R.id.home_fast_charge_process, R.id.home_fast_charge_finish, R.id.home_full_charge_process,
                R.id.home_full_charge_finish, R.id.home_trickle_charge_process, R.id.home_trickle_charge_finish};
        // level, then the markers shown (1) and hidden (0) in the order above
        int[][] stages = {{50, 1, 0, 0, 0, 0, 0}, {85, 0, 1, 1, 0, 0, 0}, {95, 0, 1, 0, 1, 1, 0}, {100, 0, 0, 0, 0, 0, 0}};
        // Unplugged, the button is the analysis one: it opens the optimize screen and leaves fast charge on.
        setBattery(50, false);
        // Unplugged at 50%, the shared button acts as the analysis button, and its click records
        // OptimizeBatteryActivity as the next started activity.
        activity.findViewById(R.id.power_consumption_analysis_button).performClick();
        assertEquals(OptimizeBatteryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Each stage plugs the charger in at its level and checks all six markers. At 95 only the
        // fast finish, full finish and trickle process markers show, and at 100 none does. Failure
        // messages name the level and the marker index.
        for (int[] stage : stages) {
            setBattery(stage[0], true);
            for (int i = 0; i < markers.length; i++) {
                assertEquals(stage[0] + "% marker " + i, stage[i + 1] == 1,
                        activity.findViewById(markers[i]).getVisibility() == View.VISIBLE);
            }
        }
        assertEquals(app.getString(R.string.power_consumption_analysis), text(activity, R.id.power_consumption_analysis_button));

        // Back at 95% on the charger, the stop label returns; clicking it restores the start label
        // and sets each marker to INVISIBLE rather than GONE.
        setBattery(95, true);
        assertEquals(app.getString(R.string.home_button_fast_charge_stop), text(activity, R.id.power_consumption_analysis_button));
        activity.findViewById(R.id.power_consumption_analysis_button).performClick();
        assertEquals(app.getString(R.string.home_button_fast_charge), text(activity, R.id.power_consumption_analysis_button));
        for (int marker : markers) {
            assertEquals(View.INVISIBLE, activity.findViewById(marker).getVisibility());
        }
    }

    @Test
    public void chargeTipsPageForwardAndBack() throws Exception {
        Activity activity = start(50, true);
        // The tips entry opens ChargeProcessDialog on its general page, which has no page before
        // it, so prev starts invisible.
        activity.findViewById(R.id.home_charge_process_tips).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChargeProcessDialog && dialog.isShowing());
        View prev = dialog.findViewById(R.id.home_dialog_charge_process_prev);
        View next = dialog.findViewById(R.id.home_dialog_charge_process_next);
        assertEquals(app.getString(R.string.home_dialog_charge_tip_title), text(dialog, R.id.home_dialog_charge_tips_title));
        assertEquals(View.INVISIBLE, prev.getVisibility());
        int[] titles = {R.string.home_dialog_fast_charge_tip_title, R.string.home_dialog_full_charge_tip_title,
                R.string.home_dialog_trickle_charge_tip_title};
        // Next walks through fast, full and trickle in turn, with prev visible on each; after the
        // last page, next hides.
        for (int title : titles) {
            next.performClick();
            assertEquals(app.getString(title), text(dialog, R.id.home_dialog_charge_tips_title));
            assertEquals(View.VISIBLE, prev.getVisibility());
        }
        assertEquals(View.INVISIBLE, next.getVisibility());
        // One step back from trickle lands on full charge, shows next again and swaps the body to
        // the full-charge tip.
        prev.performClick();
        assertEquals(app.getString(R.string.home_dialog_full_charge_tip_title), text(dialog, R.id.home_dialog_charge_tips_title));
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(app.getString(R.string.home_dialog_charge_tip_full_charge),
                text(dialog, R.id.home_dialog_charge_process_message));

        activity.findViewById(R.id.home_trickle_charge_icon_img).performClick();
        assertEquals(app.getString(R.string.home_dialog_trickle_charge_tip_title),
                text(ShadowDialog.getLatestDialog(), R.id.home_dialog_charge_tips_title));
    }
}
