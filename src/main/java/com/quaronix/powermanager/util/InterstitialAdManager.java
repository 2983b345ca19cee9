/*
 * Keeps one shared interstitial ad object: getInstance creates the manager on first use, and the
 * constructor runs loadAd only when AppUtils.adsEnabled is set. loadAd attaches a listener whose
 * onAdClosed and onAdFailedToLoad callbacks repeat the request call made at its end. show checks
 * the same switch and a non-null ad object before acting, so it does nothing when ads were off at
 * construction.
 */
package com.quaronix.powermanager.util;

import android.content.Context;
import android.os.Handler;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;

public class InterstitialAdManager {

    private static InterstitialAdManager instance;
    private Context context;
    private g interstitialAd;
    private int adRetryCount = 0;

    public static InterstitialAdManager getInstance(Context context) {
        // The first caller's context is kept for the life of the process; later calls ignore their
        // argument.
        if (instance == null) {
            instance = new InterstitialAdManager(context);
        }
        return instance;
    }

    public InterstitialAdManager(Context context) {
        this.context = context;

        if (AppUtils.adsEnabled) loadAd();
    }

    private void loadAd() {
        interstitialAd = new g(context);
        interstitialAd.a(context.getResources().getString(R.string.ads_full));

        interstitialAd.a(new a_2() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.a(new c_2.a().b("E212C6772CEAC2F8DA724C270175D072").a());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // retry loading after a delay
                Handler handler = new Handler();
                // Each load failure schedules one repeat of the request 20000 ms later, on the
                // Looper of the thread running this callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.a(new c_2.a().b("E212C6772CEAC2F8DA724C270175D072").a());
                    }
                }, 20000);
            }
        });
        interstitialAd.a(new c_2.a().b("E212C6772CEAC2F8DA724C270175D072").a());
    }

    public void show() {
        if (AppUtils.adsEnabled && interstitialAd != null) {
            if (interstitialAd.a()) interstitialAd.b();
        }
    }

}
