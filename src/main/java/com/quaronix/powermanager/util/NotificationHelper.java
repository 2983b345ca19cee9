/*
 * Builds and posts the app's two notifications: a battery status notification with custom content
 * and a charge-full alert. One shared instance, created on the first getInstance call, holds the
 * application context and the NotificationManager. showBatteryNotification fills a custom layout
 * with the level, the formatted temperature, and a status line and a remaining-time line from the
 * two private text helpers. It then attaches taps that open MainActivity or
 * OptimizeBatteryActivity, posts the result under id 2 and keeps it in the notification field. The
 * charge-full alert posts under id 3, so the two never replace each other.
 */
package com.quaronix.powermanager.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.MainActivity;
import com.quaronix.powermanager.optimize.OptimizeBatteryActivity;

public class NotificationHelper {
    private static NotificationHelper instance;
    /**
     * Public, and replaced on every battery update, so readers get the latest battery
     * notification, or the empty one from getNotification before the first update.
     */
    public Notification notification;
    private Context context;
    private NotificationManager notificationManager;
    /**
     * 101 icons, one for each battery percent from 0 to 100, indexed directly by level.
     */
    private int[] iconLevels = {R.drawable.battery_noti_0, R.drawable.battery_noti_1, R.drawable.battery_noti_2, R.drawable.battery_noti_3, R.drawable.battery_noti_4, R.drawable.battery_noti_5, R.drawable.battery_noti_6, R.drawable.battery_noti_7, R.drawable.battery_noti_8, R.drawable.battery_noti_9, R.drawable.battery_noti_10, R.drawable.battery_noti_11, R.drawable.battery_noti_12, R.drawable.battery_noti_13, R.drawable.battery_noti_14, R.drawable.battery_noti_15, R.drawable.battery_noti_16, R.drawable.battery_noti_17, R.drawable.battery_noti_18, R.drawable.battery_noti_19, R.drawable.battery_noti_20, R.drawable.battery_noti_21, R.drawable.battery_noti_22, R.drawable.battery_noti_23, R.drawable.battery_noti_24, R.drawable.battery_noti_25, R.drawable.battery_noti_26, R.drawable.battery_noti_27, R.drawable.battery_noti_28, R.drawable.battery_noti_29, R.drawable.battery_noti_30, R.drawable.battery_noti_31, R.drawable.battery_noti_32, R.drawable.battery_noti_33, R.drawable.battery_noti_34, R.drawable.battery_noti_35, R.drawable.battery_noti_36, R.drawable.battery_noti_37, R.drawable.battery_noti_38, R.drawable.battery_noti_39, R.drawable.battery_noti_40, R.drawable.battery_noti_41, R.drawable.battery_noti_42, R.drawable.battery_noti_43, R.drawable.battery_noti_44, R.drawable.battery_noti_45, R.drawable.battery_noti_46, R.drawable.battery_noti_47, R.drawable.battery_noti_48, R.drawable.battery_noti_49, R.drawable.battery_noti_50, R.drawable.battery_noti_51, R.drawable.battery_noti_52, R.drawable.battery_noti_53, R.drawable.battery_noti_54, R.drawable.battery_noti_55, R.drawable.battery_noti_56, R.drawable.battery_noti_57, R.drawable.battery_noti_58, R.drawable.battery_noti_59, R.drawable.battery_noti_60, R.drawable.battery_noti_61, R.drawable.battery_noti_62, R.drawable.battery_noti_63, R.drawable.battery_noti_64, R.drawable.battery_noti_65, R.drawable.battery_noti_66, R.drawable.battery_noti_67, R.drawable.battery_noti_68, R.drawable.battery_noti_69, R.drawable.battery_noti_70, R.drawable.battery_noti_71, R.drawable.battery_noti_72, R.drawable.battery_noti_73, R.drawable.battery_noti_74, R.drawable.battery_noti_75, R.drawable.battery_noti_76, R.drawable.battery_noti_77, R.drawable.battery_noti_78, R.drawable.battery_noti_79, R.drawable.battery_noti_80, R.drawable.battery_noti_81, R.drawable.battery_noti_82, R.drawable.battery_noti_83, R.drawable.battery_noti_84, R.drawable.battery_noti_85, R.drawable.battery_noti_86, R.drawable.battery_noti_87, R.drawable.battery_noti_88, R.drawable.battery_noti_89, R.drawable.battery_noti_90, R.drawable.battery_noti_91, R.drawable.battery_noti_92, R.drawable.battery_noti_93, R.drawable.battery_noti_94, R.drawable.battery_noti_95, R.drawable.battery_noti_96, R.drawable.battery_noti_97, R.drawable.battery_noti_98, R.drawable.battery_noti_99, R.drawable.battery_noti_100};

