/*
 * Settings screen fragment. initViews binds four switches to AppSettings flags, showing each
 * stored value and writing every change back. It also wires list rows that open the ignore list, a
 * language dialog, a temperature-unit toggle, the store listing, a share chooser, a feedback email
 * and the policy screen. The notification switch is the exception: it goes through
 * toggleNotification, which saves the flag and also sends AppService a start or stop action.
 */
package com.quaronix.powermanager.view.battery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.BatterySaverApplication;
import com.quaronix.powermanager.dialog.LanguageDialog;
import com.quaronix.powermanager.util.AppUtils;
import com.quaronix.powermanager.prefs.AppSettings;
import com.quaronix.powermanager.ignorelist.IgnoredListActivity;
import com.quaronix.powermanager.service.AppService;
import com.quaronix.powermanager.ui.MySwitchView;
import com.quaronix.powermanager.view.activity.PolicyView;
import com.quaronix.powermanager.view.base.BaseFragment;

public class SettingsView extends BaseFragment {

    /**
     * Assigned only in initViews, from views found in rootView.
     */
    private MySwitchView soundSwitch;
    private MySwitchView notificationSwitch;
    private MySwitchView fastChargeSwitch;
    private MySwitchView autoCloseSwitch;

    private LinearLayout ignoreListItem;
    private LinearLayout languageItem;
    private LinearLayout temperatureUnitItem;
    private LinearLayout rateItem;
    private LinearLayout shareItem;
    private LinearLayout feedbackItem;
    private LinearLayout policyItem;

    @Override
    public int getLayoutId() {
        // Layout searched by every findViewById in initViews. Each casted id must be that view
        // type in this layout, or the cast throws ClassCastException.
        return R.layout.view_settings;
    }

