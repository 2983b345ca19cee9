/*
 * Checks the battery status notification's custom layout. showBatteryNotification gets a level, a
 * fixed 305, hours, minutes and the charging flag; the notification posted with id 2 is then
 * inflated and its status and remaining-time texts are read as one string.
 */
package com.quaronix.powermanager.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;

import org.junit.Test;

public class NotificationHelperTest extends AppTest {
    /** Posts the status notification and reads its status and remaining time as shown. */
    private String shown(int level, int hour, int minute, boolean charging) {
        NotificationHelper.getInstance(app).showBatteryNotification(level, 305, hour, minute, charging);
        // apply inflates the RemoteViews into real views so their text can be read.
        View content = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2).contentView.apply(app, null);
        return ((TextView) content.findViewById(R.id.notify_status)).getText() + " | "
                + ((TextView) content.findViewById(R.id.remaining_time)).getText();
    }

    @Test
    public void statusAndRemainingTimeFollowTheCharger() {
        // Discharging at 40% shows the time-left label and the hours and minutes as "3 h 5 min".
        assertEquals(app.getString(R.string.battery_info_value_timer_left) + " | 3 h 5 min", shown(40, 3, 5, false));
        // While charging the label changes to the charging one; 0 hours still shows as "0 h".
        assertEquals(app.getString(R.string.notify_battery_info_value_charging_timer_left) + " | 0 h 45 min",
                shown(70, 0, 45, true));
        // At 100% while charging, the status shows the app name and the time field shows battery
        // full instead of a time.
        assertEquals(app.getString(R.string.app_name) + " | " + app.getString(R.string.home_status_battery_full),
                shown(100, 0, 0, true));
    }
}
