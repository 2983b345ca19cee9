/*
 * Lists the running apps other than this one with their memory use, on a background thread. Below
 * LOLLIPOP it uses ActivityManager's running-process list. From LOLLIPOP through M it uses the
 * AndroidProcesses library. Above M it uses the running services. Each kept process becomes a
 * visible, nested JunkItem with its package name, app label and memory size. That item goes to
 * onItemFound and is collected. Processes whose label or memory cannot be read are skipped. The
 * collected list is sorted largest-first and passed to onScanFinished. The callback must not be
 * null, and every call to it runs on the worker thread.
 */
package com.quaronix.powermanager.junkcleaner.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;

import com.quaronix.powermanager.BatterySaverApplication;
import com.quaronix.powermanager.junkcleaner.callback.ScanCallback;
import com.quaronix.powermanager.junkcleaner.model.JunkItem;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RunningProcessScanTask extends AsyncTask<Void, Void, Void> {
    private ActivityManager activityManager;
    private ScanCallback callback;
    private Context context;

    public RunningProcessScanTask(Context context, ScanCallback callback) {
        this.context = context;
        this.callback = callback;
        // Kept for the process lists and the memory queries in getProcessMemory.
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        scanRunningProcesses();
        return null;
    }

    private void scanRunningProcesses() {
        // Sent before any source is queried, so listeners see it first on every platform level.
        callback.onScanStarted();
        ArrayList<JunkItem> items = new ArrayList<>();
        // Only a process whose name equals this app's package exactly is left out.
        String currentPkg = context.getApplicationContext().getPackageName();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.processName.equals(currentPkg))
                    continue;
                JunkItem item = new JunkItem();
                item.setNested(true);
                item.setVisible(true);
                // The process name is treated as the package name. A name that is not a package
                // name fails the lookup below, and that process is skipped.
                item.setPackageName(procInfo.processName);
                // The size is in bytes, derived from the process's total PSS.
                long size = getProcessMemory(procInfo.pid);
                item.setSize(size);
                try {
                    PackageManager pm = BatterySaverApplication.getInstance().getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(procInfo.processName, 0);
                    CharSequence appName = pm.getApplicationLabel(ai);
                    item.setName(appName.toString());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Skipping here means onItemFound only ever receives items that have a name.
                    continue;
                }
                //回调扫描到的项目
                callback.onItemFound(item);
                items.add(item);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
            List<AndroidAppProcess> processInfoList = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess i : processInfoList) {
                if (i.name.equals(currentPkg)) {
                    continue;
                }
                JunkItem item = new JunkItem();
                item.setNested(true);
                item.setVisible(true);
                item.setPackageName(i.getPackageName());
                try {
                    // If the statm reading fails, the process is skipped before any callback.
                    long memory = i.statm().getResidentSetSize();
                    item.setSize(memory);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    PackageManager pm = BatterySaverApplication.getInstance().getPackageManager();
                    // The package info comes from the library's process object rather than from a
                    // lookup by process name.
                    ApplicationInfo ai = i.getPackageInfo(BatterySaverApplication.getInstance(), 0).applicationInfo;
                    CharSequence appName = ai.loadLabel(pm);
                    item.setName(appName.toString());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                callback.onItemFound(item);
                items.add(item);
            }
        } else {
            // Newer systems: derive processes from the running services
            List<ActivityManager.RunningServiceInfo> procInfos = activityManager.getRunningServices(1000);
            // Up to 1000 services are returned. Several services can share one process, so the
            // duplicate check below keeps one item per process.
            for (ActivityManager.RunningServiceInfo serviceInfo : procInfos) {
                // The service's process name and pid are wrapped so the loop below matches the
                // older branch. The importance follows the service's foreground flag.
                ActivityManager.RunningAppProcessInfo procInfo = new ActivityManager.RunningAppProcessInfo(serviceInfo.process, serviceInfo.pid, null);
                procInfo.uid = serviceInfo.uid;
                if (serviceInfo.foreground) {
                    procInfo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                } else {
                    procInfo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
                // The duplicate check ignores case and scans the items collected so far, one by
                // one.
                if (procInfo.processName.equals(currentPkg) || containsProcess(items, procInfo.processName)) {
                    continue;
                }
                JunkItem item = new JunkItem();
                item.setNested(true);
                item.setVisible(true);
                item.setPackageName(procInfo.processName);
                long size = getProcessMemory(procInfo.pid);
                item.setSize(size);
                try {
                    PackageManager pm = BatterySaverApplication.getInstance().getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(procInfo.processName, 0);
                    CharSequence appName = pm.getApplicationLabel(ai);
                    item.setName(appName.toString());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                callback.onItemFound(item);
                items.add(item);
            }
        }

        // Uses JunkItem's size order, reversed so the heaviest process comes first.
        Collections.sort(items);
        Collections.reverse(items);

        callback.onScanFinished(items);
    }

    // Total PSS of the process in bytes
    private long getProcessMemory(int pid) {
        int[] memPid = new int[]{pid};
        // A single pid is passed in, so the result array holds one entry, at index 0.
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(memPid);
        // getTotalPss reports kilobytes. For example, 2048 becomes 2,097,152 bytes.
        long kSize = memoryInfo[0].getTotalPss();
        return kSize * 1024;
    }

    /**
     * Ignores case. Items with a null package name never match, because equalsIgnoreCase(null)
     * returns false.
     */
    private boolean containsProcess(ArrayList<JunkItem> items, String packageName) {
        for (JunkItem i : items) {
            if (packageName.equalsIgnoreCase(i.getPackageName())) {
                return true;
            }
        }

        return false;
    }
}
