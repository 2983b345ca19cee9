/*
 * Checks the monitor page of MainActivity and the progress drawable its rows use. The first test
 * feeds ShadowActivityManager a process list, opens the page from the drawer and polls with
 * awaitLoad until the summary matches, then ends one app and waits for the reload. The second test
 * draws a ProgressBarDrawable and measures the width it gave its fill.
 */
package com.quaronix.powermanager.view.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;
import com.quaronix.powermanager.appusage.AppUsageItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MonitorFragmentTest extends AppTest {
    @Test
    public void runningAppsShowTheirMemoryAndTheActionEndsOne() throws Exception {
        install("com.example.big", "Big");
        install("com.example.small", "Small");
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        RunningAppProcessInfo small = new RunningAppProcessInfo("com.example.small", 100, null);
        // The expected figures add the second constructor argument per package: Big 300, and Small
        // 100 plus 50 from its ":remote" process, for 450 in all. The app's own package and the
        // package never installed count toward neither the total nor the rows, and rows come
        // largest first.
        shadowOf(activityManager).setProcesses(Arrays.asList(small,
                new RunningAppProcessInfo("com.example.small:remote", 50, null),
                new RunningAppProcessInfo("com.example.big", 300, null),
                new RunningAppProcessInfo(app.getPackageName(), 200, null),
                new RunningAppProcessInfo("com.example.not_installed", 400, null)));
        setBattery(57, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_monitor, 0);
        idle();
        ViewGroup list = awaitLoad(main, "2 running apps use 450 MB");

        assertEquals(2, list.getChildCount());
        assertRow(list, 0, "Big", 300);
        assertRow(list, 1, "Small", 150);

        // The list is cut to Small before the click, so the reload that follows the kill sees Big
        // gone.
        shadowOf(activityManager).setProcesses(Arrays.asList(small));
        list.getChildAt(0).findViewById(R.id.action).performClick();
        assertEquals("com.example.big", shadowOf(activityManager).getBackgroundPackage());
        awaitLoad(main, "1 running apps use 100 MB");
        assertEquals(1, list.getChildCount());
        assertRow(list, 0, "Small", 100);
    }

    @Test
    public void progressBarFillsItsShareAndNeverLessThanItsImage() throws Exception {
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        AppUsageItem item = new AppUsageItem(app.getPackageManager(), app.getResources(), own, 0, 0f);
        // The width is the ratio × 300, kept within bounds: 0.4 gives 120, 2 gives the full 300,
        // and 0.01 would give 3 but is raised to the fill's intrinsic 16.
        assertEquals(120, fillWidth(item, 0.4));
        assertEquals(300, fillWidth(item, 2));
        assertEquals(16, fillWidth(item, 0.01));
    }

    private static int fillWidth(AppUsageItem item, double ratio) {
        ShapeDrawable fill = new ShapeDrawable();
        fill.setIntrinsicWidth(16);
        fill.setIntrinsicHeight(4);
        // ProgressBarDrawable is an inner class, so it needs an AppUsageItem instance. The fill's
        // bounds are read only after draw.
        Drawable bar = item.new ProgressBarDrawable(fill, new ShapeDrawable(), ratio);
        bar.setBounds(0, 0, 300, 4);
        bar.draw(new Canvas(Bitmap.createBitmap(300, 4, Bitmap.Config.ARGB_8888)));
        return fill.getBounds().width();
    }

    /** The list loads on a worker thread. */
    private static ViewGroup awaitLoad(MainActivity main, String summary) throws InterruptedException {
        TextView summaryText = main.findViewById(R.id.monitor_summary);
        // Polls up to 50 times, 100 ms apart, for about five seconds, idling the main looper each
        // round so posted results are applied. A last idle lets the list catch up before it is
        // returned.
        for (int i = 0; i < 50 && !summary.equals(summaryText.getText().toString()); i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(summary, summaryText.getText().toString());
        idle();
        return main.findViewById(R.id.monitor_list);
    }

    /** The share of the memory is shown in whole MB, so a rounding down by one is allowed. */
    private static void assertRow(ViewGroup list, int index, String label, int mb) {
        assertEquals(label, ((TextView) list.getChildAt(index).findViewById(R.id.label)).getText().toString());
        String desc = ((TextView) list.getChildAt(index).findViewById(R.id.desc)).getText().toString();
        // The desc must be digits followed directly by MB, since any space left after the replace
        // makes parseInt throw.
        assertEquals(mb, Integer.parseInt(desc.replace("MB", "")), 1);
    }
}
