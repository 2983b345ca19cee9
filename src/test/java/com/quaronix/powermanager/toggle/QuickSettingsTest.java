/*
 * Tests the home screen's shortcut row in MainActivity against the shadow Wi-Fi, telephony,
 * Bluetooth and audio services and the Settings System, Global and Secure tables. openHomeWith
 * sets the device state first and only then opens home, so the images checked at start reflect
 * that state. tap changes one setting; the test then reads the setting back along with the
 * drawable resource the shortcut's ImageView was created from. Broadcasts sent by the test must
 * refresh images without counting as a user change, which modeChanges measures through
 * "notify_user_change_mode" broadcasts.
 */
package com.quaronix.powermanager.toggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home screen's quick settings and the controllers behind them. */
public class QuickSettingsTest extends AppTest {
    /**
     * Assigned by openHome, so every view lookup here needs openHome or openHomeWith first.
     */
    private Activity home;

    private void openHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Drops whatever home started while opening, so nextSettingsAction only sees activities
        // started by the test's own clicks.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * The resource id the shortcut's current drawable was created from, compared directly with
     * R.drawable ids.
     */
    private int image(int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Gives -1 when the setting has never been written.
     */
    private int system(String name) {
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    /** A tap as a user makes it: only on a shortcut that is usable again. */
    private void tap(int id) {
        // Fails on a disabled shortcut instead of letting the click be silently ignored.
        assertTrue(home.findViewById(id).isEnabled());
        home.findViewById(id).performClick();
        idle();
    }

    /** Sets the device's quick settings, then opens home. */
    private void openHomeWith(boolean on, int brightness, int timeout, int ringer) {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(on);
        // Brightness, timeout and ringer are given separately, while the on flag sets Wi-Fi, data,
        // Bluetooth, airplane mode and location together.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        if (on) {
            BluetoothAdapter.getDefaultAdapter().enable();
        } else {
            BluetoothAdapter.getDefaultAdapter().disable();
        }
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringer);
        // Airplane mode is kept in the Global table as 1 or 0.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        // Location lives in the Secure table; high accuracy counts as on and LOCATION_MODE_OFF as
        // off.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        openHome();
    }

    /**
     * Expects at least eight drawables, in the order of the image ids below: Wi-Fi, data, screen,
     * timeout, Bluetooth, volume, airplane, GPS.
     */
    private void assertImages(int... drawables) {
        int[] images = {R.id.shortcut_img_wifi, R.id.shortcut_img_data, R.id.shortcut_img_screen,
                R.id.shortcut_img_screen_timeout, R.id.shortcut_img_bluetooth, R.id.shortcut_img_volume,
                R.id.shortcut_img_airplane, R.id.shortcut_img_gps};
        for (int i = 0; i < images.length; i++) {
            assertEquals(drawables[i], image(images[i]));
        }
    }

    @Test
    public void imagesShowTheDeviceStateWhenHomeOpens() {
        // Brightness 255 shows the high image, 600000 ms the 10 min timeout image, and vibrate the
        // vibrate image.
        openHomeWith(true, 255, 600000, AudioManager.RINGER_MODE_VIBRATE);
        assertImages(R.drawable.settings_wifi_on, R.drawable.settings_app_data_on,
                R.drawable.settings_brightness_high, R.drawable.settings_timeout_10m,
                R.drawable.settings_bluetooth_on, R.drawable.settings_volume_vibrate,
                R.drawable.settings_airplane_on, R.drawable.settings_gps_on);
        // Brightness 60 shows low, 15000 ms shows 15 s, and normal ringer shows the volume-on
        // image.
        openHomeWith(false, 60, 15000, AudioManager.RINGER_MODE_NORMAL);
        assertImages(R.drawable.settings_wifi_off, R.drawable.settings_app_data_off,
                R.drawable.settings_brightness_low, R.drawable.settings_timeout_15s,
                R.drawable.settings_bluetooth_off, R.drawable.settings_volume_on,
                R.drawable.settings_airplane_off, R.drawable.settings_gps_off);
        // The device's state is no change of the user's.
        assertEquals(0, modeChanges());
    }