    private NotificationHelper(Context context) {
        // The application context is stored so this long-lived singleton does not hold on to
        // whichever Activity or Service first called getInstance.
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance(Context context) {
        // Only the first call's context is used; later arguments are ignored.
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public Notification getNotification() {
        // Created lazily so callers always get a non-null Notification, even before
        // showBatteryNotification has run; that placeholder has no icon or content.
        if (notification == null) {
            notification = new Notification();
        }
        return notification;
    }

    /**
     * level must be 0 to 100 because it indexes iconLevels; temperature passes through
     * AppUtils.formatTemperature, so it is in tenths of a degree; hour and minute are shown as
     * given.
     */
    public void showBatteryNotification(int level, int temperature, int hour, int minute, boolean isCharging) {
        // The layout is resolved from the package named here, which has to be the package that
        // owns R.layout.notifycation_home.
        RemoteViews contentView = new RemoteViews("com.battery_saver.fast_charging.battery_doctor", R.layout.notifycation_home);
        contentView.setTextViewText(R.id.battery_num, String.valueOf(level) + '%');
        String[] temperatureText = AppUtils.formatTemperature(temperature);
        // Value and unit are joined with no space, for example "25.3" followed by the Celsius
        // label.
        contentView.setTextViewText(R.id.temperature, temperatureText[0] + temperatureText[1]);
        contentView.setTextViewText(R.id.notify_status, getStatusText(level, isCharging));
        contentView.setTextViewText(R.id.remaining_time, getRemainingTimeText(level, hour, minute, isCharging));
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification body opens MainActivity; NEW_TASK is needed because the start
        // comes from outside any existing task.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Intent notifyBoostIntent = new Intent(context, OptimizeBatteryActivity.class);
        notifyBoostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The boost button always passes isCharging false, whatever the real charging state is.
        notifyBoostIntent.putExtra("isCharging", false);
        contentView.setOnClickPendingIntent(R.id.imgBoost, PendingIntent.getActivity(context, 0, notifyBoostIntent, 0));
        // Rebuilt on every call and posted under id 2, so each update replaces the previous
        // battery notification instead of adding another one.
        notification = new NotificationCompat.Builder(context).setSmallIcon(iconLevels[level]).setContent(contentView).setContentIntent(contentIntent).build();
        notificationManager.notify(2, notification);
    }

    private String getStatusText(int level, boolean isCharging) {
        StringBuilder statusText = new StringBuilder();
        // Three cases: charging at 100 shows the app name, charging below 100 shows the charging
        // time-left label, and not charging shows the discharge time-left label.
        if (isCharging) {
            if (level == 100) {
                statusText = new StringBuilder(context.getResources().getString(R.string.app_name));
            } else {
                statusText.append(context.getResources().getString(R.string.notify_battery_info_value_charging_timer_left));
            }
        } else {
            statusText = new StringBuilder(context.getResources().getString(R.string.battery_info_value_timer_left));
        }
        return statusText.toString();
    }

    private String getRemainingTimeText(int level, int hour, int minute, boolean isCharging) {
        StringBuilder remainingTimeText = new StringBuilder();
        // Only a full battery while charging shows the full-battery text; in every other case hour
        // 3 and minute 5, for example, give "3 h 5 min", and that includes a full battery that is
        // not charging.
        if (isCharging && level == 100) {
            remainingTimeText = new StringBuilder(context.getResources().getString(R.string.home_status_battery_full));
        } else {
            remainingTimeText.append(hour).append(" h ").append(minute).append(" min");
        }
        return remainingTimeText.toString();
    }

    public void showChargeFullNotification() {
        RemoteViews contentView = new RemoteViews("com.battery_saver.fast_charging.battery_doctor", R.layout.notification_charge_full);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notify_battery_full).setContent(contentView);
        //prepare Vibration, LED, Sound
        builder.setVibrate(new long[]{1000, 1000});
        // The LED blinks red, 3000 ms on and 3000 ms off.
        builder.setLights(Color.RED, 3000, 3000);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        Notification chargeFullNotification = builder.build();
        notificationManager.notify(3, chargeFullNotification);
    }
}
