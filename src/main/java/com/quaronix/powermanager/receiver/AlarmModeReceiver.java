package com.quaronix.powermanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the start and stop alarms of a schedule from ScheduleAlarms and passes the mode key on to
 * ModeFragment, which applies it.
 */
public class AlarmModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String modeKey = null;
        if ("com.batterysaver.powermanager.ALARMSWITCH".equals(intent.getAction())) {
            modeKey = intent.getStringExtra("switch_key");
        } else if ("com.batterysaver.powermanager.ALARMRESTORE".equals(intent.getAction())) {
            modeKey = intent.getStringExtra("restore_key");
        }
        if (modeKey != null) {
            Intent it = new Intent("notify_user_change_mode");
            it.setPackage(context.getPackageName());
            it.putExtra("modeChange", modeKey);
            context.sendBroadcast(it);
        }
    }
}
