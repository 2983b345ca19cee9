/*
 * Walks external storage on a background thread, sorts files into four buckets by name and size,
 * and reports them through a ScanCallback. Each file is tested in a fixed order: .apk, then .log,
 * then .tmp or .temp, then a size of at least 10485760 bytes, then a path containing the downloads
 * folder name. A file goes only into the first bucket it matches, so a 50 MB .apk counts as an
 * APK. Each match goes to onItemFound at once. After the walk, each non-empty bucket is sorted
 * largest-first and the list goes to onScanFinished.
 */
package com.quaronix.powermanager.junkcleaner.task;

import android.os.AsyncTask;
import android.os.Environment;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.junkcleaner.callback.ScanCallback;
import com.quaronix.powermanager.junkcleaner.model.JunkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ExternalStorageScanTask extends AsyncTask<Void, JunkItem, Void> {
    /**
     * Each bucket's children collect its matching files, and its size holds their summed lengths.
     * Temporary files share logGroup with logs.
     */
    private JunkItem logGroup;
    private JunkItem apkGroup;
    private JunkItem downloadGroup;
    private JunkItem largeFileGroup;
    //遍历指定路径下的文件夹，子文件夹最大深度
    private final int maxDepth = 4;
    private ScanCallback callback;

    public ExternalStorageScanTask(ScanCallback callback) {
        this.callback = callback;
        apkGroup = new JunkItem();
        logGroup = new JunkItem();
        largeFileGroup = new JunkItem();
        downloadGroup = new JunkItem();
    }

    /**
     * The storage root is depth 0. A directory at depth 4 is listed but not descended, so files as
     * deep as four folders below the root are found.
     */
    private void scanDirectory(File dir, int depth) {
        if (dir == null || !dir.exists() || depth > maxDepth) {
            return;
        }

        // listFiles returns null for unreadable directories or I/O errors, and such directories
        // are skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File f : files) {
            if (f == null) {
                continue;
            }

            if (f.isFile()) {
                JunkItem item = null;
                String fileName = f.getName();
                // The suffix tests are case-sensitive, so a file named "A.APK" does not match
                // here.
                if (fileName.endsWith(".apk")) {
                    // Created visible and nested, so the adapter shows it with the level-2 row
                    // layout.
                    item = new JunkItem(fileName, f.length(), f.getAbsolutePath(), true, true);
                    item.apk = true;
                    if (apkGroup != null) {
                        apkGroup.getChildren().add(item);
                        apkGroup.setSize(apkGroup.getSize() + item.getSize());
                    }
                } else if (fileName.endsWith(".log")) {
                    item = new JunkItem(fileName, f.length(), f.getAbsolutePath(), true, true);
                    item.setIconRes(R.drawable.ic_log);
                    if (logGroup != null) {
                        logGroup.getChildren().add(item);
                        logGroup.setSize(logGroup.getSize() + item.getSize());
                    }
                } else if (fileName.endsWith(".tmp") || fileName.endsWith(".temp")) {
                    item = new JunkItem(fileName, f.length(), f.getAbsolutePath(), true, true);
                    item.setIconRes(R.drawable.ic_tmp);
                    if (logGroup != null) {
                        logGroup.getChildren().add(item);
                        logGroup.setSize(logGroup.getSize() + item.getSize());
                    }
                } else if (f.length() >= 10485760L) {
                    // Files of 10 MB and more count as large files
                    item = new JunkItem(fileName, f.length(), f.getAbsolutePath(), true, true);
                    // Large files start unchecked, unlike logs, temporary files and APKs.
                    item.setChecked(false);
                    item.setIconRes(R.drawable.ic_junk_clean_file);
                    if (largeFileGroup != null) {
                        largeFileGroup.getChildren().add(item);
                        largeFileGroup.setSize(largeFileGroup.getSize() + item.getSize());
                    }
                } else if (f.getAbsolutePath().contains(Environment.DIRECTORY_DOWNLOADS)) {
                    item = new JunkItem(fileName, f.length(), f.getAbsolutePath(), true, true);
                    // Download files also start unchecked.
                    item.setChecked(false);
                    item.setIconRes(R.drawable.ic_junk_clean_download_file);
                    if (downloadGroup != null) {
                        downloadGroup.getChildren().add(item);
                        downloadGroup.setSize(downloadGroup.getSize() + item.getSize());
                    }
                }
                // Files that match no rule produce no item and no callback.
                if (item != null && callback != null) {
                    callback.onItemFound(item);
                }
            } else {
                // Recursion happens only below maxDepth. The guard at the top stops anything
                // deeper.
                if (depth < maxDepth) {
                    scanDirectory(f, depth + 1);
                }
            }

        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (callback != null) {
            callback.onScanStarted();
        }
        File sdDir = Environment.getExternalStorageDirectory();
        if (sdDir != null) {
            // Zero is the depth the maxDepth limit counts from.
            scanDirectory(sdDir, 0);
        }
        ArrayList<JunkItem> result = new ArrayList<>();
        // Buckets with size 0 are left out, including a bucket whose only matches are zero-byte
        // files.
        if (apkGroup != null && apkGroup.getSize() > 0) {
            // An ascending sort followed by a reverse gives largest-first order.
            Collections.sort(apkGroup.getChildren());
            Collections.reverse(apkGroup.getChildren());
            result.add(apkGroup);
        }

        if (logGroup != null && logGroup.getSize() > 0) {
            Collections.sort(logGroup.getChildren());
            Collections.reverse(logGroup.getChildren());
            result.add(logGroup);
        }

        if (largeFileGroup != null && largeFileGroup.getSize() > 0) {
            Collections.sort(largeFileGroup.getChildren());
            Collections.reverse(largeFileGroup.getChildren());
            result.add(largeFileGroup);

        }

        if (downloadGroup != null && downloadGroup.getSize() > 0) {
            Collections.sort(downloadGroup.getChildren());
            Collections.reverse(downloadGroup.getChildren());
            result.add(downloadGroup);
        }

        // This runs inside doInBackground, so the callback is called on the worker thread and must
        // hand any view updates to the UI thread.
        if (callback != null) {
            callback.onScanFinished(result);
        }

        return null;
    }
}
