package com.quaronix.powermanager.junkcleaner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.quaronix.powermanager.BatterySaverApplication;
import com.quaronix.powermanager.junkcleaner.model.JunkItem;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SizeFormatter {
    // JunkCleanActivity's private message codes
    private static final int CLEANING_COMPLETE = 4352;
    private static final int FINISH_ANIMATION_COMPLETE = 4354;
    // How long cleanCache waits for the system's answer
    private static final long CLEAN_CACHE_TIMEOUT_SECONDS = 10;

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    public static void killProcess(String packageName) {
        ActivityManager am = (ActivityManager) BatterySaverApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }

    /**
     * Asks for more free space than any device has, so the system clears every app's cache. Blocks
     * until the system answers or the timeout passes, so call it off the main thread. The message
     * data's "hanged" is true when no answer came in time.
     */
    public static void cleanCache(Handler handler) {
        final CountDownLatch latch = new CountDownLatch(1);
        boolean hanged = false;
        try {
            PackageManager pm = BatterySaverApplication.getInstance().getPackageManager();
            // freeStorageAndNotify is hidden API, so it is reached through reflection.
            Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            method.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    latch.countDown();
                }
            });
            hanged = !latch.await(CLEAN_CACHE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = handler.obtainMessage(CLEANING_COMPLETE);
        Bundle data = new Bundle();
        data.putBoolean("hanged", hanged);
        msg.setData(data);
        msg.sendToTarget();
    }

    public static void cleanFiles(ArrayList<JunkItem> items, Handler handler) {
        for (JunkItem item : items) {
            new File(item.getPath()).delete();
        }
        handler.obtainMessage(FINISH_ANIMATION_COMPLETE).sendToTarget();
    }
}