    @Override
    public void initViews() {

        soundSwitch = (MySwitchView) rootView.findViewById(R.id.swSoundSetting);
        notificationSwitch = (MySwitchView) rootView.findViewById(R.id.swEnableNotification);
        fastChargeSwitch = (MySwitchView) rootView.findViewById(R.id.sw_enable_fast_charge_when_connected);
        autoCloseSwitch = (MySwitchView) rootView.findViewById(R.id.sw_auto_close_app_when_screen_off);

        // setChecked runs before the listener is attached, so showing the saved state does not
        // write it back or, for notifications, start or stop the service.
        soundSwitch.setChecked(AppSettings.isSoundEnabled());
        soundSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                AppSettings.setSoundEnabled(isChecked);
            }
        });
        notificationSwitch.setChecked(AppSettings.isNotificationEnabled());
        notificationSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                // Routed through toggleNotification so that AppService is told, not just the
                // preference saved.
                toggleNotification(isChecked);
            }
        });
        fastChargeSwitch.setChecked(AppSettings.isAutoFastChargeEnabled());
        fastChargeSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                AppSettings.setAutoFastChargeEnabled(isChecked);
            }
        });
        autoCloseSwitch.setChecked(AppSettings.isAutoCloseOnScreenOff());
        autoCloseSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                AppSettings.setAutoCloseOnScreenOff(isChecked);
            }
        });

        ignoreListItem = (LinearLayout) rootView.findViewById(R.id.item_setting_ignore_list);
        ignoreListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, IgnoredListActivity.class);
                // context comes from BaseFragment and is the same context used for the dialog,
                // toasts and service calls below.
                startActivity(intent);
            }
        });
        languageItem = (LinearLayout) rootView.findViewById(R.id.item_settings_change_language);
        languageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is created on each click, and no reference to it is kept here.
                LanguageDialog languageDialog = new LanguageDialog(context);
                languageDialog.show();
            }
        });
        // Temperature unit: 1 = Celsius, 0 = Fahrenheit
        temperatureUnitItem = (LinearLayout) rootView.findViewById(R.id.item_settings_change_temperature_unit);
        TextView temUnit = (TextView) temperatureUnitItem.findViewById(R.id.item_settings_change_temperature_unit_detail);
        // Any stored value other than 1 is shown as Fahrenheit, not only 0.
        temUnit.setText(AppSettings.getTemperatureUnit() == 1
                ? AppUtils.getStringById(R.string.celsius)
                : AppUtils.getStringById(R.string.fahrenheit));
        temperatureUnitItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the unit: 1 becomes 0, and anything else, 0 included, becomes 1. For
                // example, stored 0 is saved as 1, and the label re-read from settings then reads
                // Celsius. The label always comes from the saved value, not from a local copy.
                AppSettings.setTemperatureUnit(AppSettings.getTemperatureUnit() == 1
                        ? 0
                        : 1);
                TextView temUnit = (TextView) temperatureUnitItem.findViewById(R.id.item_settings_change_temperature_unit_detail);
                temUnit.setText(AppSettings.getTemperatureUnit() == 1
                        ? AppUtils.getStringById(R.string.celsius)
                        : AppUtils.getStringById(R.string.fahrenheit));
            }
        });

        rateItem = (LinearLayout) rootView.findViewById(R.id.setting_rate);
        shareItem = (LinearLayout) rootView.findViewById(R.id.setting_share);
        feedbackItem = (LinearLayout) rootView.findViewById(R.id.setting_feedback);
        policyItem = (LinearLayout) rootView.findViewById(R.id.setting_policy);

        // One listener serves all four rows and picks the action from the clicked view's id. Any
        // other id falls through to default and does nothing.
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.setting_rate:
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                        // Opens this app's store listing through the market: scheme. A device with
                        // no store app has nothing to open it with, and nothing happens.
                        rateIntent.setData(Uri.parse("market://details?id=com.battery_saver.fast_charging.battery_doctor"));
                        try {
                            startActivity(rateIntent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.setting_share:
                        // Shares the store web link as plain text. The user picks the target app
                        // from a chooser titled with share_action.
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.battery_saver.fast_charging.battery_doctor");
                        SettingsView.this.startActivity(Intent.createChooser(intent,
                                BatterySaverApplication.getInstance().getString(R.string.share_action)));
                        break;
                    case R.id.setting_feedback:
                        // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle
                        // mail links. The subject line comes from setting_email_subject.
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
                        mailIntent.putExtra(Intent.EXTRA_SUBJECT, BatterySaverApplication.getInstance().getString(R.string.setting_email_subject));

                        try {
                            SettingsView.this.startActivity(
                                    Intent.createChooser(mailIntent, BatterySaverApplication.getInstance().getString(R.string.setting_send_mail)));
                        } catch (ActivityNotFoundException ex) {
                            // Unlike the rate row, a failed start here is shown to the user as a
                            // short toast saying no mail client is installed.
                            Toast.makeText(context,
                                    BatterySaverApplication.getInstance().getString(R.string.setting_no_mail_client_installed),
                                    Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case R.id.setting_policy:
                        // PolicyView opens only when a network connection is reported. Otherwise a
                        // toast says no network is available and nothing else happens.
                        if(AppUtils.isNetworkConnected(context)){
                            Intent openPrivacyPolicyIntent = new Intent(context, PolicyView.class);
                            startActivity(openPrivacyPolicyIntent);
                        }else {
                            AppUtils.showToast(context, BatterySaverApplication.getInstance().getString(R.string.no_network_available));
                        }
                            break;
                    default:

                        break;

                }
            }
        };

            // All four rows share the one listener instance built above.
            rateItem.setOnClickListener(itemClickListener);
            shareItem.setOnClickListener(itemClickListener);
            feedbackItem.setOnClickListener(itemClickListener);
            policyItem.setOnClickListener(itemClickListener);

    }
    /**
     * Saves the flag first, so the stored setting changes even if the service call fails. It then
     * asks AppService to start or stop the foreground notification.
     */
    private void toggleNotification(boolean enable) {
        AppSettings.setNotificationEnabled(enable);
        if (enable) {
            Intent startForegroundServiceIntent = new Intent(context, AppService.class);
            // Both branches send startService to the same service class, and only the action
            // string tells it whether to start or stop the notification.
            startForegroundServiceIntent.setAction("com.batterysaver.powermanager.ACTION_START_FOREGROUND_NOTIFICATION");
            context.startService(startForegroundServiceIntent);
        } else {
            Intent stopForegroundServiceIntent = new Intent(context, AppService.class);
            stopForegroundServiceIntent.setAction("com.batterysaver.powermanager.ACTION_STOP_FOREGROUND_NOTIFICATION");
            // Stopping also goes through startService rather than stopService, so the service
            // itself receives the stop action and decides what to tear down.
            context.startService(stopForegroundServiceIntent);
        }
    }
}
