/*
 * Exercises the settings page of MainActivity, reached through the drawer. It covers switches
 * stored in AppSettings, the foreground-notification start and stop intents sent to AppService,
 * the temperature unit, language changes that recreate the activity, and the rate, share, feedback
 * and policy entries. openSettings and click share one ActivityController per test and clear the
 * recorded starts, so each check sees only what its own click caused.
 */
package com.quaronix.powermanager.view.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;
import com.quaronix.powermanager.prefs.AppSettings;
import com.quaronix.powermanager.service.AppService;
import com.quaronix.powermanager.ui.MySwitchView;
import com.quaronix.powermanager.view.activity.PolicyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from the drawer. */
public class SettingsViewTest extends AppTest {
    /**
     * Shared by openSettings, click and chooseLanguage within one test; setting it to null makes
     * the next openSettings build a fresh activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openSettings() {
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        }
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_settings, 0);
        idle();
        // Clearing here drops whatever the activity started while being set up, so later reads of
        // started services and activities return only what a click started.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        return controller.get();
    }

    private Intent click(int id) {
        controller.get().findViewById(id).performClick();
        idle();
        // Returns null when the click started no activity, which the rate and policy checks rely
        // on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void switchesAreStoredAndTheNotificationFollowsItsSwitch() {
        openSettings();
        // Each of these switches starts checked, so one click turns it off.
        click(R.id.swSoundSetting);
        click(R.id.sw_enable_fast_charge_when_connected);
        click(R.id.sw_auto_close_app_when_screen_off);
        assertFalse(AppSettings.isSoundEnabled());
        assertFalse(AppSettings.isAutoFastChargeEnabled());
        assertFalse(AppSettings.isAutoCloseOnScreenOff());

        click(R.id.swEnableNotification);
        assertFalse(AppSettings.isNotificationEnabled());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.batterysaver.powermanager.ACTION_STOP_FOREGROUND_NOTIFICATION", stop.getAction());
        // The service is created with the stop intent. Creating it already shows foreground
        // notification 2, and only the startCommand that delivers the stop action takes the
        // service out of the foreground.
        ServiceController<AppService> service = Robolectric.buildService(AppService.class, stop).create();
        assertEquals(2, shadowOf(service.get()).getLastForegroundNotificationId());
        service.startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        click(R.id.swEnableNotification);
        assertTrue(AppSettings.isNotificationEnabled());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.batterysaver.powermanager.ACTION_START_FOREGROUND_NOTIFICATION", start.getAction());
        // The same service instance gets the start action and stays in the foreground.
        service.withIntent(start).startCommand(0, 2);
        assertFalse(shadowOf(service.get()).isForegroundStopped());

        // A new settings screen shows the stored states.
        controller = null;
        MainActivity main = openSettings();
        assertFalse(((MySwitchView) main.findViewById(R.id.swSoundSetting)).isChecked());
        assertTrue(((MySwitchView) main.findViewById(R.id.swEnableNotification)).isChecked());
    }

    @Test
    public void temperatureUnitFlips() {
        MainActivity main = openSettings();
        TextView unit = main.findViewById(R.id.item_settings_change_temperature_unit_detail);
        assertEquals("°C", unit.getText().toString());
        click(R.id.item_settings_change_temperature_unit);
        assertEquals("°F", unit.getText().toString());
        // The stored unit is 0 for Fahrenheit and 1 for Celsius, and each click flips both the
        // stored value and the label.
        assertEquals(0, AppSettings.getTemperatureUnit());
        click(R.id.item_settings_change_temperature_unit);
        assertEquals("°C", unit.getText().toString());
        assertEquals(1, AppSettings.getTemperatureUnit());
    }

    /** Picks a language in the dialog, which shows the current one checked. */
    private MainActivity chooseLanguage(int current, int button) {
        // When called twice in one test, it reuses the activity recreated by the first call, so
        // the second pick starts from the language the first one chose.
        MainActivity before = openSettings();
        click(R.id.item_settings_change_language);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(current)).isChecked());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_apply_language).performClick();
        relaunch();
        // Applying a language recreates the activity, so the controller now holds a new instance;
        // assertNotSame fails if the old one is still in place.
        assertNotSame(before, controller.get());
        return controller.get();
    }

    /**
     * Runs the relaunch that recreate() posted. Its last step, window focus, needs a frame, which
     * the paused Choreographer (AppTest) does not give: only that step fails.
     */
    private static void relaunch() {
        try {
            idle();
        } catch (NullPointerException e) {
            // Index 1 of the stack trace is the caller of the method that threw, so only an NPE
            // raised directly under windowFocusChanged is swallowed, and any other is rethrown.
            // The second idle then runs the work queued behind the failed step.
            if (!"windowFocusChanged".equals(e.getStackTrace()[1].getMethodName())) {
                throw e;
            }
        }
        idle();
    }

    private static String settingsTitle(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_settings).getTitle().toString();
    }

    @Test
    public void languageSwitchesToVietnameseAndBack() {
        MainActivity vietnamese = chooseLanguage(R.id.rd_english, R.id.rd_vietnamese);
        assertEquals("vi", AppSettings.getLanguage());
        // The drawer's settings item shows the active locale: "Cài đặt" in Vietnamese and
        // "Settings" in English.
        assertEquals("Cài đặt", settingsTitle(vietnamese));
        MainActivity english = chooseLanguage(R.id.rd_vietnamese, R.id.rd_english);
        assertEquals("en", AppSettings.getLanguage());
        assertEquals("Settings", settingsTitle(english));
    }

    @Test
    public void aFreshStartShowsTheSavedLanguage() {
        // The language is saved before the activity is built, so its strings come out localized
        // without a recreate; both the drawer item and the toolbar title are checked.
        AppSettings.setLanguage(app, "vi");
        MainActivity vietnamese = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Cài đặt", settingsTitle(vietnamese));
        assertEquals("Tiết kiệm pin", ((Toolbar) vietnamese.findViewById(R.id.toolbar)).getTitle().toString());
        AppSettings.setLanguage(app, "en");
        MainActivity english = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Settings", settingsTitle(english));
        assertEquals("Battery Saver", ((Toolbar) english.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void rateShareAndFeedbackSendTheirIntents() {
        openSettings();
        // Rate opens the store page with ACTION_VIEW, while share and feedback each wrap their
        // real intent in a chooser, which is read back from EXTRA_INTENT.
        Intent rate = click(R.id.setting_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.battery_saver.fast_charging.battery_doctor", rate.getDataString());

        Intent share = click(R.id.setting_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.battery_saver.fast_charging.battery_doctor",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        Intent feedback = click(R.id.setting_feedback);
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(app.getString(R.string.setting_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A device with no store app: rate, here and in the drawer, opens nothing.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric starts only intents that some activity resolves,
        // and nothing resolves the store link here, so the click returns null.
        assertNull(click(R.id.setting_rate));
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rate, 0);
        // The drawer's rate entry behaves the same way and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void policyOpensOnlineAndShowsAMessageOffline() {
        openSettings();
        // With the default network present, the policy screen opens and no toast has been shown.
        assertEquals(PolicyView.class.getName(), click(R.id.setting_policy).getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the active network info cleared, the click starts nothing and shows the no-network
        // toast instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(click(R.id.setting_policy));
        assertEquals(app.getString(R.string.no_network_available), ShadowToast.getTextOfLatestToast());
    }
}
