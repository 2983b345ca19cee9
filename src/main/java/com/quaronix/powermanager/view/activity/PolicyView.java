package com.quaronix.powermanager.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.battery_saver.fast_charging.battery_doctor.R;

/**
 * Shows the privacy policy page. SettingsView opens it only while a network is connected.
 */
public class PolicyView extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.policy_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.policy_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.policy_webview);
        // Links open in this view instead of handing the page to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.policy_url));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
