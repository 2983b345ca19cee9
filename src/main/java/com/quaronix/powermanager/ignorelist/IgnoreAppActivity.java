/*
 * Shows apps for the user to pick, collects the picks in selectedApps and, when the add button is
 * pressed, appends them to the stored ignore list, saves it through IgnoredAppStore and closes
 * with RESULT_OK. The stored list is loaded before the base onCreate, and the click listener is
 * attached only after it.
 */
package com.quaronix.powermanager.ignorelist;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.adapter.IgnoreAppAdapter;
import com.quaronix.powermanager.data.IgnoredApp;
import com.quaronix.powermanager.data.IgnoredAppStore;
import com.quaronix.powermanager.view.base.BaseActivity;

import java.util.ArrayList;

public class IgnoreAppActivity extends BaseActivity {
    private FloatingActionButton addButton;
    private ArrayList<IgnoredApp> ignoredApps;
    private IgnoredAppStore ignoreManager;
    private ListView listView;
    private IgnoreAppAdapter adapter;
    private ArrayList<IgnoredApp> selectedApps;

    @Override
    public void onCreate(Bundle bundle) {
        this.ignoreManager = new IgnoredAppStore(this);
        this.ignoredApps = this.ignoreManager.loadIgnoredApps();
        this.selectedApps = new ArrayList<>();
        super.onCreate(bundle);
        // addButton is assigned only in initViews, so this call depends on initViews having run
        // inside super.onCreate; called earlier it would dereference null.
        setupListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ignore_list_app;
    }

    @Override
    public int getTitleResId() {
        return R.string.ignore_app_title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Leaving this way skips saveAndFinish, so the picks are dropped and nothing is
                // stored or returned as RESULT_OK.
                onBackPressed();
                break;
            default:
                break;
        }
        // Returns true for every item, so no item is passed on to the base class.
        return true;
    }

    @Override
    public void initViews() {
        this.listView = (ListView) findViewById(R.id.ignore_view_lv_list_installed_app);
        this.adapter = new IgnoreAppAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.addButton = (FloatingActionButton) findViewById(R.id.bt_add_app);
    }

    private void setupListeners() {
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IgnoreAppActivity.this.saveAndFinish();
            }
        });
    }

    /**
     * Returns the live list, not a copy, so entries added through it are exactly what
     * saveAndFinish appends.
     */
    public ArrayList<IgnoredApp> getSelectedApps() {
        return this.selectedApps;
    }

    public ArrayList<IgnoredApp> getIgnoredApps() {
        return this.ignoredApps;
    }

    private void saveAndFinish() {
        // Appends without checking for apps already in the list, so an app picked again is stored
        // twice.
        this.ignoredApps.addAll(this.selectedApps);
        this.ignoreManager.saveIgnoredApps(this.ignoredApps);
        // RESULT_OK with request code 17 is what makes IgnoredListActivity reload the list from
        // the store.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
