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
import android.provider.Settings;
import android.widget.ImageView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home screen's quick settings and the controllers behind them. */
public class QuickSettingsTest extends AppTest {
    private Activity home;

    private void openHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(app).clearNextStartedActivities();
    }

    private int image(int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int system(String name) {
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    private String nextSettingsAction() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getAction();
    }

    @Test
    public void tapChangesSettingAndImage_longPressOpensItsSettings() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        wifi.setWifiEnabled(false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 60);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        openHome();

        home.findViewById(R.id.shortcut_linear_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.settings_wifi_on, image(R.id.shortcut_img_wifi));
        home.findViewById(R.id.shortcut_linear_screen).performClick();
        assertEquals(180, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(R.drawable.settings_brightness_mid, image(R.id.shortcut_img_screen));
        home.findViewById(R.id.shortcut_linear_screen_timeout).performClick();
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(R.drawable.settings_timeout_1m, image(R.id.shortcut_img_screen_timeout));
        home.findViewById(R.id.shortcut_linear_bluetooth).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.settings_bluetooth_on, image(R.id.shortcut_img_bluetooth));
        home.findViewById(R.id.shortcut_linear_volume).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.settings_volume_vibrate, image(R.id.shortcut_img_volume));
        // A second tap switches back.
        home.findViewById(R.id.shortcut_linear_wifi).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.settings_wifi_off, image(R.id.shortcut_img_wifi));

        // No app may switch these on SDK 35: a tap opens their settings screens.
        int[] rows = {R.id.shortcut_linear_airplane, R.id.shortcut_linear_data, R.id.shortcut_linear_gps,
                R.id.shortcut_linear_wifi, R.id.shortcut_linear_screen, R.id.shortcut_linear_screen_timeout,
                R.id.shortcut_linear_bluetooth, R.id.shortcut_linear_volume};
        String[] actions = {Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_DATA_ROAMING_SETTINGS,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_WIFI_SETTINGS,
                Settings.ACTION_DISPLAY_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS,
                Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_SOUND_SETTINGS};
        for (int i = 0; i < 3; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(actions[i], nextSettingsAction());
        }
        for (int i = 0; i < rows.length; i++) {
            assertTrue(home.findViewById(rows[i]).performLongClick());
            assertEquals(actions[i], nextSettingsAction());
        }
    }

    @Test
    public void brightnessAndTimeoutStepToTheNextLargerValueAndWrap() {
        openHome();
        int[][] brightness = {{255, 60}, {100, 180}, {200, 255}, {300, 60}};
        for (int[] step : brightness) {
            Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, step[0]);
            home.findViewById(R.id.shortcut_linear_screen).performClick();
            assertEquals(step[1], system(Settings.System.SCREEN_BRIGHTNESS));
            assertEquals(step[1] / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);
        }
        assertEquals(R.drawable.settings_brightness_low, image(R.id.shortcut_img_screen));
        int[][] timeout = {{1800000, 15000}, {45000, 60000}, {600000, 1800000}};
        for (int[] step : timeout) {
            Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, step[0]);
            home.findViewById(R.id.shortcut_linear_screen_timeout).performClick();
            assertEquals(step[1], system(Settings.System.SCREEN_OFF_TIMEOUT));
        }
        assertEquals(R.drawable.settings_timeout_30m, image(R.id.shortcut_img_screen_timeout));
        // A mode's value between the steps shows the image of the next step up.
        ScreenTimeoutController.getInstance(app).setTimeout(90000, true);
        assertEquals(R.drawable.settings_timeout_2m, image(R.id.shortcut_img_screen_timeout));
        ScreenController.getInstance(app).setBrightness(home.getWindow(), 100, true);
        assertEquals(R.drawable.settings_brightness_mid, image(R.id.shortcut_img_screen));
    }

    private void broadcast(String action, String extra, int value) {
        app.sendBroadcast(new Intent(action).putExtra(extra, value));
        idle();
    }

    @Test
    public void systemChangesOnlyRefreshImages_tapsAnnounceTheCustomMode() {
        openHome();
        // Pending states are ignored.
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING);
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON);
        assertEquals(R.drawable.settings_wifi_off, image(R.id.shortcut_img_wifi));
        assertEquals(R.drawable.settings_bluetooth_off, image(R.id.shortcut_img_bluetooth));
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        broadcast(AudioManager.RINGER_MODE_CHANGED_ACTION, AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(R.drawable.settings_wifi_on, image(R.id.shortcut_img_wifi));
        assertEquals(R.drawable.settings_bluetooth_on, image(R.id.shortcut_img_bluetooth));
        assertEquals(R.drawable.settings_volume_vibrate, image(R.id.shortcut_img_volume));
        assertEquals(0, modeChanges());

        home.findViewById(R.id.shortcut_linear_volume).performClick();
        assertEquals(1, modeChanges());
    }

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
