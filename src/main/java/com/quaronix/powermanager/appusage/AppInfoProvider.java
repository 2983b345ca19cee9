/*
 * Lazily creates one shared instance that holds the ActivityManager and PackageManager taken from
 * the first caller's context. It exposes two passthrough queries: the running app processes and
 * the installed packages.
 */
package com.quaronix.powermanager.appusage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppInfoProvider {
    private static AppInfoProvider instance = null;
    PackageManager packageManager;
    ActivityManager activityManager;

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static AppInfoProvider getInstance(Context context){
        if (instance==null){
            instance = new AppInfoProvider(context);
            return instance;
        }
        return instance;
    }

    private AppInfoProvider(Context context){

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = context.getPackageManager();
    }


    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(){

        return activityManager.getRunningAppProcesses();
    }

    public List<PackageInfo> getInstalledPackages(){

        // The flag asks the package manager to include information about disabled components in
        // the returned package entries.
        return packageManager.getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS);
    }



}
