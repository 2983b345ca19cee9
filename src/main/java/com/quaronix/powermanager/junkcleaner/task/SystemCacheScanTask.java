/*
 * Measures the cache of every installed app and reports one combined system-cache entry.
 * doInBackground records each app's label and sends one asynchronous size request per package.
 * StatsObserver receives the answers and counts them. It turns each successful, nonzero cache into
 * a child JunkItem. When the count reaches the number of packages, it sends onScanFinished with a
 * single non-nested parent that holds the sorted children and their summed size. doInBackground
 * returns as soon as the requests are sent, so onScanFinished arrives later, from whichever thread
 * delivers the last answer.
 */
package com.quaronix.powermanager.junkcleaner.task;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.BatterySaverApplication;
import com.quaronix.powermanager.junkcleaner.callback.ScanCallback;
import com.quaronix.powermanager.junkcleaner.model.JunkItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SystemCacheScanTask extends AsyncTask<Void, Void, Void> {
    /**
     * Completion is detected when scannedCount equals totalCount. Both are reset at the start of
     * each run.
     */
    private int totalCount;
    private int scannedCount;
    /**
     * Written by the observer and the request loop from different threads, so each access holds
     * the observer's lock.
     */
    private ArrayList<JunkItem> results;
    private HashMap<String, String> labels;
    private ScanCallback callback;
    /**
     * The sum of the nonzero cache sizes, which becomes the combined entry's size.
     */
    private long totalCacheSize = 0;

    public SystemCacheScanTask(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        callback.onScanStarted();
        PackageManager pm = BatterySaverApplication.getInstance().getPackageManager();
        // The GET_GIDS flag only adds group ids to the returned infos; every installed application
        // is listed either way.
        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_GIDS);
        StatsObserver stats = new StatsObserver();
        scannedCount = 0;
        // Set before any request goes out, so the observer's completion check compares against the
        // full count.
        totalCount = applicationInfos.size();
        results = new ArrayList<>();
        labels = new HashMap<>();
        for (int i = 0; i < totalCount; i++) {
            ApplicationInfo info = applicationInfos.get(i);
            // The label is stored before the request goes out, so the observer can look up the
            // name when the answer arrives. Answers come on binder threads while this loop runs,
            // so the map is shared under the observer's lock.
            synchronized (stats) {
                labels.put(info.packageName, pm.getApplicationLabel(info).toString());
            }
            requestPackageSize(info.packageName, stats);
        }
        return null;
    }

    /**
     * Its method is synchronized on the observer instance, the same lock the request loop uses for
     * labels.
     */
    private class StatsObserver extends IPackageStatsObserver.Stub {
        @Override
        public synchronized void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            scannedCount++;
            // Failed or null answers still count toward completion but add no item.
            if (pStats != null && succeeded) {
                JunkItem item = new JunkItem();
                item.setPackageName(pStats.packageName);
                item.setName(labels.get(item.getPackageName()));
                // An app's cache is its internal cache plus its external cache.
                item.setSize(pStats.cacheSize + pStats.externalCacheSize);
                // A zero-size cache is still passed to onItemFound but is not added to the results
                // or the total.
                if (item.getSize() > 0) {
                    results.add(item);
                    totalCacheSize += item.getSize();
                }
                callback.onItemFound(item);
            }

            // All packages reported: publish the combined system cache entry
            if (scannedCount == totalCount) {
                JunkItem item = new JunkItem();
                item.setIconRes(R.drawable.ic_system_cache);
                item.setName(BatterySaverApplication.getInstance().getString(R.string.system_cache));
                item.setSize(totalCacheSize);
                Collections.sort(results);
                Collections.reverse(results);
                item.setChildren(results);
                item.setVisible(true);
                // Not nested, so toggling it in the adapter also toggles every per-app child.
                item.setNested(false);
                ArrayList<JunkItem> items = new ArrayList<>();
                items.add(item);
                callback.onScanFinished(items);
            }
        }
    }

    /**
     * Reflection failures, such as the refusal of newer platform versions, are logged and count
     * as a failed answer, so the scan still finishes.
     */
    public void requestPackageSize(String packageName, StatsObserver observer) {
        // Looked up on each call and used as the target of the reflective call.
        PackageManager pm = BatterySaverApplication.getInstance().getPackageManager();

        try {
            // Hidden API, called through reflection
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

            getPackageSizeInfo.invoke(pm, packageName, observer);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            // Called directly on the requesting thread. It takes the observer's lock, which the
            // loop is not holding at this point.
            observer.onGetStatsCompleted(null, false);
        }
    }
}
