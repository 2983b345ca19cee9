/*
 * Runs a full-screen boost screen that ends selected background processes and then shows a
 * finished state. onCreate loads the ignored-app list and the charging flags from the intent
 * extras, then binds the views, starts the spinning animations and launches ProcessScanTask. The
 * task gathers process or package names off the UI thread, using a source chosen by SDK level. A
 * worker thread then walks up to 61 of those names and calls killBackgroundProcesses on each one
 * not in the ignored list. It finishes with a single UI-thread step that swaps in the finish
 * animation, shows the Done button, sets the fast-charge flags and unlocks the back key.
 */
package com.quaronix.powermanager.optimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.data.IgnoredApp;
import com.quaronix.powermanager.data.IgnoredAppStore;
import com.quaronix.powermanager.util.AppUtils;
import com.quaronix.powermanager.view.battery.HomeFragment;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class OptimizeBatteryActivity extends Activity {

    private ImageView rocketBoostImage;
    private ImageView optimizeBoostImage;
    private ImageView finishAnimImage;
    private ImageView round1Image;
    private ImageView round2Image;
    private ImageView round3Image;
    private TextView scanningAppText;
    private TextView boostedBatteryText;
    private Button doneButton;

    /**
     * Assigned only on the charging path of startAnimations, and showFinishAnimation touches it
     * only under the same charging check.
     */
    private AnimationDrawable boostDrawable;

    private ActivityManager activityManager;
    private PackageManager packageManager;
    /**
     * Filled on the AsyncTask background thread and read afterwards by the worker thread that
     * scanProcesses starts.
     */
    private ArrayList<String> processNames;
    private ArrayList<IgnoredApp> whitelist;
    private IgnoredAppStore whitelistLoader;

    /**
     * Both flags default to false when the activity is started without extras, which selects the
     * non-charging path everywhere.
     */
    private boolean charging;
    private boolean fastChargeFromService;

    g interstitialAd;

    /**
     * Gates onBackPressed, and is set only as the last step of the finish runnable on the UI
     * thread.
     */
    private boolean boostFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_optimize_battery);
        loadAd();

        whitelistLoader = new IgnoredAppStore(this);
        // Loaded before the scan task starts, because isWhitelisted iterates this list from the
        // worker thread.
        whitelist = whitelistLoader.loadIgnoredApps();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            charging = bundle.getBoolean("isCharging");
            fastChargeFromService = bundle.getBoolean("isEnableFastChargeFromService");
        }
        // Has to come after the extras are read, because bindViews calls startAnimations, which
        // branches on charging.
        bindViews();
        new ProcessScanTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Until the scan has finished, a back press is ignored, so the user cannot leave mid-scan.
        if (boostFinished) {
            try {
                super.onBackPressed();
            }
            catch (Exception e) {
                // If the default back handling throws, the activity is closed directly instead.
                finish();
            }
        }
    }

    private void bindViews() {
        rocketBoostImage = findViewById(R.id.img_rocket_boost);
        optimizeBoostImage = findViewById(R.id.img_optimize_boost);
        finishAnimImage = findViewById(R.id.img_anim_finish);
        round1Image = findViewById(R.id.img_round_1);
        round2Image = findViewById(R.id.img_round_2);
        round3Image = findViewById(R.id.img_round_3);
        boostedBatteryText = findViewById(R.id.tv_boosting_boosted_battery);
        scanningAppText = findViewById(R.id.tv_optimize_scanning_app);
        doneButton = findViewById(R.id.btOptimizeDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only becomes visible once boostFinished is true, so this always
                // reaches the default back handling.
                onBackPressed();
            }
        });
        startAnimations();
    }

    /**
     * The String result is always null; onPostExecute passes it on, and nothing reads it.
     */
    private class ProcessScanTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            collectRunningProcesses();
            return null;
        }

        private void collectRunningProcesses() {
            // A fresh list is created on every run, and processNames is never null after this
            // line.
            processNames = new ArrayList<String>();
            String appPackageName = getApplicationContext().getPackageName();
            // Before Lollipop the names come straight from ActivityManager's running-process list,
            // minus this app's own process.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
                        .getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    // Exact match only, so a process of this app whose name differs from the
                    // package name is still added.
                    if (!procInfo.processName.equals(appPackageName)) {
                        processNames.add(procInfo.processName);
                    }
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
                // From Lollipop through M the names come from the AndroidProcesses library
                // instead, with the same self-exclusion.
                List<AndroidAppProcess> procInfos = AndroidProcesses.getRunningAppProcesses();
                for (AndroidAppProcess procInfo : procInfos) {
                    if (!procInfo.name.equals(appPackageName)) {
                        processNames.add(procInfo.name);
                    }
                }
            } else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
                // Process names are derived from the running services, one entry per process
                List<ActivityManager.RunningServiceInfo> runningServices = activityManager.
                        getRunningServices(1000);
                String lastProcess = "";
                for (ActivityManager.RunningServiceInfo service : runningServices) {

                    ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                            service.process, service.pid, null);
                    app.uid = service.uid;
                    app.importance = service.foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                    // Only back-to-back duplicates are skipped, so a process whose services are
                    // not listed together is added more than once. lastProcess starts empty, so the
                    // first service is always added unless its process name is empty.
                    if (!lastProcess.equals(service.process)) {
                        lastProcess = service.process;
                        processNames.add(app.processName);
                    }
                }
            } else {
                // Running processes are not readable here, so all installed packages are used
                packageManager = getPackageManager();
                // Here every installed package except this app is listed, so the kill loop runs
                // over packages rather than live processes.
                List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo packageInfo : packages) {
                    // Unlike the other branches, this exclusion ignores case.
                    if (!packageInfo.packageName.equalsIgnoreCase(getPackageName())) {
                        processNames.add(packageInfo.packageName);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            scanProcesses(s);
        }

        protected void scanProcesses(String s) {
            // Shown before the worker thread starts, so the label is visible while the first name
            // is being posted.
            scanningAppText.setVisibility(View.VISIBLE);
            // If this were null, no thread would start, so Done would never appear and back would
            // stay ignored.
            if (processNames != null) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The loop stops at index 60. With 100 names it handles indices 0 to 60,
                        // which is 61 names and at least about 6.1 seconds of sleeps; with 10
                        // names it handles all 10.
                        for (int i = 0; i < processNames.size() && i <= 60; i++) {
                            final String processName = processNames.get(i);
                            // Views may only be changed on the UI thread, so each label update is
                            // posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scanningAppText.setText(String.format(getString(R.string.optimize_battery_scanning_application), processName));
                                }
                            });
                            // Names in the ignored list are shown but not ended.
                            if (!isWhitelisted(processName) && activityManager != null) {
                                activityManager.killBackgroundProcesses(processName);
                            }
                            try {
                                // The 100 ms pause paces the label updates. An interrupt only
                                // skips the rest of that pause, and the loop carries on.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Posted once, after every chosen name has been handled.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Called before the finish animation, on the UI thread.
                                showInterstitialAd();
                                showFinishAnimation();
                                boostedBatteryText.setVisibility(View.VISIBLE);
                                // The same charging flag chooses between the fast-charge message
                                // and the phone-boosted message.
                                if (charging) {
                                    boostedBatteryText.setText(getString(R.string.optimize_battery_fast_charge_booted));
                                } else {
                                    boostedBatteryText.setText(getString(R.string.optimize_battery_phone_boosted));
                                }
                                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.anim_scale_finish_boost);
                                boostedBatteryText.startAnimation(animation);
                                scanningAppText.setVisibility(View.GONE);
                                doneButton.setVisibility(View.VISIBLE);
                                // Fast charge mode is set only when charging. AppUtils is called
                                // only if the activity was also opened with the service flag.
                                if (charging) {
                                    // This static flag is set whenever the device was charging.
                                    // The persisted setting through AppUtils also needs the
                                    // service flag.
                                    HomeFragment.fastChargeEnabled = true;
                                    if (fastChargeFromService) {
                                        AppUtils.setFastChargeEnabled(OptimizeBatteryActivity.this, true);
                                    }
                                }

                                // Set last, so back is unlocked only after the finished state is
                                // fully shown.
                                boostFinished = true;
                            }
                        });
                    }
                });
                thread.start();
            }

        }
    }

    private void startAnimations() {
        // Rings 1 and 2 get the argument 0 and ring 3 gets 1.
        RotateAnimation rotateAnimRound1 = AppUtils.createRotateAnimation(this, 0);
        RotateAnimation rotateAnimRound2 = AppUtils.createRotateAnimation(this, 0);
        RotateAnimation rotateAnimRound3 = AppUtils.createRotateAnimation(this, 1);
        round1Image.startAnimation(rotateAnimRound1);
        round2Image.startAnimation(rotateAnimRound2);
        round3Image.startAnimation(rotateAnimRound3);
        // While charging, the rocket image plays a frame animation; otherwise the optimize image
        // is made visible and rotated.
        if (charging) {
            rocketBoostImage.setBackgroundResource(R.drawable.anim_optimize_battery_boost);
            // The cast requires anim_optimize_battery_boost to inflate to an AnimationDrawable.
            boostDrawable = (AnimationDrawable) rocketBoostImage.getBackground();
            boostDrawable.start();
        } else {
            optimizeBoostImage.setVisibility(View.VISIBLE);
            RotateAnimation optimizeRotateAnim = AppUtils.createRotateAnimation(this, 1);
            optimizeBoostImage.startAnimation(optimizeRotateAnim);
        }
    }

    /**
     * Undoes what startAnimations set up, for either path, and scales in the finish image.
     */
    private void showFinishAnimation() {
        if (charging) {
            // Guarded by the same charging check that assigned boostDrawable, so it is never
            // dereferenced when unset.
            boostDrawable.stop();
        }
        round1Image.clearAnimation();
        round2Image.clearAnimation();
        round3Image.clearAnimation();
        round1Image.setVisibility(View.INVISIBLE);
        // Ring 2 stays visible with the finish image and gets its own scale animation, while rings
        // 1 and 3 are hidden.
        round2Image.setImageResource(R.drawable.ic_boost_round_finish_white);
        round3Image.setVisibility(View.INVISIBLE);
        // Both boost images are hidden whichever one was used, so neither path needs its own
        // branch here.
        rocketBoostImage.setVisibility(View.INVISIBLE);
        optimizeBoostImage.clearAnimation();
        optimizeBoostImage.setVisibility(View.INVISIBLE);
        finishAnimImage.setVisibility(View.VISIBLE);
        Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_finish_boost);
        finishAnimImage.startAnimation(scaleAnimation);
        Animation scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_scale_finish_boost);
        round2Image.startAnimation(scaleAnim);
    }

    /**
     * A linear, case-insensitive scan of the ignored list; an empty list returns false, so every
     * name is ended.
     */
    private boolean isWhitelisted(String processName) {
        for (IgnoredApp app : whitelist) {
            if (processName.equalsIgnoreCase(app.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called first in onCreate, and the object is kept in interstitialAd for showInterstitialAd.
     */
    private void loadAd() {
        interstitialAd = new g(this);
        interstitialAd.a("YOUR_AD_UNIT_ID");
        c_2 adRequest = new c_2.a().b("YOUR_TEST_DEVICE_ID").a();
        interstitialAd.a(adRequest);
    }

    private void showInterstitialAd() {
        // b is called only when a returns true.
        if (interstitialAd.a()) {
            interstitialAd.b();
        }
    }
}
