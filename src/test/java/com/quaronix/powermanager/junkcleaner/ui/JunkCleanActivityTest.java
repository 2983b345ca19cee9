/*
 * Robolectric tests of the junk cleaner. One test goes from MainActivity's junk button into
 * JunkCleanActivity. It waits for the background scans, checks each group's size and default check
 * state, cleans, and then checks which files were deleted. Other tests run ExternalStorageScanTask
 * and SystemCacheScanTask directly, with a callback that collects their final list, and one checks
 * how JunkItem sorts. Test files are sparse files on external storage, so a multi-megabyte size
 * costs no disk writes.
 */
package com.quaronix.powermanager.junkcleaner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;
import com.quaronix.powermanager.junkcleaner.callback.ScanCallback;
import com.quaronix.powermanager.junkcleaner.model.JunkItem;
import com.quaronix.powermanager.junkcleaner.task.ExternalStorageScanTask;
import com.quaronix.powermanager.junkcleaner.task.SystemCacheScanTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class JunkCleanActivityTest extends AppTest {
    /**
     * 12 MiB (12,582,912 bytes): big enough for the large-file group. The storage test shows that
     * the extension and size rules outrank the folder rule.
     */
    private static final long BIG = 12L * 1024 * 1024;

    @Test
    public void junkIsFoundGroupedAndTheCheckedOnesCleaned() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        // Expected groups: old.apk goes to the apk group (4000), app.log and x.tmp together make
        // the 3000 of the more group, film.mp4 goes to the large group and doc.pdf to downloads
        // (5000).
        File apk = file(sd, "old.apk", 4000);
        File log = file(new File(sd, "logs"), "app.log", 2000);
        File tmp = file(sd, "x.tmp", 1000);
        File big = file(new File(sd, "Movies"), "film.mp4", BIG);
        File download = file(new File(sd, Environment.DIRECTORY_DOWNLOADS), "doc.pdf", 5000);
        PackageInfo cached = new PackageInfo();
        cached.packageName = "com.example.cached";
        cached.applicationInfo = new ApplicationInfo();
        cached.applicationInfo.packageName = cached.packageName;
        cached.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // The cache group later shows 6000, the internal 5000 plus the external 1000 given here.
        PackageStats stats = new PackageStats(cached.packageName);
        stats.cacheSize = 5000;
        stats.externalCacheSize = 1000;
        shadowOf(app.getPackageManager()).addPackage(cached, stats);
        setBattery(57, false);
        // idle() runs what setup posted to the main looper before the button is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        main.findViewById(R.id.btn_junk_clean).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), intent.getComponent().getClassName());
        JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class, intent).setup().get();
        View clean = junk.findViewById(R.id.do_junk_clean);
        // The three scans run on worker threads.
        for (int i = 0; i < 50 && !clean.isEnabled(); i++) {
            // Results posted by the worker threads reach the UI only when the main looper is run,
            // and the sleep lets real time pass for the threads: at most 50 × 100 ms = 5 s.
            idle();
            Thread.sleep(100);
        }
        // The clean button being enabled is the only sign the test uses that all scans are done.
        assertTrue(clean.isEnabled());
        // One more idle() runs anything posted to the main looper after the button was enabled,
        // before the list is read.
        idle();

        Map<String, View> groups = new HashMap<>();
        ViewGroup list = junk.findViewById(R.id.junk_list);
        // Rows without a junk_group_name view are skipped, so the map keys only group headers by
        // their visible title.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.junk_group_name);
            if (name != null) {
                groups.put(name.getText().toString(), list.getChildAt(i));
            }
        }
        // Apk, more and cache groups are checked by default; large files and downloads are not.
        assertGroup(groups.get(junk.getString(R.string.apk_clean)), 4000, true);
        assertGroup(groups.get(junk.getString(R.string.more_clean)), 3000, true);
        assertGroup(groups.get(junk.getString(R.string.large_file_clean)), BIG, false);
        assertGroup(groups.get(junk.getString(R.string.download_clean)), 5000, false);
        assertGroup(groups.get(junk.getString(R.string.cache_clean)), 6000, true);
        // Before any toggle the header counts everything found: 4000 + 3000 + 12,582,912 + 5000 +
        // 6000 = 12,600,912 bytes, including the unchecked groups.
        String total = size(4000 + 3000 + BIG + 5000 + 6000);
        assertEquals(total, ((TextView) junk.findViewById(R.id.total_size)).getText().toString());
        assertEquals(junk.getString(R.string.junk_found) + total,
                ((TextView) junk.findViewById(R.id.progress_msg)).getText().toString());

        // Checking a group checks its files; the header then shows the size of what is checked.
        groups.get(junk.getString(R.string.download_clean)).findViewById(R.id.tg_check).performClick();
        // After the toggle the header drops the unchecked 12 MiB and adds the now checked 5000:
        // 18,000 bytes.
        assertEquals(size(4000 + 3000 + 5000 + 6000), ((TextView) junk.findViewById(R.id.total_size)).getText().toString());
        clean.performClick();
        // The system's answer to the cache clean is waited for up to 10 s; Robolectric never gives it.
        View finished = junk.findViewById(R.id.tv_finish_clean);
        // 200 × 100 ms = 20 s, enough to cover the 10 s wait for the system's answer.
        for (int i = 0; i < 200 && finished.getVisibility() != View.VISIBLE; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, finished.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(apk.exists() || log.exists() || tmp.exists() || download.exists());
        assertTrue("unchecked by default", big.exists());

        // Within two minutes the screen shows the finished state at once, and Back leaves it, also
        // in a new process, where no scan has set the shared exit flag.
        JunkCleanActivity.canExit = false;
        // Built without the intent from MainActivity, as a relaunch would be.
        JunkCleanActivity again = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_finish_clean).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.junk_list).getVisibility());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void storageScanRules() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        // deep.log sits four folders down and is found; deeper.log, five down, is missing from the
        // expected result.
        file(new File(sd, "a/b/c/d"), "deep.log", 100);
        file(new File(sd, "a/b/c/d/e"), "deeper.log", 100);
        // The first rule a file matches wins: extension before size before folder.
        file(sd, "huge.apk", BIG);
        // big.zip matches the size rule before the downloads rule, so it lands in the large-file
        // group. That leaves downloads with only the 0-byte empty.txt.
        file(new File(sd, Environment.DIRECTORY_DOWNLOADS), "big.zip", BIG);
        // A group whose files add up to nothing is left out.
        file(new File(sd, Environment.DIRECTORY_DOWNLOADS), "empty.txt", 0);
        Finished scan = new Finished();
        // get() blocks for at most 10 s and throws TimeoutException if the task has not finished
        // by then.
        new ExternalStorageScanTask(scan).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);

        List<List<String>> groups = new ArrayList<>();
        for (JunkItem group : scan) {
            List<String> names = new ArrayList<>();
            for (JunkItem child : group.getChildren()) {
                names.add(child.getName());
            }
            groups.add(names);
        }
        // The whole list is compared, so the order apk, log, large is checked, and so is the
        // absence of any downloads group.
        assertEquals(Arrays.asList(Arrays.asList("huge.apk"), Arrays.asList("deep.log"), Arrays.asList("big.zip")),
                groups);
    }

    /** Keeps what a scan finishes with. */
    private static class Finished extends ArrayList<JunkItem> implements ScanCallback {
        @Override
        public void onScanStarted() {
        }

        @Override
        public void onItemFound(JunkItem item) {
        }

        /**
         * Only the final list is kept, added to this object itself, so the test can iterate the
         * callback as the result.
         */
        @Override
        public void onScanFinished(ArrayList<JunkItem> items) {
            addAll(items);
        }
    }

    /** Newer platform versions refuse the hidden request for an app's sizes. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class RefusedSizes extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String packageName, int user, Object observer) {
            // Applied only to the test that names this class in @Config, so the cache scan sees
            // every size request fail.
            throw new UnsupportedOperationException();
        }
    }

    @Test
    @Config(shadows = RefusedSizes.class)
    public void cacheScanFinishesWhenSizesAreRefused() throws Exception {
        install("com.example.alpha", "Alpha");
        Finished found = new Finished();
        new SystemCacheScanTask(found).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);

        // The refused app is still listed, with size 0, and the scan still reaches onScanFinished
        // within the timeout.
        assertEquals(1, found.size());
        assertEquals(0, found.get(0).getSize());
    }

    @Test
    public void systemCacheSortsFirstThenLargestFirst() {
        JunkItem small = new JunkItem("a", 10, null, true, true);
        JunkItem large = new JunkItem("b", 30, null, true, true);
        JunkItem same = new JunkItem("c", 30, null, true, true);
        // Named with the system_cache string and sized 0, yet expected first after sorting, ahead
        // of larger items.
        JunkItem system = new JunkItem(app.getString(R.string.system_cache), 0, null, true, false);
        List<JunkItem> items = new ArrayList<>(Arrays.asList(small, system, large));
        // The tasks sort and reverse.
        Collections.sort(items);
        Collections.reverse(items);

        assertEquals(Arrays.asList(system, large, small), items);
        // Equal sizes compare as 0, so ties keep no size-based order.
        assertEquals(0, large.compareBySize(same));
    }

    private void assertGroup(View group, long bytes, boolean checked) {
        // A title missing from the map gives a null group here and fails with a
        // NullPointerException.
        assertEquals(size(bytes), ((TextView) group.findViewById(R.id.junk_group_size)).getText().toString());
        assertEquals(checked, ((ToggleButton) group.findViewById(R.id.tg_check)).isChecked());
    }

    private String size(long bytes) {
        // Formatted with the app context, so the expected text matches the screen only if the
        // screen formats sizes the same way.
        return Formatter.formatFileSize(app, bytes);
    }

    private static File file(File dir, String name, long length) throws IOException {
        // mkdirs() does nothing when the folder already exists, so several files can share one
        // folder.
        dir.mkdirs();
        File file = new File(dir, name);
        // Sparse: the length is set without writing it.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Extends the file to length bytes without writing data. A length of 0 leaves an empty
            // file.
            out.setLength(length);
        }
        return file;
    }
}