    /**
     * Takes the next started activity off the queue and gives its action, or null when nothing was
     * started.
     */
    private String nextSettingsAction() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getAction();
    }

    @Test
    public void tapChangesSettingAndImage_longPressOpensItsSettings() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts at brightness 60 and a 30000 ms timeout, so each tap below moves to a known next
        // step.
        openHomeWith(false, 60, 30000, AudioManager.RINGER_MODE_NORMAL);

        // Each tap's change is shown, and the shortcut takes the next tap.
        int[] brightness = {180, 255, 60};
        // Brightness goes 60 to 180 to 255, then wraps back to 60, with the mid, high and low
        // images in turn.
        int[] brightnessImages = {R.drawable.settings_brightness_mid, R.drawable.settings_brightness_high,
                R.drawable.settings_brightness_low};
        for (int i = 0; i < brightness.length; i++) {
            tap(R.id.shortcut_linear_screen);
            assertEquals(brightness[i], system(Settings.System.SCREEN_BRIGHTNESS));
            assertEquals(brightnessImages[i], image(R.id.shortcut_img_screen));
        }
        // 30000 ms steps to 60000, then to 120000.
        tap(R.id.shortcut_linear_screen_timeout);
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(R.drawable.settings_timeout_1m, image(R.id.shortcut_img_screen_timeout));
        tap(R.id.shortcut_linear_screen_timeout);
        assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(R.drawable.settings_timeout_2m, image(R.id.shortcut_img_screen_timeout));
        // Wi-Fi started off, so the first tap turns it on and the second turns it off again.
        tap(R.id.shortcut_linear_wifi);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.settings_wifi_on, image(R.id.shortcut_img_wifi));
        tap(R.id.shortcut_linear_wifi);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.settings_wifi_off, image(R.id.shortcut_img_wifi));
        // Bluetooth also started off, so one tap turns it on.
        tap(R.id.shortcut_linear_bluetooth);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.settings_bluetooth_on, image(R.id.shortcut_img_bluetooth));
        // From the normal ringer one tap moves to vibrate.
        tap(R.id.shortcut_linear_volume);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.settings_volume_vibrate, image(R.id.shortcut_img_volume));

        // No app may switch these on SDK 35: a tap opens their settings screens.
        int[] rows = {R.id.shortcut_linear_airplane, R.id.shortcut_linear_data, R.id.shortcut_linear_gps,
                R.id.shortcut_linear_wifi, R.id.shortcut_linear_screen, R.id.shortcut_linear_screen_timeout,
                R.id.shortcut_linear_bluetooth, R.id.shortcut_linear_volume};
        // Index-aligned with rows; the screen and timeout shortcuts both open display settings.
        String[] actions = {Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_DATA_ROAMING_SETTINGS,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_WIFI_SETTINGS,
                Settings.ACTION_DISPLAY_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS,
                Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_SOUND_SETTINGS};
        // Only airplane, data and GPS, the first three, open settings on a tap; the others change
        // a value when tapped, as checked above.
        for (int i = 0; i < 3; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(actions[i], nextSettingsAction());
        }
        // A long press on each of the eight shortcuts must report it was handled and open that
        // shortcut's settings screen.
        for (int i = 0; i < rows.length; i++) {
            assertTrue(home.findViewById(rows[i]).performLongClick());
            assertEquals(actions[i], nextSettingsAction());
        }
    }

    @Test
    public void brightnessAndTimeoutStepToTheNextLargerValueAndWrap() {
        openHome();
        // Pairs of value before and after one tap: the next larger step among 60, 180 and 255,
        // wrapping to 60 from 255 or above; for example 100 becomes 180 and 300 becomes 60.
        int[][] brightness = {{255, 60}, {100, 180}, {200, 255}, {300, 60}};
        for (int[] step : brightness) {
            Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, step[0]);
            tap(R.id.shortcut_linear_screen);
            assertEquals(step[1], system(Settings.System.SCREEN_BRIGHTNESS));
            // The window's own brightness follows as value over 255, for example 180 gives about
            // 0.706.
            assertEquals(step[1] / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);
        }
        // The last step left brightness at 60, so the low image shows.
        assertEquals(R.drawable.settings_brightness_low, image(R.id.shortcut_img_screen));
        // 1800000 ms wraps to 15000, 45000 rises to the next step 60000, and 600000 goes straight
        // to 1800000.
        int[][] timeout = {{1800000, 15000}, {45000, 60000}, {600000, 1800000}};
        for (int[] step : timeout) {
            Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, step[0]);
            tap(R.id.shortcut_linear_screen_timeout);
            assertEquals(step[1], system(Settings.System.SCREEN_OFF_TIMEOUT));
        }
        // 1800000 ms is 30 min, the last value set.
        assertEquals(R.drawable.settings_timeout_30m, image(R.id.shortcut_img_screen_timeout));
        // A mode's value between the steps shows the image of the next step up.
        ScreenTimeoutController.getInstance(app).setTimeout(90000, true);
        idle();
        // 90000 ms lies between the 60000 and 120000 steps, so the 2 min image of the step above
        // shows.
        assertEquals(R.drawable.settings_timeout_2m, image(R.id.shortcut_img_screen_timeout));
        ScreenController.getInstance(app).setBrightness(home.getWindow(), 100, true);
        idle();
        // Brightness 100 lies between 60 and 180, so the mid image shows.
        assertEquals(R.drawable.settings_brightness_mid, image(R.id.shortcut_img_screen));
    }

    /**
     * Sends one action with one int extra, then runs idle() before any image is checked.
     */
    private void broadcast(String action, String extra, int value) {
        app.sendBroadcast(new Intent(action).putExtra(extra, value));
        idle();
    }

    @Test
    public void systemChangesOnlyRefreshImages_tapsAnnounceTheCustomMode() {
        // A home that was closed is told of no change any more.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // This second home is the one whose images are checked below.
        openHomeWith(false, 60, 30000, AudioManager.RINGER_MODE_NORMAL);
        // Pending states are ignored.
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING);
        // A Bluetooth state that is still turning on must leave the off image in place, just as
        // the enabling Wi-Fi state does.
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON);
        assertEquals(R.drawable.settings_wifi_off, image(R.id.shortcut_img_wifi));
        assertEquals(R.drawable.settings_bluetooth_off, image(R.id.shortcut_img_bluetooth));
        // Only the settled states change the images.
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        broadcast(AudioManager.RINGER_MODE_CHANGED_ACTION, AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(R.drawable.settings_wifi_on, image(R.id.shortcut_img_wifi));
        assertEquals(R.drawable.settings_bluetooth_on, image(R.id.shortcut_img_bluetooth));
        assertEquals(R.drawable.settings_volume_vibrate, image(R.id.shortcut_img_volume));
        // None of these system broadcasts counts as the user changing mode.
        assertEquals(0, modeChanges());

        // A user's tap does, and is announced once.
        tap(R.id.shortcut_linear_volume);
        assertEquals(1, modeChanges());
    }

    /**
     * Counts over every broadcast sent since the test began, so 1 after the tap means exactly one
     * announcement in the whole test; each one must name "Mycustom".
     */
    private int modeChanges() {
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("notify_user_change_mode".equals(sent.getAction())) {
                assertEquals("Mycustom", sent.getStringExtra("modeChange"));
                count++;
            }
        }
        return count;
    }
}
