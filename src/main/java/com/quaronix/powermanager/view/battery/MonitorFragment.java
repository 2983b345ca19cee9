package com.quaronix.powermanager.view.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Debug;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.appusage.AppInfoProvider;
import com.quaronix.powermanager.appusage.AppUsageAdapter;
import com.quaronix.powermanager.appusage.AppUsageItem;
import com.quaronix.powermanager.util.SystemInfo;
import com.quaronix.powermanager.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawer's Monitor screen: the running apps with their share of the total memory, largest
 * first. An item's button ends that app's background processes and loads the list again.
 */
public class MonitorFragment extends BaseFragment {
    private ListView listView;
    private TextView summaryText;
    private TextView emptyText;
    private ProgressBar progressBar;
    private AppUsageAdapter adapter;
    // The adapter keeps this list, so a load refills it instead of replacing it.
    private ArrayList<AppUsageItem> items = new ArrayList<AppUsageItem>();
    private ActivityManager activityManager;
    private int totalMemory;
    // Memory in MB of all listed apps, shown in the summary.
    private int usedMemory;

    @Override
    public int getLayoutId() {
        return R.layout.view_monitor;
    }

    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.monitor_list);
        summaryText = (TextView) rootView.findViewById(R.id.monitor_summary);
        emptyText = (TextView) rootView.findViewById(R.id.monitor_empty);
        progressBar = (ProgressBar) rootView.findViewById(R.id.monitor_progress);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        totalMemory = SystemInfo.getTotalMemoryMb();

        adapter = new AppUsageAdapter(context, items);
        adapter.setTotalMemory(totalMemory);
        adapter.setListener(new AppUsageAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(AppUsageItem item) {
                activityManager.killBackgroundProcesses(item.getPackageName());
                loadApps();
            }
        });
        listView.setAdapter(adapter);
        loadApps();
    }

    private void loadApps() {
        new AppLoadTask().execute();
    }

    /**
     * Matches each running process to its installed package by name (a process "pkg:remote"
     * counts for "pkg") and adds up the total PSS of the processes of each package. This app and
     * processes without an installed package are left out.
     */
    private ArrayList<AppUsageItem> loadRunningApps() {
        AppInfoProvider provider = AppInfoProvider.getInstance(context);
        HashMap<String, PackageInfo> packages = new HashMap<String, PackageInfo>();
        for (PackageInfo packageInfo : provider.getInstalledPackages()) {
            packages.put(packageInfo.packageName, packageInfo);
        }

        LinkedHashMap<String, Integer> pssByPackage = new LinkedHashMap<String, Integer>();
        // getRunningAppProcesses gives null when nothing runs.
        List<ActivityManager.RunningAppProcessInfo> processes = provider.getRunningProcesses();
        if (processes != null && !processes.isEmpty()) {
            int[] pids = new int[processes.size()];
            for (int i = 0; i < pids.length; i++) {
                pids[i] = processes.get(i).pid;
            }
            // One entry per pid, in the same order; total PSS is in kB.
            Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
            for (int i = 0; i < pids.length; i++) {
                String packageName = processes.get(i).processName.split(":")[0];
                if (!packages.containsKey(packageName) || packageName.equals(context.getPackageName())) {
                    continue;
                }
                int pss = memoryInfos[i].getTotalPss();
                if (pssByPackage.containsKey(packageName)) {
                    pss += pssByPackage.get(packageName);
                }
                pssByPackage.put(packageName, pss);
            }
        }

        ArrayList<AppUsageItem> result = new ArrayList<AppUsageItem>();
        PackageManager packageManager = context.getPackageManager();
        float usedMb = 0;
        int index = 0;
        for (Map.Entry<String, Integer> entry : pssByPackage.entrySet()) {
            float memoryMb = entry.getValue() / 1024f;
            usedMb += memoryMb;
            // Example: 256 MB of 4096 MB gives 0.0625. An unknown total (-1) gives no share.
            float progress = totalMemory > 0 ? memoryMb / totalMemory : 0;
            result.add(new AppUsageItem(packageManager, context.getResources(),
                    packages.get(entry.getKey()), index, progress));
            index++;
        }
        usedMemory = (int) usedMb;
        Collections.sort(result, new Comparator<AppUsageItem>() {
            @Override
            public int compare(AppUsageItem first, AppUsageItem second) {
                return Float.compare(second.getProgress(), first.getProgress());
            }
        });
        return result;
    }

    /**
     * Reads processes, memory and icons off the main thread, then refills the list on it.
     */
    private class AppLoadTask extends AsyncTask<Void, Void, ArrayList<AppUsageItem>> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<AppUsageItem> doInBackground(Void... voids) {
            return loadRunningApps();
        }

        @Override
        protected void onPostExecute(ArrayList<AppUsageItem> result) {
            progressBar.setVisibility(View.GONE);
            items.clear();
            items.addAll(result);
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            summaryText.setText(context.getString(R.string.monitor_summary, items.size(), usedMemory));
        }
    }
}
