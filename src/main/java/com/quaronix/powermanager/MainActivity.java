/*
 * Hosts the navigation drawer, the toolbar, a banner ad and one content container in which six
 * screens are switched. onCreate applies the saved language before inflating the layout, then sets
 * up the drawer and shows the battery saver screen, then starts loading the ad. Drawer items
 * either share or rate the app, or go to showFragment. showFragment shows the fragment found by
 * its class-name tag, or adds a new one, and then hides all the others. Fragments are hidden, not
 * removed, so each screen stays in the fragment manager once it has been created.
 */
package com.quaronix.powermanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.dialog.ReviewDialog;
import com.quaronix.powermanager.util.AppUtils;
import com.quaronix.powermanager.prefs.AppSettings;
import com.quaronix.powermanager.view.base.BaseFragment;
import com.quaronix.powermanager.view.battery.AppListFragment;
import com.quaronix.powermanager.view.battery.BatteryInfoFragment;
import com.quaronix.powermanager.view.battery.BatterySaverModeFragment;
import com.quaronix.powermanager.view.battery.HomeFragment;
import com.quaronix.powermanager.view.battery.MonitorFragment;
import com.quaronix.powermanager.view.battery.SettingsView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;

import java.util.Locale;

/**
 * Activity chinh cua ung dung
 * 
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    // cac fragment duoc hien thi trong main content layout
    private String[] fragmentClassNames = {
            HomeFragment.class.getSimpleName(),
            BatterySaverModeFragment.class.getSimpleName(),
            MonitorFragment.class.getSimpleName(),
            AppListFragment.class.getSimpleName(),
            BatteryInfoFragment.class.getSimpleName(),
            SettingsView.class.getSimpleName() };
    /**
     * Assigned in initToolbarAndDrawer before the first showFragment call; showFragment and
     * hideOtherFragments depend on it being set.
     */
    private FragmentManager fragmentManager;
    private NavigationView navigationView;
    //quang cao
    private c_2 adRequest;
    /**
     * Found in initAds; the listener callbacks reuse it together with adRequest.
     */
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);

        // Runs before the layout is inflated, so the drawer, the title and the first fragment
        // come out in the chosen language.
        setLocale(AppSettings.getLanguage());
        setContentView(R.layout.activity_main);
        // initToolbarAndDrawer needs the inflated layout, since it looks up its views by id.
        initToolbarAndDrawer();
        initAds();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back first closes an open drawer. Otherwise, with a network connection, it opens
     * ReviewDialog instead of leaving; only when offline does it use the default back handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (AppUtils.isNetworkConnected(this)) {
                new ReviewDialog(this).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        //xu ly su kien click vao icon tren thanh menu
        int id = item.getItemId();
        // Share sends the store listing address as plain text through a chooser titled with
        // share_action.
        if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.battery_saver.fast_charging.battery_doctor");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_action)));
        } else if (id == R.id.nav_rate) {
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + "com.battery_saver.fast_charging.battery_doctor"));
            // A device with no store app has nothing to open it with, and nothing happens.
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else {
            // Every other id goes to showFragment; an id outside the six screens adds nothing.
            showFragment(id);

        }
        //dong menu
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after any item, share and rate included, and returning true marks the
        // item as selected.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    //khoi tao toolbar and drawer
    private void initToolbarAndDrawer() {
        // setStatusBarColor needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
        // the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        fragmentManager = getSupportFragmentManager();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The highlighted drawer item and the first screen shown, HomeFragment, start out
        // matching.
        navigationView.setCheckedItem(R.id.nav_battery_saver);
        //mac dinh hien thi battery saver

        showFragment(R.id.nav_battery_saver);
    }


    //chi dinh ngon ngu cho ung dung
    private void setLocale(String lang) {
        // updateConfiguration changes the shared Resources, so later string lookups and layout
        // inflation use this language.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }


    //hien thi fragment
    public void showFragment(int id) {
        String fragmentTag = getFragmentTag(id);

        if (fragmentManager.findFragmentByTag(fragmentTag) != null) {
            fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag(fragmentTag)).commit();
        } else {
            if (createFragment(id) != null) {
                fragmentManager.beginTransaction().add(R.id.main_content_fragment, createFragment(id),
                        fragmentTag).commit();
            }

        }

        hideOtherFragments(fragmentTag);
    }

    //tag cho cac giao dien
    private String getFragmentTag(int id) {
        String fragmentTag = "";
        if (id == R.id.nav_battery_saver) {
            fragmentTag = HomeFragment.class.getSimpleName();
        } else if (id == R.id.nav_saver_mode) {
            fragmentTag = BatterySaverModeFragment.class.getSimpleName();
        } else if (id == R.id.nav_monitor) {
            fragmentTag = MonitorFragment.class.getSimpleName();
        } else if (id == R.id.nav_app_manager) {
            fragmentTag = AppListFragment.class.getSimpleName();
        } else if (id == R.id.nav_device_info) {
            fragmentTag = BatteryInfoFragment.class.getSimpleName();
        } else if (id == R.id.nav_settings) {
            fragmentTag = SettingsView.class.getSimpleName();
        }
        return fragmentTag;
    }

    //khoi tao fragment
    private Fragment createFragment(int id) {
        BaseFragment fragment = null;
        if (id == R.id.nav_battery_saver) {
            fragment = new HomeFragment();
        } else if (id == R.id.nav_saver_mode) {
            fragment = new BatterySaverModeFragment();
        } else if (id == R.id.nav_monitor) {
            fragment = new MonitorFragment();
        } else if (id == R.id.nav_app_manager) {
            fragment = new AppListFragment();
        } else if (id == R.id.nav_device_info) {
            fragment = new BatteryInfoFragment();
        } else if (id == R.id.nav_settings) {
            fragment = new SettingsView();
        }
        return fragment;
    }

    //an fragment
    private void hideOtherFragments(String currentFragmentTag) {

        // Skips the current tag, compared ignoring case, and any tag with no fragment yet. For an
        // unknown id's empty tag, every existing screen is hidden.
        for (int i = 0; i < fragmentClassNames.length; i++) {
            if (!currentFragmentTag.equalsIgnoreCase(fragmentClassNames[i])) {
                if (fragmentManager.findFragmentByTag(fragmentClassNames[i]) != null)
                    fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(fragmentClassNames[i]))
                            .commit();
            }
        }
    }

    //mac dinh chon muc battery saver
    public void checkDefaultNavItem() {
        // The null check covers calls made before initToolbarAndDrawer has run; only the highlight
        // changes, not the screen shown.
        if (navigationView != null) {
            navigationView.setCheckedItem(R.id.nav_battery_saver);
        }
    }

    //khoi tao quang cao
    public void initAds() {
        adView = (AdView) findViewById(R.id.adBannerView);
        adRequest = new c_2.a()
                .b("E2CB2144878C708C97485F56F35DD590")
                .a();

        // The a() callback makes the ad frame visible with a slide-in-from-bottom animation. Each
        // failed load starts another load with the same request.
        adView.setAdListener(new a_2() {
            @Override
            public void a() {
                FrameLayout layoutAd = (FrameLayout) findViewById(R.id.frame_adview);
                layoutAd.setVisibility(View.VISIBLE);
                layoutAd.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.loadAd(adRequest);
            }
        });
        adView.loadAd(adRequest);
    }
}
