/*
 * Shows the stored ignore list, lets the user mark entries for removal and opens IgnoreAppActivity
 * to add more. The list is read from IgnoredAppStore before the base onCreate, because initViews
 * hands it to IgnoredListAdapter. Marked entries live in selectedApps; updateRemoveButton turns
 * their count into hasSelection and the button states, and removeSelectedApps deletes them, saves,
 * and refreshes adapter, tips and buttons. A save in the add screen returns RESULT_OK under
 * request code 17, and onActivityResult then reloads from the store.
 */
package com.quaronix.powermanager.ignorelist;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.adapter.IgnoredListAdapter;
import com.quaronix.powermanager.data.IgnoredApp;
import com.quaronix.powermanager.data.IgnoredAppStore;
import com.quaronix.powermanager.dialog.TipIgnoreDialog;
import com.quaronix.powermanager.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class IgnoredListActivity extends BaseActivity {
    private FloatingActionButton addButton;
    private ArrayList<IgnoredApp> ignoredApps;
    private IgnoredAppStore ignoreManager;
    private IgnoredListAdapter ignoredAdapter;
    private ListView ignoredListView;
    private boolean hasSelection;
    private Button removeButton;
    private ArrayList<IgnoredApp> selectedApps;
    private TextView tipTextView1;
    private TextView tipTextView2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ignored_apps_list;
    }

    @Override
    public int getTitleResId() {
        return R.string.ignore_app_title;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        this.ignoreManager = new IgnoredAppStore(this);
        this.ignoredApps = this.ignoreManager.loadIgnoredApps();
        this.selectedApps = new ArrayList<>();
        super.onCreate(bundle);
        setupListeners();
        // These run after super.onCreate because they touch views that initViews looks up; with an
        // empty selection the remove button starts dimmed and disabled and the add button shown.
        updateTipVisibility();
        updateRemoveButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ignored_apps_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_info:
                new TipIgnoreDialog(this, R.style.MyCustomTheme).show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 matches the request code used by the add button. Only a RESULT_OK from a save
        // triggers a reload. Going back leaves the shown list unchanged.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            this.ignoredApps = this.ignoreManager.loadIgnoredApps();
            // ignoredApps now holds whatever the store returned, so the adapter is given it before
            // the redraw; the tips are rechecked since the list may have gone from empty to
            // filled.
            this.ignoredAdapter.setApps(this.ignoredApps);
            this.ignoredAdapter.notifyDataSetChanged();
            updateTipVisibility();
        }
    }

    @Override
    public void initViews() {
        this.tipTextView1 = (TextView) findViewById(R.id.tv_ignore_tip_1);
        this.tipTextView2 = (TextView) findViewById(R.id.tv_ignore_tip_2);
        this.removeButton = (Button) findViewById(R.id.bt_remove_app);
        this.ignoredListView = (ListView) findViewById(R.id.ignore_view_lv_ignored_app);
        this.ignoredAdapter = new IgnoredListAdapter(this, this.ignoredApps);
        this.ignoredListView.setAdapter(this.ignoredAdapter);
        this.addButton = (FloatingActionButton) findViewById(R.id.ignore_view_bt_add_app);
    }

    private void setupListeners() {
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 17 must match the check in onActivityResult, or a save in the add
                // screen will not reload this list.
                IgnoredListActivity.this.startActivityForResult(new Intent(IgnoredListActivity.this, IgnoreAppActivity.class), 17);
                IgnoredListActivity.this.overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
            }
        });
        this.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IgnoredListActivity.this.removeSelectedApps();
            }
        });
    }

    private void updateTipVisibility() {
        if (this.ignoredApps.size() > 0) {
            this.tipTextView1.setVisibility(View.GONE);
            this.tipTextView2.setVisibility(View.GONE);
            return;
        }
        this.tipTextView1.setVisibility(View.VISIBLE);
        this.tipTextView2.setVisibility(View.VISIBLE);
    }

    private void removeSelectedApps() {
        // hasSelection is set by updateRemoveButton from the selection size, so both tests pass
        // only after a refresh that saw at least one marked entry.
        if (this.hasSelection && this.selectedApps.size() > 0) {
            // Example: stored [com.a, com.b, COM.A] with selected [com.a] leaves [com.b]; removing
            // through the iterator keeps the outer loop valid while entries are deleted.
            Iterator<IgnoredApp> it = this.ignoredApps.iterator();
            while (it.hasNext()) {
                IgnoredApp ignoredApp = it.next();
                Iterator<IgnoredApp> it2 = this.selectedApps.iterator();
                while (it2.hasNext()) {
                    // Package names are compared ignoring case. Every ignored entry that matches a
                    // selected app is removed, including duplicates, each once.
                    if (ignoredApp.getPackageName().equalsIgnoreCase(it2.next().getPackageName())) {
                        it.remove();
                        break;
                    }
                }
            }
            // A new list replaces the old one rather than clearing it, so a reference obtained
            // earlier from getSelectedApps keeps its entries and no longer affects this screen.
            this.selectedApps = new ArrayList<>();
            // Saving comes before the refresh so the store and the shown list match;
            // updateRemoveButton then sees the empty selection, disables removal and shows the add
            // button again.
            this.ignoreManager.saveIgnoredApps(this.ignoredApps);
            this.ignoredAdapter.setApps(this.ignoredApps);
            this.ignoredAdapter.notifyDataSetChanged();
            updateTipVisibility();
            updateRemoveButton();
        }
    }

    public ArrayList<IgnoredApp> getSelectedApps() {
        return this.selectedApps;
    }

    public void updateRemoveButton() {
        // Button state depends only on the size of selectedApps: any entry hides the add button
        // and enables remove at full opacity, none shows add and dims remove to half opacity.
        if (this.selectedApps.size() > 0) {
            this.addButton.setVisibility(View.GONE);
            this.removeButton.setAlpha(1.0f);
            this.removeButton.setEnabled(true);
            this.hasSelection = true;
            return;
        }
        this.addButton.setVisibility(View.VISIBLE);
        this.removeButton.setAlpha(0.5f);
        this.removeButton.setEnabled(false);
        this.hasSelection = false;
    }
}
