/*
 * Lists the user-installed apps other than this app in a RecyclerView and opens a detail dialog
 * for the one tapped. A background AppLoadTask builds the list, and for each app the sizes are
 * requested from the package manager through reflection. The task's onPostExecute then installs a
 * new adapter on the main thread. A package added/removed receiver starts a fresh load while the
 * list view exists. The receiver is registered in registerAndLoad and unregistered in
 * onDestroyView, so those two calls must stay paired.
 */
package com.quaronix.powermanager.view.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.BatterySaverApplication;
import com.quaronix.powermanager.adapter.AppAdapter;
import com.quaronix.powermanager.dialog.AppDetailDialog;
import com.quaronix.powermanager.data.UsageRecord;
import com.quaronix.powermanager.view.base.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends BaseFragment implements AppAdapter.ItemClickListener {
    private RecyclerView recyclerView;
    private AppAdapter adapter;
    private ArrayList<UsageRecord> apps;
    private AppLoadTask loadTask;
    private String logTag = "devuser";
    private PackageManager packageManager;

    /**
     * Package broadcasts carry a package: data URI, which is why the filter in registerAndLoad
     * adds that scheme; without it these actions would not match.
     */
    private BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null before initViews has found the list, so an early broadcast starts no load.
            if (recyclerView != null) {
                reloadApps();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.view_app_manager;
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.app_manager_list_app);
        // Runs once per view creation; the matching unregister is in onDestroyView.
        registerAndLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in registerAndLoad; a second register without this
        // unregister would leave the receiver registered twice.
        context.unregisterReceiver(packageChangeReceiver);
    }

    public void registerAndLoad() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(packageChangeReceiver, filter);
        // The task is built on the calling thread, so its constructor can look up the progress bar
        // before execution starts.
        loadTask = new AppLoadTask();
        loadTask.execute();
    }

    public ArrayList<UsageRecord> loadInstalledApps() {
        // A fresh list on every load; showApps hands it to onItemClick together with its
        // adapter, so a click indexes the list that is shown.
        ArrayList<UsageRecord> apps = new ArrayList<>();
        packageManager = context.getPackageManager();
        // Called from doInBackground, so this query and the size requests below run off the main
        // thread.
        List<ApplicationInfo> appsInfo = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : appsInfo) {
            // Skips any app with the system flag set, and this app itself, comparing package names
            // without regard to case.
            if (!isSystemApp(appInfo) && !appInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                UsageRecord newApp = new UsageRecord(appInfo.packageName);
                // Only starts the size request; the sizes land in the record when the observer
                // reports back.
                loadAppSize(context, newApp);
                apps.add(newApp);
            }
        }
        return apps;
    }

    private boolean isSystemApp(ApplicationInfo pInfo) {
        // True when the FLAG_SYSTEM bit is set in the flags, whatever other bits are present.
        return ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public void reloadApps() {
        // Each reload runs its own task and leaves loadTask pointing at the first one; the last
        // task to finish decides what is shown.
        AppLoadTask newTask = new AppLoadTask();
        newTask.execute();
    }

    private class AppLoadTask extends AsyncTask<Void, Void, String> {
        ProgressBar progressBar;
        ArrayList<UsageRecord> loadedApps;

        public AppLoadTask() {
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        }

        /**
         * Runs off the main thread, so it only builds data; the adapter and the views follow in
         * onPostExecute.
         */
        @Override
        protected String doInBackground(Void... voids) {
            loadedApps = loadInstalledApps();
            // The result is always null, so showApps gets a null message.
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            showApps(msg);
        }

        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the bar, then replaces the layout manager, animator and adapter with new ones, so
         * each load rebuilds the list state from scratch.
         */
        protected void showApps(String msg) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The field is swapped in the same step as the adapter, keeping onItemClick positions
            // aligned with the rows on screen.
            apps = loadedApps;
            adapter = new AppAdapter(apps, AppListFragment.this);
            recyclerView.setAdapter(adapter);
        }
    }

    private void loadAppSize(Context context, final UsageRecord usageRecord) {
        final String packageName = usageRecord.getPackageName();
        try {
            // A null context falls back to the application instance so the package manager can
            // still be reached.
            if(context == null) {
                context = BatterySaverApplication.getInstance();
            }
            PackageManager manager = context.getPackageManager();
            // getPackageSizeInfo is hidden API, so it is reached through reflection.
            Method method = manager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(manager, packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                    // Cache is counted apart and left out of the total: code 10 MB plus data 4 MB
                    // gives a total of 14 MB, whatever the cache holds.
                    long cacheSize = pStats.cacheSize + pStats.externalCacheSize;
                    long dataSize = pStats.dataSize + pStats.externalDataSize;
                    long appSize = pStats.codeSize + pStats.externalCodeSize;
                    long totalSize = dataSize + appSize;

                    Log.d(logTag, "Total Size:" + totalSize);
                    Log.d(logTag, "App Size:" + appSize);
                    Log.d(logTag, "Data Size:" + dataSize);
                    Log.d(logTag, "Cache Size:" + cacheSize);

                    // The record's time setters carry sizes here: start holds the total, end the
                    // app size, used the data size and total the cache size.
                    usageRecord.setStartTime(totalSize);
                    usageRecord.setEndTime(appSize);
                    usageRecord.setUsedTime(dataSize);
                    usageRecord.setTotalTime(cacheSize);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the current adapter and indexes the list that showApps installed
        // with it.
        UsageRecord usageRecord = apps.get(position);
        AppDetailDialog appDetailDialog = new AppDetailDialog(context, usageRecord);
        appDetailDialog.show();
    }
}
