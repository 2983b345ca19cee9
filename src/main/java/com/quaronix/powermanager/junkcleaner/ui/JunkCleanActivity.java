/*
 * Runs a junk scan followed by a cleanup. Three background scan tasks run in parallel and report
 * to a main-thread Handler, which updates the list header as items arrive. Once all three
 * scan-complete flags are set, the Handler unlocks the clean button. Results collect in a map of
 * JunkGroup objects keyed by the GROUP_ constants; the expandable list adapter shows them, and the
 * clean thread later acts on their checked items. The finish animation starts only after three
 * more completion messages have each set a flag. If AppSettings says the "last_time_clean"
 * interval has not elapsed, the whole flow is skipped and the finished screen is shown straight
 * away.
 */
package com.quaronix.powermanager.junkcleaner.ui;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.prefs.AppSettings;
import com.quaronix.powermanager.util.InterstitialAdManager;
import com.quaronix.powermanager.junkcleaner.adapter.JunkListAdapter;
import com.quaronix.powermanager.junkcleaner.callback.ScanCallback;
import com.quaronix.powermanager.junkcleaner.model.JunkGroup;
import com.quaronix.powermanager.junkcleaner.model.JunkItem;
import com.quaronix.powermanager.junkcleaner.task.ExternalStorageScanTask;
import com.quaronix.powermanager.junkcleaner.task.RunningProcessScanTask;
import com.quaronix.powermanager.junkcleaner.task.SystemCacheScanTask;
import com.quaronix.powermanager.junkcleaner.util.SizeFormatter;
import com.quaronix.powermanager.junkcleaner.ui.header.JunkListHeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Registers as the adapter's ChangeListener so the header can show the selected size whenever a
 * check box changes.
 */
public class JunkCleanActivity extends AppCompatActivity implements JunkListAdapter.ChangeListener {
  /**
   * Keys into the categories map; the child-click listener also compares adapter group positions
   * with these values directly.
   */
  private static final int GROUP_APPLICATION = 0;
  private static final int GROUP_CACHES = 1;
  private static final int GROUP_APKS = 2;
  private static final int GROUP_TEMPS = 3;
  private static final int GROUP_BIGFILES = 4;
  private static final int GROUP_DOWNLOADS = 5;
  private static final int GROUP_THUMBNAILS = 6;

  // Handler message codes
  private static final int START_SYSCACHE_SCAN = 4097;
  /**
   * Each scan has its own start, found and complete codes. The handler has no case for the START_
   * codes, so those messages are ignored.
   */
  private static final int FOUND_SYSCACHE = 4098;
  private static final int SYSCACHE_SCAN_COMPLETE = 4099;
  private static final int START_APPLICATION_SCAN = 4113;
  private static final int FOUND_APPLICATION = 4114;
  private static final int APPLICATION_SCAN_COMPLETE = 4115;
  private static final int START_OVERALL_SCAN = 4129;
  private static final int FOUND_OVERALL = 4130;
  private static final int OVERALL_SCAN_COMPLETE = 4131;
  /**
   * All three of these must arrive, in any order, before showFinishAnimation does anything.
   */
  private static final int CLEANING_COMPLETE = 4352;
  private static final int RUNNING_CLEANING_COMPLETE = 4353;
  private static final int FINISH_ANIMATION_COMPLETE = 4354;

  private RelativeLayout contentLayout;
  private Toolbar toolbar;

  /**
   * Static, so it is shared by every instance. initCategories clears it, onScanSettled and
   * showFinishedState set it, and onBackPressed ignores Back while it is false.
   */
  public static boolean canExit = false;

