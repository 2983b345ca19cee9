package com.quaronix.powermanager.view.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.battery_saver.fast_charging.battery_doctor.R;

/**
 * Sets getLayoutId() as content, makes its R.id.toolbar the action bar titled getTitleResId() with
 * an up button (subclasses handle android.R.id.home), then calls initViews().
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getTitleResId());
        actionBar.setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    public abstract int getLayoutId();

    public abstract int getTitleResId();

    public abstract void initViews();
}
