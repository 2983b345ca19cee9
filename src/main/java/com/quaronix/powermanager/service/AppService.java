/*
 * Keeps a long-running service alive that registers a ReceiverStatusBattery, optionally runs in
 * the foreground with notification id 2, and schedules an alarm when created. onStartCommand can
 * drop or restore the foreground notification through two action strings, and it returns
 * START_STICKY so the system recreates the service after killing it. onDestroy unregisters the
 * receiver and then asks for the service to be started again.
 */
package com.quaronix.powermanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quaronix.powermanager.util.compat.ForegroundCompat;
import com.quaronix.powermanager.util.AppUtils;
import com.quaronix.powermanager.util.NotificationHelper;
import com.quaronix.powermanager.receiver.AlarmReceiver;
import com.quaronix.powermanager.receiver.ReceiverStatusBattery;

public class AppService extends Service {
    /**
     * Created and registered in onCreate, then unregistered and cleared in onDestroy, so its
     * lifetime matches the service instance.
     */
    ReceiverStatusBattery batteryReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        batteryReceiver = new ReceiverStatusBattery();
        batteryReceiver.register(this);

        //start a foreground service
        if (ForegroundCompat.isRequired()) {
            AppUtils.logDebug("onCreate :: start foreground service");
            // Id 2 is the same id that onStartCommand uses, so both places post and replace one
            // notification.
            startForeground(2, NotificationHelper.getInstance(this).getNotification());
        }

        //start alarm
        AlarmReceiver.scheduleAlarm(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (batteryReceiver != null) {
            batteryReceiver.unregister(getApplicationContext());
            // Cleared after unregistering so that a repeated onDestroy skips the unregister call.
            batteryReceiver = null;
        }
        //restart the service when it is destroyed
        startService(new Intent(this, AppService.class));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service that the system restarts can receive a null intent, so the action is
        // read only after this check.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.batterysaver.powermanager.ACTION_STOP_FOREGROUND_NOTIFICATION")) {
                // Passing true also removes the notification, not just the foreground state.
                stopForeground(true);
            } else if (intent.getAction().equals("com.batterysaver.powermanager.ACTION_START_FOREGROUND_NOTIFICATION")){
                //start a foreground service
                startForeground(2, NotificationHelper.getInstance(this).getNotification());
            }
        }
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }
}
