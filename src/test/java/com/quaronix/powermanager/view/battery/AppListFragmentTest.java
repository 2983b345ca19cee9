/*
 * Drives the app manager screen in MainActivity against the shadow PackageManager. Packages are
 * installed with PackageStats, the screen is opened from the navigation menu, and awaitRows keeps
 * polling until the RecyclerView shows the expected row count, since the list loads on a worker
 * thread. The test then checks the detail dialog's sizes, the uninstall intents from the dialog
 * and from the row, and the reloads after package added and removed broadcasts, including a tap
 * made while a reload is still pending.
 */
package com.quaronix.powermanager.view.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppListFragmentTest extends AppTest {
    @Test
    public void userAppsWithTheirSizesDetailUninstallAndInstall() throws Exception {
        PackageStats stats = new PackageStats("com.example.alpha");
        // App size is code plus external code (10 MB) and data is data plus external data (4 MB);
        // the total is 14 MB, and the 2 MB of cache counts in neither.
        stats.codeSize = 8_000_000;
        stats.externalCodeSize = 2_000_000;
        stats.dataSize = 3_000_000;
        stats.externalDataSize = 1_000_000;
        stats.cacheSize = 1_500_000;
        stats.externalCacheSize = 500_000;
        install("com.example.alpha", "Alpha", 0, stats);
        // A package flagged as a system app is left out of the list, so only Alpha is shown.
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, new PackageStats("com.example.system"));
        setBattery(57, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_app_manager, 0);
        // One row is expected, so the system package must not appear.
        RecyclerView list = awaitRows(main, 1);
        assertEquals(Arrays.asList("Alpha"), names(list));

        // A tap on the row opens the detail dialog for that app.
        list.getChildAt(0).findViewById(R.id.item_manager_app_layout).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Alpha", text(detail, R.id.dialog_app_info_title));
        assertEquals(size(14_000_000), text(detail, R.id.dialog_app_info_field_total_size));
        assertEquals(size(10_000_000), text(detail, R.id.dialog_app_info_field_app_size));
        assertEquals(size(4_000_000), text(detail, R.id.dialog_app_info_field_data_size));
        assertEquals(size(2_000_000), text(detail, R.id.dialog_app_info_field_cache_size));
        // The dialog's uninstall button starts ACTION_UNINSTALL_PACKAGE with a "package:" URI.
        detail.findViewById(R.id.dialog_app_info_uninstall).performClick();
        assertUninstall("com.example.alpha");
        // The row's own uninstall button must start the same intent.
        list.getChildAt(0).findViewById(R.id.item_manager_app_uninstall).performClick();
        assertUninstall("com.example.alpha");

        install("com.example.beta", "Beta", 0, new PackageStats("com.example.beta"));
        // The broadcast for an added package makes the list load again, now with two rows.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.beta")));
        awaitRows(main, 2);
        assertEquals(Arrays.asList("Alpha", "Beta"), names(list));

        // While the list loads anew, a tap opens the app of the row that is shown.
        shadowOf(app.getPackageManager()).removePackage("com.example.alpha");
        // After the removal broadcast, row 0 still shows Alpha until the reload is delivered.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")));
        // Runs the broadcast's work on the main looper, which starts the reload.
        shadowOf(Looper.getMainLooper()).idle();
        // AsyncTask's serial executor runs a task only after those queued before it, so this wait
        // lasts until earlier work there has finished; the main looper is not run meanwhile, so
        // the old rows stay shown.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // The tap still opens Alpha, the app of the row on screen, even though the package is
        // already gone.
        list.getChildAt(0).findViewById(R.id.item_manager_app_layout).performClick();
        assertEquals("Alpha", text(ShadowDialog.getLatestDialog(), R.id.dialog_app_info_title));
        // awaitRows runs the main looper, so the reload lands and only Beta is left.
        awaitRows(main, 1);
        assertEquals(Arrays.asList("Beta"), names(list));
    }

    private void install(String packageName, String label, int flags, PackageStats stats) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always added to the given flags; the label comes from
        // nonLocalizedLabel.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    /**
     * Takes the next started activity and checks its action and its "package:" data URI.
     */
    private void assertUninstall(String packageName) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intent.getAction());
        assertEquals(Uri.parse("package:" + packageName), intent.getData());
    }

    /** The apps load on a worker thread. */
    private static RecyclerView awaitRows(MainActivity main, int rows) throws InterruptedException {
        RecyclerView list = null;
        // Up to 50 tries, 100 ms apart, about 5 s in all; the list is looked up again each time
        // because its view may not exist yet.
        for (int i = 0; i < 50 && (list == null || list.getChildCount() != rows); i++) {
            idle();
            Thread.sleep(100);
            list = main.findViewById(R.id.app_manager_list_app);
        }
        // Fails if the count is still wrong once the tries run out.
        assertEquals(rows, list.getChildCount());
        return list;
    }

    /**
     * Names of the rows currently laid out, in screen order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_manager_app_name)).getText().toString());
        }
        return names;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Uses the platform's own size formatting, so the expected text follows the test's locale
     * instead of a fixed string.
     */
    private String size(long bytes) {
        return Formatter.formatFileSize(app, bytes);
    }
}
