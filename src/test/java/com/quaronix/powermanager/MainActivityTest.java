/*
 * Tests MainActivity on the Robolectric host. It covers the service requested before the activity
 * starts, the home screen, the screen each drawer item shows, the intents sent by share and rate,
 * and what back does with the drawer open, online and offline. Each test builds the activity
 * through setup and lets a second pass. Drawer taps go through the navigation menu and are
 * followed by another second, so fragment changes have run before the checks.
 */
package com.quaronix.powermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.dialog.ReviewDialog;
import com.quaronix.powermanager.service.AppService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainActivityTest extends AppTest {
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void tap(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The drawer slides only as frames are drawn: the frames of a second. */
    private static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void startShowsHomeAndEachDrawerItemItsScreen() {
        // The start is checked before any activity is built, so AppService is requested before
        // MainActivity starts.
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        MainActivity activity = start();
        assertTrue(activity.findViewById(R.id.home_battery_status).isShown());
        // The two arrays run in step: tapping items[i] must show screens[i], which is looked up by
        // fragment tag.
        int[] items = {R.id.nav_saver_mode, R.id.nav_monitor, R.id.nav_app_manager, R.id.nav_device_info,
                R.id.nav_settings, R.id.nav_battery_saver};
        String[] screens = {"BatterySaverModeFragment", "MonitorFragment", "AppListFragment",
                "BatteryInfoFragment", "SettingsView", "HomeFragment"};
        for (int i = 0; i < items.length; i++) {
            tap(activity, items[i]);
            for (String screen : screens) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(screen);
                // After each tap, every tag is checked so that only the tapped item's fragment is
                // visible. The assertion message names the tag that failed.
                assertEquals(screen, screen.equals(screens[i]), fragment != null && fragment.isVisible());
            }
        }
        // The last tap, nav_battery_saver, brings back the home screen.
        assertTrue(activity.findViewById(R.id.home_battery_status).isShown());
    }

    @Test
    public void shareAndRateSendTheirIntents() {
        MainActivity activity = start();
        tap(activity, R.id.nav_share);
        // Share sends a chooser wrapping a plain-text ACTION_SEND, and rate opens a market URI;
        // both carry the package name as id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
        tap(activity, R.id.nav_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
    }

    @Test
    public void backClosesDrawerThenAsksForReviewOnlineAndFinishesOffline() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens and closes only as slide advances frames.
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer and shows no review dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReviewDialog);
        activity.onBackPressed();
        // With the host's default network, the second back shows the review dialog and keeps the
        // activity open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReviewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        // Once the active network is removed, the next back finishes the activity without asking.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