  private JunkListAdapter junkAdapter;
  private JunkListHeaderView headerView;
  private ExpandableListView junkList;
  private Handler handler;
  /**
   * Each scan's complete message sets one of these three flags, and onScanSettled waits for all of
   * them.
   */
  private boolean sysCacheDone = false;
  private boolean overallScanDone = false;
  private boolean processScanDone = false;
  /**
   * Completion flags for the clean phase; showFinishAnimation needs all three.
   */
  private boolean cleanDone = false;
  private boolean cleanTaskDone = false;
  private boolean cleanAnimDone = false;
  /**
   * Guards startScan in onCreate. onScanSettled clears it once every scan has finished.
   */
  private boolean progressRunning = false;
  /**
   * Written by the scan callbacks and the clean thread as well as the UI thread; built fresh by
   * initCategories.
   */
  private HashMap<Integer, JunkGroup> categories = null;

  private ImageView finishImage;
  private TextView finishText;
  private ImageView cleanButton;

  /**
   * The progress thread reads both fields. Because onScanSettled lowers the delay, the bar runs
   * out quickly after the scan ends.
   */
  private int progress = 1;
  private int progressDelay = 100;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.junk_activity_junk_clean);

    initToolbar();
    InterstitialAdManager.getInstance(this);
    if (!AppSettings.isIntervalElapsed(this, "last_time_clean")) {
      showFinishedState();
    } else {
      initViews();
      // initCategories has just cleared progressRunning, so on this path the scan always starts.
      if (!progressRunning) {
        progressRunning = true;
        startScan();
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (canExit) super.onBackPressed();
  }

  private void initToolbar() {
    // Colouring the status bar needs the system-bar flag and an API level of at least Lollipop, so
    // older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Let the window draw the status bar background:
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      // finally change the color
      window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    // The title goes in a separate TextView from the layout rather than the toolbar's own title.
    TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText(getResources().getString(R.string.title_activity_junk_clean));
  }

  private void initViews() {
    contentLayout = (RelativeLayout) findViewById(R.id.main_junk_content);
    finishText = (TextView) findViewById(R.id.tv_finish_clean);
    // Handler is built here on the main thread, so every message is handled on the UI thread. It
    // must exist before startScan or startClean run, because their callbacks and threads post to
    // it.
    handler = new Handler() {
      @Override
      public void handleMessage(Message m) {
        super.handleMessage(m);
        // An exception in any case is printed and swallowed, so a single bad message does not
        // crash the screen.
        try {
          switch (m.what) {
            // getTotalSize sums group totals, which grow only in each task's onScanFinished. While
            // scanning, the figure therefore changes only when a task completes; each new item
            // just updates the message text.
            case FOUND_APPLICATION:
              JunkItem item = (JunkItem) m.obj;
              headerView.progressMessageView.setText(getResources().getString(R.string.junk_header_scanning) + item.getPackageName());
              headerView.totalSizeView.setText(SizeFormatter.formatSize(JunkCleanActivity.this,
                  getTotalSize()));
              break;
            // Each complete case sets its flag and then calls onScanSettled, which acts only when
            // all three are set.
            case APPLICATION_SCAN_COMPLETE:
              processScanDone = true;
              onScanSettled();
              break;
            case FOUND_SYSCACHE:
              JunkItem scanItem = (JunkItem) m.obj;
              headerView.progressMessageView.setText(getResources().getString(R.string.junk_header_scanning) + scanItem.getPackageName());
              headerView.totalSizeView.setText(SizeFormatter.formatSize(JunkCleanActivity.this,
                  getTotalSize()));
              break;
            case SYSCACHE_SCAN_COMPLETE:
              sysCacheDone = true;
              onScanSettled();
              break;
            case FOUND_OVERALL:
              JunkItem overallItem = (JunkItem) m.obj;
              headerView.progressMessageView.setText(getResources().getString(R.string.junk_header_scanning) + overallItem.getPath());
              headerView.totalSizeView.setText(SizeFormatter.formatSize(JunkCleanActivity.this,
                  getTotalSize()));
              break;
            case OVERALL_SCAN_COMPLETE:
              overallScanDone = true;
              onScanSettled();
              break;
            // The three clean-phase messages can arrive in any order; each sets its flag and
            // retries showFinishAnimation.
            case CLEANING_COMPLETE:
              cleanDone = true;
              showFinishAnimation();
              Bundle data = m.getData();
              if (data != null && data.getBoolean("hanged", false)) {
                //System Hang
              }
              break;
            case RUNNING_CLEANING_COMPLETE:
              cleanTaskDone = true;
              showFinishAnimation();
              break;
            case FINISH_ANIMATION_COMPLETE:
              cleanAnimDone = true;
              showFinishAnimation();
              break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    };

    finishImage = (ImageView) findViewById(R.id.img_finish_clean);
    cleanButton = (ImageView) findViewById(R.id.do_junk_clean);
    // Stays disabled until onScanSettled enables it. A click disables it again before cleaning, so
    // one scan leads to at most one clean.
    cleanButton.setEnabled(false);
    cleanButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cleanButton.setEnabled(false);
        startClean();
      }
    });

    // Must come after the cleanButton lookup, because initCategories calls setEnabled on it.
    initCategories();
    junkList = (ExpandableListView) findViewById(R.id.junk_list);
    // The header is added before setAdapter, as older ListView versions require.
    headerView = new JunkListHeaderView(this, junkList);
    junkList.addHeaderView(headerView);
    junkList.setGroupIndicator(null);
    junkList.setChildIndicator(null);
    junkList.setDividerHeight(0);
    junkList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        JunkItem item = (JunkItem) junkAdapter.getChild(groupPosition, childPosition);
        // Outside the APK group, clicking a non-nested item toggles the nested items that follow
        // it, stopping at the next non-nested one. For example, in [A, a1, a2, B], clicking A
        // toggles a1 and a2. The third clause keeps non-nested thumbnail items that have a path
        // out of this branch.
        if (groupPosition != GROUP_APKS && !item.getNested() && !(groupPosition == GROUP_THUMBNAILS && !item.getNested() && item.getPath() != null)) {
          int childCount = junkAdapter.getChildrenCount(groupPosition);
          for (int i = childPosition + 1; i < childCount; i++) {
            JunkItem subItem = (JunkItem) junkAdapter.getChild(groupPosition, i);
            if (subItem.getNested()) {
              subItem.setVisible(!subItem.getVisible());
            } else {
              break;
            }
          }
          junkAdapter.notifyDataSetChanged();
          return false;
        } else {
          // Nested items, APK items and the excluded thumbnail items show their path in a toast
          // instead.
          if (item.getPath() != null) {
            Toast.makeText(JunkCleanActivity.this, item.getPath(), Toast.LENGTH_SHORT).show();
          }
        }
        return false;
      }
    });
    junkAdapter = new JunkListAdapter(categories, this, this);
    junkList.setAdapter(junkAdapter);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home finishes the activity whatever canExit says; the method returns true for every item.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return true;
  }

  private void resetExitFlag() {
    canExit = false;
  }

  /**
   * Runs on a plain thread in this order: kill the checked processes, post
   * RUNNING_CLEANING_COMPLETE, call cleanCache, then collect checked items from four groups for
   * cleanFiles. Both calls receive the handler. No other code here sends CLEANING_COMPLETE or
   * FINISH_ANIMATION_COMPLETE.
   */
  private void startClean() {
    Thread cleanThread = new Thread(new Runnable() {
      @Override
      public void run() {
        for (JunkItem i : categories.get(GROUP_APPLICATION).getChildren()) {
          //All Checked No Matter It Is Nested
          if (i.getChecked()) {
            SizeFormatter.killProcess(i.getPackageName());
          }

        }
        // Posted as soon as the process loop ends, before any cache or file work.
        handler.obtainMessage(RUNNING_CLEANING_COMPLETE).sendToTarget();
        SizeFormatter.cleanCache(handler);
        // Only the APK, temp, big-file and download groups feed this list; checked items in the
        // cache group are not added.
        ArrayList<JunkItem> cacheItems = new ArrayList<>();
        for (JunkItem i : categories.get(GROUP_APKS).getChildren()) {
          if (i.getChecked()) cacheItems.add(i);
        }
        for (JunkItem i : categories.get(GROUP_TEMPS).getChildren()) {
          if (i.getChecked()) cacheItems.add(i);
        }
        for (JunkItem i : categories.get(GROUP_BIGFILES).getChildren()) {
          if (i.getChecked()) cacheItems.add(i);
        }
        for (JunkItem i : categories.get(GROUP_DOWNLOADS).getChildren()) {
          if (i.getChecked()) cacheItems.add(i);
        }
        SizeFormatter.cleanFiles(cacheItems, handler);
      }
    });
    cleanThread.start();
  }

  /**
   * Resets the exit and progress flags and most scan and clean flags, then builds a fresh map.
   * setSelected(false) is called only on the big-file and download groups; the other groups keep
   * JunkGroup's default.
   */
  private void initCategories() {
    resetExitFlag();
    progressRunning = false;
    sysCacheDone = false;
    cleanDone = false;
    processScanDone = false;
    cleanTaskDone = false;
    categories = new HashMap<>();
    cleanButton.setEnabled(false);
    JunkGroup cacheGroup = new JunkGroup(getString(R.string.cache_clean),
        R.drawable.rubbish_cache);
    categories.put(GROUP_CACHES, cacheGroup);

    JunkGroup memoryGroup = new JunkGroup(getString(R.string.process_clean),
        R.drawable.rubbish_memory);
    categories.put(GROUP_APPLICATION, memoryGroup);

    JunkGroup apkGroup = new JunkGroup(getString(R.string.apk_clean),
        R.drawable.rubbish_apk);
    categories.put(GROUP_APKS, apkGroup);

    JunkGroup tempGroup = new JunkGroup(getString(R.string.more_clean),
        R.drawable.rubbish_more);
    categories.put(GROUP_TEMPS, tempGroup);

    JunkGroup bigFileGroup = new JunkGroup(getString(R.string.large_file_clean),
        R.drawable.rubbish_bigfile);
    bigFileGroup.setSelected(false);
    categories.put(GROUP_BIGFILES, bigFileGroup);

    JunkGroup downloadGroup = new JunkGroup(getString(R.string.download_clean),
        R.drawable.rubbish_download);
    downloadGroup.setSelected(false);
    categories.put(GROUP_DOWNLOADS, downloadGroup);
  }

  /**
   * Called after each scan completes. On every call it refreshes the list so partial results
   * appear, but the rest runs only once all three flags are set.
   */
  private void onScanSettled() {
    if (processScanDone && sysCacheDone && overallScanDone) {
      progressRunning = false;
      canExit = true;
      JunkGroup cacheGroup = categories.get(GROUP_CACHES);
      // Flattens the cache group so each child is followed by its own children. For example,
      // [X(x1, x2), Y] becomes [X, x1, x2, Y].
      ArrayList<JunkItem> preChildren = cacheGroup.getChildren();
      cacheGroup.setChildren(new ArrayList<JunkItem>());
      for (JunkItem child : preChildren) {
        cacheGroup.getChildren().add(child);
        if (child.getChildren() != null) {
          cacheGroup.getChildren().addAll(child.getChildren());
        }
      }
      String finalSize = SizeFormatter.formatSize(this, getTotalSize());
      headerView.totalSizeView.setText(finalSize);
      headerView.progressMessageView.setText(getResources().getString(R.string.junk_found) + finalSize);
      headerView.progressMessageView.setGravity(Gravity.CENTER);
      cleanButton.setEnabled(true);
      // The progress thread picks this up on its next sleep. With 300 ticks left, the bar finishes
      // in about 1.5 s instead of 30 s.
      progressDelay = 5;
    }
    junkAdapter.notifyDataSetChanged();
  }

  private void showFinishAnimation() {
    // Saving the timestamp here is what makes onCreate show the finished state on the next visit.
    // The rotation runs first, and the finished layout and interstitial follow when it ends.
    if (cleanTaskDone && cleanDone && cleanAnimDone) {
      AppSettings.saveTimestamp("last_time_clean");
      finishImage.setVisibility(View.VISIBLE);
      RotateAnimation rotateAnimation = createRotateAnimation(0);
      rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          finishText.setVisibility(View.VISIBLE);
          contentLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
          junkAdapter.notifyDataSetChanged();
          junkList.setVisibility(View.GONE);
          cleanButton.setVisibility(View.GONE);
          finishImage.setImageResource(R.drawable.ic_finish_clean);

          Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_finish_boost);
          finishImage.startAnimation(anim);
          InterstitialAdManager.getInstance(JunkCleanActivity.this).show();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      finishImage.startAnimation(rotateAnimation);
    }
  }

  /**
   * initViews never ran on this path, so the views are looked up here; handler and headerView stay
   * null.
   */
  private void showFinishedState() {
    canExit = true;
    contentLayout = (RelativeLayout) findViewById(R.id.main_junk_content);
    finishText = (TextView) findViewById(R.id.tv_finish_clean);
    junkList = (ExpandableListView) findViewById(R.id.junk_list);
    finishImage = (ImageView) findViewById(R.id.img_finish_clean);
    cleanButton = (ImageView) findViewById(R.id.do_junk_clean);
    junkList.setVisibility(View.GONE);
    cleanButton.setVisibility(View.GONE);
    finishImage.setVisibility(View.VISIBLE);
    finishText.setVisibility(View.VISIBLE);
    contentLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    finishImage.setImageResource(R.drawable.ic_finish_clean);

    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_finish_boost);
    finishImage.startAnimation(anim);
  }

  /**
   * The bar starts first so it moves during the scan. All three tasks use THREAD_POOL_EXECUTOR, so
   * they run in parallel rather than one after another.
   */
  private void startScan() {
    startProgressAnimation();
    new RunningProcessScanTask(this, new ScanCallback() {
      @Override
      public void onScanStarted() {
        handler.obtainMessage(START_APPLICATION_SCAN).sendToTarget();
      }

      @Override
      public void onItemFound(JunkItem item) {
        Message m = handler.obtainMessage(FOUND_APPLICATION);
        m.obj = item;
        m.sendToTarget();
      }

      @Override
      public void onScanFinished(ArrayList<JunkItem> result) {
        Log.d("devuser", "processScanTask :: onfinish");
        JunkGroup processGroup = categories.get(GROUP_APPLICATION);
        // Results are appended and their sizes added to the group total, which is the only place
        // this group's total grows.
        processGroup.getChildren().addAll(result);
        for (JunkItem i : result) {
          processGroup.setTotalSize(processGroup.getTotalSize() + i.getSize());
        }
        processGroup.pinned = true;
        handler.sendEmptyMessage(APPLICATION_SCAN_COMPLETE);
      }
    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    new SystemCacheScanTask(new ScanCallback() {
      @Override
      public void onScanStarted() {
        handler.obtainMessage(START_SYSCACHE_SCAN).sendToTarget();
      }

      @Override
      public void onItemFound(JunkItem item) {
        Message m = handler.obtainMessage(FOUND_SYSCACHE);
        m.obj = item;
        m.sendToTarget();
      }

      @Override
      public void onScanFinished(ArrayList<JunkItem> result) {
        Log.d("devuser", "sysCacheScanTask :: onfinish");
        JunkGroup cacheGroup = categories.get(GROUP_CACHES);
        cacheGroup.getChildren().addAll(result);
        // Sorting and then reversing leaves the cache children in descending order by JunkItem's
        // natural order.
        Collections.sort(cacheGroup.getChildren());
        Collections.reverse(cacheGroup.getChildren());
        for (JunkItem i : result) {
          cacheGroup.setTotalSize(cacheGroup.getTotalSize() + i.getSize());
        }
        cacheGroup.pinned = true;
        handler.sendEmptyMessage(SYSCACHE_SCAN_COMPLETE);
      }
    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    ExternalStorageScanTask overallScanTask = new ExternalStorageScanTask(new ScanCallback() {
      @Override
      public void onScanStarted() {
        handler.obtainMessage(START_OVERALL_SCAN).sendToTarget();
      }

      @Override
      public void onItemFound(JunkItem item) {
        Message m = handler.obtainMessage(FOUND_OVERALL);
        m.obj = item;
        m.sendToTarget();
      }

      @Override
      public void onScanFinished(ArrayList<JunkItem> result) {
        Log.d("devuser", "overallScanTask :: onfinish");
        int categoryIndex;
        JunkGroup group;
        for (JunkItem i : result) {
          // Each result is sorted into a group by its first child, so every result must have at
          // least one child. Checks run in order, for example: a 20 MB file ending .apk goes to
          // APKs, and a 20 MB video in Download goes to big files because size is tested first.
          String path = i.getChildren().get(0).getPath();
          long size = i.getChildren().get(0).getSize();
          if (path.endsWith(".apk")) {
            categoryIndex = GROUP_APKS;
          } else if (path.endsWith(".tmp") || path.endsWith(".temp") || path.endsWith(".log")) {
            categoryIndex = GROUP_TEMPS;
          } else if (size >= 1024 * 1024 * 10) {
            categoryIndex = GROUP_BIGFILES;
          } else if (path.contains(Environment.DIRECTORY_DOWNLOADS)) {
            categoryIndex = GROUP_DOWNLOADS;
          } else {
            categoryIndex = GROUP_TEMPS;
          }
          group = categories.get(categoryIndex);
          group.getChildren().addAll(i.getChildren());
          group.setTotalSize(group.getTotalSize() + i.getSize());
          group.pinned = true;
        }
        handler.sendEmptyMessage(OVERALL_SCAN_COMPLETE);
      }
    });
    overallScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Adds up all group totals, checked or not; onScanSettled and the found messages use it.
   */
  private long getTotalSize() {
    long size = 0;
    for (JunkGroup g : categories.values()) {
      size += g.getTotalSize();
    }
    return size;
  }

  /**
   * Counts only items that are both checked and nested, and skips any group whose total is zero.
   */
  private long getSelectedSize() {
    long size = 0;
    for (JunkGroup g : categories.values()) {
      if (g.getTotalSize() > 0 && g.getChildren().size() >= 0) {
        for (JunkItem i : g.getChildren()) {
          //Only count nested item.

          if (i.getChecked() && i.getNested()) {
            size += i.getSize();
          }
        }
      }
    }
    return size;
  }

  @Override
  public void onDataChanged() {
    if (headerView != null) {
      String finalSize = SizeFormatter.formatSize(JunkCleanActivity.this, getSelectedSize());
      headerView.totalSizeView.setText(finalSize);
    }
  }

  /**
   * Moves the bar through 401 ticks. Each tick re-reads progressDelay, so at 100 ms a full run
   * takes about 40 s, then the bar is hidden. The progress field is never reset here.
   */
  private void startProgressAnimation() {
    Thread child = new Thread(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i <= 400; ++i) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              headerView.progressBar.setProgress(progress);
            }
          });
          try {
            Thread.sleep(progressDelay);
          } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
          }
          progress++;
        }

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            headerView.progressBar.setVisibility(View.GONE);
          }
        });
      }
    });
    child.start();
  }

  /**
   * Mode 0 swaps to a 360-to-0 turn; any other mode keeps 0 to 360. Both pivot on the view's
   * centre and last 2 s with a linear interpolator.
   */
  private RotateAnimation createRotateAnimation(int mode) {
    RotateAnimation rotateAnimation = new RotateAnimation(
        0, 360,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    if (mode == 0) {
      rotateAnimation = new RotateAnimation(
          360, 0,
          Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
    }
    rotateAnimation.setDuration(2000);
    rotateAnimation.setInterpolator(this, android.R.anim.linear_interpolator);
    return rotateAnimation;
  }

}
