/*
 * Drives the battery home screen. It shows the battery level, the charge stage and the remaining
 * time, and offers shortcut rows for eight device settings. Battery snapshots arrive as
 * BatteryInfo parcels on the app's own SEND broadcast. updateBatteryInfo passes each snapshot to
 * the wave gauge, the analysis button label, the three-stage charge markers and the time display.
 * Each shortcut row flips its controller on click and opens its settings on long click; the
 * controllers report back through onStateChanged, which redraws the row's icon and re-enables it.
 * The static fastChargeEnabled flag, loaded from preferences in initViews, decides whether charge
 * stages are animated and what the analysis button does.
 */
package com.quaronix.powermanager.view.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.BatterySaverApplication;
import com.quaronix.powermanager.dialog.ChargeProcessDialog;
import com.quaronix.powermanager.toggle.AirplaneModeController;
import com.quaronix.powermanager.toggle.BluetoothController;
import com.quaronix.powermanager.toggle.GpsController;
import com.quaronix.powermanager.toggle.MobileDataController;
import com.quaronix.powermanager.toggle.ScreenController;
import com.quaronix.powermanager.toggle.ScreenTimeoutController;
import com.quaronix.powermanager.toggle.ToggleController;
import com.quaronix.powermanager.toggle.ToggleController.ToggleListener;
import com.quaronix.powermanager.toggle.VolumeController;
import com.quaronix.powermanager.toggle.WifiController;
import com.quaronix.powermanager.junkcleaner.ui.JunkCleanActivity;
import com.quaronix.powermanager.optimize.OptimizeBatteryActivity;
import com.quaronix.powermanager.ui.MyBatteryInfoDetails;
import com.quaronix.powermanager.ui.MyTimeDisplayDigital;
import com.quaronix.powermanager.ui.RorateImageView;
import com.quaronix.powermanager.ui.WaveLoadingView;
import com.quaronix.powermanager.ui.data.BatteryInfo;
import com.quaronix.powermanager.util.AppUtils;
import com.quaronix.powermanager.view.base.BaseFragment;

/**
 * Acts as its own click, long-click and toggle listener, so this one object is added to every
 * controller in initControllers and removed from each again in onDestroy.
 */
public class HomeFragment extends BaseFragment implements OnClickListener, OnLongClickListener,
        ToggleListener {
    /**
     * Static, so the preferences handle is shared by every instance of this fragment and outlives
     * any one of them; it is reassigned on each initPrefsAndViews.
     */
    public static SharedPreferences fastChargerPrefs;
    /**
     * Static flag read from key is_fast_charge_enable, false when absent. It gates the stage
     * animation in updateChargeAnimation and the label in updateFastChargeButton, is cleared by
     * the analysis button, and is handed to AppUtils in onDestroy.
     */
    public static boolean fastChargeEnabled;
    BluetoothController bluetoothToggle;
    WifiController wifiToggle;
    TextView tipText;
    Button analysisButton;
    ImageButton boostButton;
    ImageButton junkCleanButton;
    MyBatteryInfoDetails batteryInfoDetails;
    MyTimeDisplayDigital remainingTimeView;
    private View optimizeFirstLayer;
    private View optimizeSecondLayer;
    private LinearLayout chargeProcessTips;
    private ImageView fastChargeIcon;
    private ImageView fullChargeIcon;
    private ImageView trickleChargeIcon;
    /**
     * Each of the three stages has a process marker, which spins while that stage is under way,
     * and a finish marker shown once it is passed; updateChargeAnimation and resetChargeViews
     * always set all six together.
     */
    private ImageView fastChargeProcess;
    private ImageView fastChargeFinish;
    private ImageView fullChargeProcess;
    private ImageView fullChargeFinish;
    private ImageView trickleChargeProcess;
    private ImageView trickleChargeFinish;
    /**
     * Battery gauge filled to the current level; its colors and wave amplitude come from
     * updateWaveView.
     */
    private WaveLoadingView waveView;
    /**
     * Border image that spins without end from the moment the views are bound.
     */
    private ImageView batteryBorder;
    AirplaneModeController airplaneToggle;
    VolumeController volumeToggle;
    MobileDataController dataToggle;
    GpsController gpsToggle;
    ScreenController screenToggle;
    ScreenTimeoutController screenTimeoutToggle;
    /**
     * Handles BatteryInfo snapshots sent on the app's own ACTION_BATTERY_CHANGED_SEND action. It
     * is registered in initControllers and unregistered in onDestroyView().
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Only the app's SEND action is handled; the extra under battery_info_key is expected
            // to hold a BatteryInfo parcel.
            if (intent.getAction().equals(
                    "com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND")) {
                // Any failure is printed and dropped, so one bad broadcast leaves the screen as it
                // was. For example, a missing extra yields null, and the first read of its status
                // in updateBatteryInfo throws and lands here.
                try {
                    BatteryInfo batteryInfo = intent
                            .getParcelableExtra("battery_info_key");
                    updateBatteryInfo(batteryInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public int getLayoutId() {
        return R.layout.view_battery_saver;
    }


    @Override
    public void initViews() {
        // Order matters: views and the flag are bound first, because the toggle callbacks and the
        // battery receiver set up last in initControllers write straight into those views.
        initPrefsAndViews();
        setShortcutListeners();
        initControllers();
    }

    @Override
    public void onDestroy() {
        // Undoes each addListener made in initControllers, for the same eight controllers, before
        // the fast charge flag is handed on.
        wifiToggle.removeListener(this);
        dataToggle.removeListener(this);
        volumeToggle.removeListener(this);
        gpsToggle.removeListener(this);
        screenToggle.removeListener(this);
        screenTimeoutToggle.removeListener(this);
        bluetoothToggle.removeListener(this);
        airplaneToggle.removeListener(this);
        // Passes the current fastChargeEnabled value to AppUtils, so a stop made with the
        // analysis button is applied.
        AppUtils.setFastChargeEnabled(context, fastChargeEnabled);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in initControllers; it is tied to the view's
        // lifetime because the receiver's handler writes into views of this layout.
        context.unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a battery update by broadcast each time the screen comes back; snapshots are
        // taken in only through batteryReceiver on the SEND action.
        Intent it = new Intent();
        it.setAction("com.batterysaver.powermanager.ACTION_BATTERY_NEED_UPDATE");
        context.sendBroadcast(it);
    }

    private void initPrefsAndViews() {
        // Loaded through the application instance rather than the fragment's context, under the
        // name fast_charger_pref.
        fastChargerPrefs = BatterySaverApplication.getInstance().getSharedPreferences(
                "fast_charger_pref", Context.MODE_PRIVATE);
        fastChargeEnabled = fastChargerPrefs.getBoolean("is_fast_charge_enable",
                false);
        // All lookups go through rootView, so it must already hold the layout named by getLayoutId
        // when this runs.
        batteryInfoDetails = (MyBatteryInfoDetails) rootView.findViewById(R.id.home_mid_area);
        remainingTimeView = (MyTimeDisplayDigital) rootView
                .findViewById(R.id.battery_info_remaining_time_value);
        analysisButton = (Button) rootView
                .findViewById(R.id.power_consumption_analysis_button);
        tipText = (TextView) rootView.findViewById(R.id.buttons_tip);
        analysisButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While fast charge is on and the battery charges, this button acts as a stop
                // control. It clears the flag and resets the markers at once, instead of waiting
                // for the next battery update. Otherwise it opens the optimize screen with the
                // current charging state.
                if (fastChargeEnabled && isCharging()) {
                    analysisButton.setText(BatterySaverApplication.getInstance().getString(
                            R.string.home_button_fast_charge));
                    fastChargeEnabled = false;
                    resetChargeViews();
                } else {
                    // Passes the charging state sampled right now, which comes from isCharging()
                    // and so counts only the CHARGING status.
                    Intent it = new Intent(context, OptimizeBatteryActivity.class);
                    it.putExtra("isCharging", isCharging());
                    startActivity(it);
                }
            }
        });
        boostButton = (ImageButton) rootView.findViewById(R.id.btn_ram_boost);
        boostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the same optimize screen as the analysis button, but without the
                // isCharging extra.
                Intent it = new Intent(context, OptimizeBatteryActivity.class);
                startActivity(it);
            }
        });
        junkCleanButton = (ImageButton) rootView.findViewById(R.id.btn_junk_clean);
        junkCleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, JunkCleanActivity.class);
                startActivity(it);
            }
        });
        optimizeFirstLayer = rootView.findViewById(R.id.home_btn_optimize_first_layer);
        optimizeSecondLayer = rootView.findViewById(R.id.home_btn_optimize_second_layer);
        // Started once here; the two layers run different animation resources side by side.
        startButtonAnimations();
        // charge
        chargeProcessTips = (LinearLayout) rootView
                .findViewById(R.id.home_charge_process_tips);
        fastChargeIcon = (ImageView) rootView
                .findViewById(R.id.home_fast_charge_icon_img);
        fullChargeIcon = (ImageView) rootView
                .findViewById(R.id.home_full_charge_icon_img);
        trickleChargeIcon = (ImageView) rootView
                .findViewById(R.id.home_trickle_charge_icon_img);
        fastChargeProcess = (ImageView) rootView
                .findViewById(R.id.home_fast_charge_process);
        fastChargeFinish = (ImageView) rootView
                .findViewById(R.id.home_fast_charge_finish);
        fullChargeProcess = (ImageView) rootView
                .findViewById(R.id.home_full_charge_process);
        fullChargeFinish = (ImageView) rootView
                .findViewById(R.id.home_full_charge_finish);
        trickleChargeProcess = (ImageView) rootView
                .findViewById(R.id.home_trickle_charge_process);
        trickleChargeFinish = (ImageView) rootView
                .findViewById(R.id.home_trickle_charge_finish);
        // One listener serves the tips row and all three stage icons; showDialogTipsCharge tells
        // them apart by view id.
        final OnClickListener chargeTipsListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialogTipsCharge(v);
            }
        };

        chargeProcessTips.setOnClickListener(chargeTipsListener);
        fastChargeIcon.setOnClickListener(chargeTipsListener);
        fullChargeIcon.setOnClickListener(chargeTipsListener);
        trickleChargeIcon.setOnClickListener(chargeTipsListener);
        // charge end
        waveView = (WaveLoadingView) rootView.findViewById(R.id.home_battery_status);
        batteryBorder = (ImageView) rootView.findViewById(R.id.img_battery_border);
        startBatteryBorderAnimation();

    }

    // optimize
    private void startButtonAnimations() {
        Animation inOutAnim = AnimationUtils.loadAnimation(context,
                R.anim.anim_button_in_out);
        Animation secondLayerAnim = AnimationUtils.loadAnimation(context,
                R.anim.anim_home_btn_ram_second_layer_zoom);
        optimizeFirstLayer.startAnimation(inOutAnim);
        optimizeSecondLayer.startAnimation(secondLayerAnim);
    }

    // optimize end
    private void setShortcutListeners() {
        // The same eight shortcut rows get both listeners; onClick and onLongClick choose the
        // action by view id, and any other id is ignored.
        rootView.findViewById(R.id.shortcut_linear_wifi).setOnClickListener(
                this);
        rootView.findViewById(R.id.shortcut_linear_data).setOnClickListener(
                this);
        rootView.findViewById(R.id.shortcut_linear_screen).setOnClickListener(
                this);
        rootView.findViewById(R.id.shortcut_linear_screen_timeout)
                .setOnClickListener(this);
        rootView.findViewById(R.id.shortcut_linear_bluetooth)
                .setOnClickListener(this);
        rootView.findViewById(R.id.shortcut_linear_volume).setOnClickListener(
                this);
        rootView.findViewById(R.id.shortcut_linear_airplane)
                .setOnClickListener(this);
        rootView.findViewById(R.id.shortcut_linear_gps).setOnClickListener(
                this);

        rootView.findViewById(R.id.shortcut_linear_wifi).setOnLongClickListener(
                this);
        rootView.findViewById(R.id.shortcut_linear_data).setOnLongClickListener(
                this);
        rootView.findViewById(R.id.shortcut_linear_screen)
                .setOnLongClickListener(this);
        rootView.findViewById(R.id.shortcut_linear_screen_timeout)
                .setOnLongClickListener(this);
        rootView.findViewById(R.id.shortcut_linear_bluetooth)
                .setOnLongClickListener(this);
        rootView.findViewById(R.id.shortcut_linear_volume)
                .setOnLongClickListener(this);
        rootView.findViewById(R.id.shortcut_linear_airplane)
                .setOnLongClickListener(this);
        rootView.findViewById(R.id.shortcut_linear_gps).setOnLongClickListener(
                this);
    }

    void initControllers() {
        // Controllers come from getInstance with the fragment's context, and this fragment is then
        // added as listener to each. The receiver is registered last, once every view it touches
        // is bound.
        this.airplaneToggle = AirplaneModeController.getInstance(this.context);
        this.volumeToggle = VolumeController.getInstance(this.context);
        this.dataToggle = MobileDataController.getInstance(this.context);
        this.gpsToggle = GpsController.getInstance(this.context);
        this.screenToggle = ScreenController.getInstance(this.context);
        this.screenTimeoutToggle = ScreenTimeoutController.getInstance(this.context);
        this.bluetoothToggle = BluetoothController.getInstance(this.context);
        this.wifiToggle = WifiController.getInstance(this.context);
        this.wifiToggle.addListener(this);
        this.dataToggle.addListener(this);
        this.volumeToggle.addListener(this);
        this.gpsToggle.addListener(this);
        this.screenToggle.addListener(this);
        this.screenTimeoutToggle.addListener(this);
        this.bluetoothToggle.addListener(this);
        this.airplaneToggle.addListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND");
        context.registerReceiver(batteryReceiver, filter);
    }

    private void updateBatteryInfo(BatteryInfo batteryInfo) {
        // A FULL status counts as charging here, unlike isCharging(), which accepts only CHARGING.
        boolean isCharging = batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING
                || batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL;
        // Stage progress is shown only below level 100. Example: status FULL at level 100 gives
        // isCharging true but showChargeProgress false. The button then reads the
        // power-consumption label and all charge markers reset, while the label below still shows
        // the charging time-left text.
        boolean showChargeProgress = isCharging && (!(batteryInfo.level == 100));
        updateWaveView(batteryInfo);
        updateFastChargeButton(showChargeProgress);
        updateChargeAnimation(batteryInfo.level, showChargeProgress);
        if (batteryInfoDetails != null) {
            batteryInfoDetails.setBatteryInfo(batteryInfo);
        }
        // The label above the time switches between the charging and discharging time-left texts;
        // the view is looked up afresh on every update.
        if (isCharging) {
            TextView txtRemaining = (TextView) rootView
                    .findViewById(R.id.battery_info_remaining_time_label);
            txtRemaining.setText(R.string.battery_info_value_charging_timer_left);
        } else {
            TextView txtRemaining = (TextView) rootView
                    .findViewById(R.id.battery_info_remaining_time_label);
            txtRemaining.setText(R.string.battery_info_value_timer_left);
        }
        if (remainingTimeView != null) {
            // While charging at a reading where level equals scale, for example 100 of 100, the
            // countdown is swapped for the status view. Otherwise the status view is hidden and
            // the hours and minutes left are shown.
            if (isCharging && batteryInfo.level == batteryInfo.scale) {
                remainingTimeView.setVisibility(View.GONE);
                (rootView.findViewById(R.id.status)).setVisibility(View.VISIBLE);
            } else {
                (rootView.findViewById(R.id.status)).setVisibility(View.GONE);
                remainingTimeView.setVisibility(View.VISIBLE);
                remainingTimeView
                        .setTime(batteryInfo.hourleft, batteryInfo.minleft);
            }
        }
    }

    @Override
    public void onStateChanged(ToggleController controller, boolean isOn,
                               int state, boolean isBroadcast) {
        // Only changes not flagged as broadcasts send notify_user_change_mode with modeChange
        // Mycustom; callbacks with isBroadcast true only redraw the row.
        if (!isBroadcast) {
            Intent it = new Intent();
            it.setAction("notify_user_change_mode");
            it.putExtra("modeChange", "Mycustom");
            context.sendBroadcast(it);
        }
        // Dispatch is by the controller's class. Mobile data passes isOn, and the rest pass the
        // int state on to their icon; a controller of any other class is ignored.
        if (controller instanceof WifiController)
            updateWifiState(state);
        else if (controller instanceof MobileDataController)
            updateDataState(isOn);
        else if (controller instanceof VolumeController)
            updateVolumeState(state);
        else if (controller instanceof GpsController)
            updateGpsState(state);
        else if (controller instanceof ScreenController)
            updateScreenState(state);
        else if (controller instanceof ScreenTimeoutController)
            updateScreenTimeoutState(state);
        else if (controller instanceof BluetoothController)
            updateBluetoothState(state);
        else if (controller instanceof AirplaneModeController)
            updateAirplaneState(state);
    }

    /**
     * Each update method redraws one row's icon from the state and re-enables the row, which
     * onClick disables for most rows while a change is pending. The wifi, data and bluetooth
     * versions also hide the turning on or off tip.
     */
    void updateWifiState(int state) {
        tipText.setVisibility(View.INVISIBLE);
        ((RorateImageView) rootView.findViewById(R.id.shortcut_img_wifi)).setStateImage(state);
        rootView.findViewById(R.id.shortcut_linear_wifi).setEnabled(true);
    }

    void updateVolumeState(int state) {
        ((RorateImageView) rootView.findViewById(R.id.shortcut_img_volume)).setStateImage(state);
        rootView.findViewById(R.id.shortcut_linear_volume).setEnabled(true);
    }

    void updateDataState(boolean isTurningOn) {
        // Data reports a boolean, so its icon state is picked here as the on or off drawable
        // before it goes to setStateImage.
        int state = isTurningOn ? R.drawable.settings_app_data_on
                : R.drawable.settings_app_data_off;
        tipText.setVisibility(View.INVISIBLE);
        ((RorateImageView) rootView.findViewById(R.id.shortcut_img_data)).setStateImage(state);
        rootView.findViewById(R.id.shortcut_linear_data).setEnabled(true);
    }

    void updateBluetoothState(int state) {
        ((RorateImageView) rootView.findViewById(R.id.shortcut_img_bluetooth)).setStateImage(state);
        tipText.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.shortcut_linear_bluetooth).setEnabled(true);
    }

    void updateAirplaneState(int state) {
        ((RorateImageView) rootView.findViewById(R.id.shortcut_img_airplane)).setStateImage(state);
        rootView.findViewById(R.id.shortcut_linear_airplane).setEnabled(true);
    }

    void updateGpsState(int state) {
        ((RorateImageView) rootView.findViewById(R.id.shortcut_img_gps)).setStateImage(state);
        rootView.findViewById(R.id.shortcut_linear_gps).setEnabled(true);
    }

    void updateScreenState(int state) {

        ((RorateImageView) rootView.findViewById(R.id.shortcut_img_screen)).setStateImage(state);
        rootView.findViewById(R.id.shortcut_linear_screen).setEnabled(true);
    }

    void updateScreenTimeoutState(int state) {
        ((RorateImageView) rootView.findViewById(R.id.shortcut_img_screen_timeout)).setStateImage(state);
        rootView.findViewById(R.id.shortcut_linear_screen_timeout).setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // A click asks the controller for the opposite of its current state. The screen, screen
        // timeout, volume, wifi and bluetooth rows are disabled until their state callback
        // re-enables them; the airplane, data and GPS rows stay clickable.
        switch (v.getId()) {
            case R.id.shortcut_linear_airplane: {
                this.airplaneToggle.setEnabled(
                        !this.airplaneToggle.isEnabled(),
                        false);
                break;
            }

            case R.id.shortcut_linear_data:
                this.dataToggle
                        .setEnabled(!this.dataToggle.isEnabled(), false);
                break;

            case R.id.shortcut_linear_gps: {
                this.gpsToggle.setEnabled(
                        !this.gpsToggle.isEnabled(),
                        false);
            }
            break;

            case R.id.shortcut_linear_screen:
                // Brightness is switched through the host activity's window, not through the
                // context.
                this.screenToggle.switchBrightness(getActivity()
                        .getWindow());
                v.setEnabled(false);
                break;

            case R.id.shortcut_linear_screen_timeout: {
                this.screenTimeoutToggle.switchTimeout();
                v.setEnabled(false);
            }
            break;

            case R.id.shortcut_linear_volume:
                this.volumeToggle.setEnabled(
                        !this.volumeToggle.isEnabled(),
                        false);
                v.setEnabled(false);
                break;

            case R.id.shortcut_linear_wifi:
                // The target is read before the call, so the tip matches the direction: wifi
                // currently off gives turningOn true and shows turning_on.
                boolean turningOn = !this.wifiToggle.isEnabled();
                // The tip stays shown until a wifi, data or bluetooth state callback hides it.
                tipText.setVisibility(View.VISIBLE);
                if (turningOn) {
                    tipText.setText(R.string.turning_on);
                } else {
                    tipText.setText(R.string.turning_off);
                }
                this.wifiToggle.setEnabled(turningOn, false);
                v.setEnabled(false);
                break;
            case R.id.shortcut_linear_bluetooth:
                // Reuses the turningOn local declared in the wifi case, since all cases of a
                // switch share one scope.
                turningOn = !this.bluetoothToggle.isEnabled();
                tipText.setVisibility(View.VISIBLE);
                if (turningOn) {
                    tipText.setText(R.string.turning_on);
                } else {
                    tipText.setText(R.string.turning_off);
                }
                this.bluetoothToggle.setEnabled(turningOn, false);
                v.setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press opens that controller's settings instead of toggling.
        switch (v.getId()) {
            case R.id.shortcut_linear_airplane: {
                this.airplaneToggle.openSettings();
            }
            break;
            case R.id.shortcut_linear_data:
                this.dataToggle.openSettings();
                break;

            case R.id.shortcut_linear_gps: {
                this.gpsToggle.openSettings();
            }
            break;

            case R.id.shortcut_linear_screen:
                this.screenToggle.openSettings();
                break;

            case R.id.shortcut_linear_screen_timeout: {
                this.screenTimeoutToggle.openSettings();
            }
            break;

            case R.id.shortcut_linear_volume:
                this.volumeToggle.openSettings();
                break;

            case R.id.shortcut_linear_wifi:
                this.wifiToggle.openSettings();
                break;

            case R.id.shortcut_linear_bluetooth:
                this.bluetoothToggle.openSettings();
                break;

            default:
                break;
        }
        // Returning true consumes the long press, so the row's click listener does not also fire
        // and flip the setting.
        return true;
    }

    private boolean isCharging() {
        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // A missing status extra gives -1, which counts as not charging; a FULL status also
        // returns false here.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    public void showDialogTipsCharge(View view) {
        ChargeProcessDialog chargeProcessDialog;
        // Each source view maps to a dialog code: tips row 1, fast icon 2, full icon 3, trickle
        // icon 4. Any other view falls back to 1.
        switch (view.getId()) {
            case R.id.home_charge_process_tips:
                chargeProcessDialog = new ChargeProcessDialog(context, 1);
                break;
            case R.id.home_fast_charge_icon_img:
                chargeProcessDialog = new ChargeProcessDialog(context, 2);
                break;
            case R.id.home_full_charge_icon_img:
                chargeProcessDialog = new ChargeProcessDialog(context, 3);
                break;
            case R.id.home_trickle_charge_icon_img:
                chargeProcessDialog = new ChargeProcessDialog(context, 4);
                break;
            default:
                chargeProcessDialog = new ChargeProcessDialog(context, 1);
                break;
        }
        if (chargeProcessDialog != null) {
            chargeProcessDialog.show();
        }
    }

    /**
     * Receives showChargeProgress from updateBatteryInfo, so at level 100 or off the charger the
     * button shows the power-consumption label whatever the flag is. While charging below 100, it
     * shows the stop label if fast charge is on and the fast charge label if not.
     */
    private void updateFastChargeButton(boolean isCharging) {
        if (isCharging) {
            if (fastChargeEnabled) {
                analysisButton
                        .setText(BatterySaverApplication
                                .getInstance()
                                .getString(R.string.home_button_fast_charge_stop));
            } else {
                analysisButton
                        .setText(BatterySaverApplication
                                .getInstance()
                                .getString(R.string.home_button_fast_charge));
            }
        } else {
            analysisButton.setText(BatterySaverApplication.getInstance().getString(
                    R.string.power_consumption_analysis));
        }
    }

    /**
     * With charging and fast charge on, one stage is picked from the level. Every branch clears
     * running spins first, so at most one marker spins. Example: level 85 shows the fast stage as
     * finished and spins the full-charge process marker; level 95 shows fast and full as finished
     * and spins the trickle marker. Not charging, or the flag off, resets all markers.
     */
    private void updateChargeAnimation(int level, boolean isCharging) {
        RotateAnimation r = null;
        if (isCharging) {
            if (fastChargeEnabled) {
                if (level < 80) {
                    clearChargeAnimations();
                    r = createSpinAnimation();
                    fastChargeProcess.setVisibility(View.VISIBLE);
                    fastChargeFinish.setVisibility(View.INVISIBLE);
                    fullChargeProcess.setVisibility(View.INVISIBLE);
                    fullChargeFinish.setVisibility(View.INVISIBLE);
                    trickleChargeProcess.setVisibility(View.INVISIBLE);
                    trickleChargeFinish.setVisibility(View.INVISIBLE);
                    fastChargeProcess.setAnimation(r);
                } else if (80 <= level && level < 90) {
                    clearChargeAnimations();
                    r = createSpinAnimation();
                    fastChargeProcess.setVisibility(View.INVISIBLE);
                    fastChargeFinish.setVisibility(View.VISIBLE);
                    fullChargeProcess.setVisibility(View.VISIBLE);
                    fullChargeFinish.setVisibility(View.INVISIBLE);
                    trickleChargeProcess.setVisibility(View.INVISIBLE);
                    trickleChargeFinish.setVisibility(View.INVISIBLE);
                    fullChargeProcess.setAnimation(r);
                } else if (90 <= level && level < 100) {
                    clearChargeAnimations();
                    r = createSpinAnimation();
                    fastChargeProcess.setVisibility(View.INVISIBLE);
                    fastChargeFinish.setVisibility(View.VISIBLE);
                    fullChargeProcess.setVisibility(View.INVISIBLE);
                    fullChargeFinish.setVisibility(View.VISIBLE);
                    trickleChargeProcess.setVisibility(View.VISIBLE);
                    trickleChargeFinish.setVisibility(View.INVISIBLE);
                    trickleChargeProcess.setAnimation(r);
                } else if (level == 100) {
                    // At level 100 all three finish markers show and nothing spins.
                    clearChargeAnimations();
                    fastChargeProcess.setVisibility(View.INVISIBLE);
                    fastChargeFinish.setVisibility(View.VISIBLE);
                    fullChargeProcess.setVisibility(View.INVISIBLE);
                    fullChargeFinish.setVisibility(View.VISIBLE);
                    trickleChargeProcess.setVisibility(View.INVISIBLE);
                    trickleChargeFinish.setVisibility(View.VISIBLE);
                }
            } else {
                resetChargeViews();
            }
        } else {
            resetChargeViews();
        }
    }

    private void resetChargeViews() {
        // Resets the three stage icons to the button_bg tint, then stops the spins and hides all
        // six markers.
        int colorButton = ContextCompat.getColor(context, R.color.button_bg);
        fastChargeIcon.setColorFilter(colorButton);
        fullChargeIcon.setColorFilter(colorButton);
        trickleChargeIcon.setColorFilter(colorButton);
        clearChargeAnimations();
        fastChargeProcess.setVisibility(View.INVISIBLE);
        fastChargeFinish.setVisibility(View.INVISIBLE);
        fullChargeProcess.setVisibility(View.INVISIBLE);
        fullChargeFinish.setVisibility(View.INVISIBLE);
        trickleChargeProcess.setVisibility(View.INVISIBLE);
        trickleChargeFinish.setVisibility(View.INVISIBLE);
    }

    private void clearChargeAnimations() {
        // Stops only the three process markers, since the finish markers are never given an
        // animation.
        fastChargeProcess.clearAnimation();
        fullChargeProcess.clearAnimation();
        trickleChargeProcess.clearAnimation();
    }

    private RotateAnimation createSpinAnimation() {
        // One full turn about the view's center, at 0.5 of its own width and height, every 2000 ms
        // at constant speed, repeated without end.
        RotateAnimation r = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(2000);
        r.setInterpolator(context, android.R.anim.linear_interpolator);
        r.setRepeatCount(RotateAnimation.INFINITE);
        return r;
    }

    private void updateWaveView(BatteryInfo batteryInfo) {
        // Falls back to the application instance so the resource lookups below still work when the
        // fragment's context is null.
        if (context == null) {
            context = BatterySaverApplication.getInstance();
        }
        waveView.setProgressValue(batteryInfo.level);
        waveView.setCenterTitle(batteryInfo.level + "%");
        // Bands: below 20 uses amplitude 5 with the low-battery colors; 20 to 94 uses 10 and 95
        // and up uses 1, both with the normal colors. Example: level 19 shows the low colors, 20
        // switches to normal, and 95 flattens the wave.
        if (batteryInfo.level < 20) {
            waveView.setAmplitudeRatio(5);
            waveView.setBorderColor(context.getResources().getColor(
                    R.color.waveBorderLowBattery));
            waveView.setWaveColor(context.getResources().getColor(
                    R.color.waveColorLowBattery));
        } else if (batteryInfo.level >= 20 && batteryInfo.level < 95) {
            waveView.setAmplitudeRatio(10);
            waveView.setBorderColor(context.getResources()
                    .getColor(R.color.waveBorder));
            waveView.setWaveColor(context.getResources()
                    .getColor(R.color.waveColor));

        } else {
            waveView.setAmplitudeRatio(1);
            waveView.setBorderColor(context.getResources()
                    .getColor(R.color.waveBorder));
            waveView.setWaveColor(context.getResources()
                    .getColor(R.color.waveColor));
        }
    }

    /**
     * Only direction 0 turns counter-clockwise, from 360 to 0; any other value keeps the clockwise
     * 0 to 360 turn built first. Each turn takes 3000 ms at constant speed and repeats without
     * end.
     */
    public RotateAnimation createRotationAnimation(int direction) {
        RotateAnimation rotationAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        if (direction == 0) {
            rotationAnimation = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        rotationAnimation.setDuration(3000);
        rotationAnimation.setInterpolator(new LinearInterpolator());
        rotationAnimation.setRepeatCount(RotateAnimation.INFINITE);
        return rotationAnimation;
    }

    private void startBatteryBorderAnimation() {
        // Direction 1 gives the clockwise spin.
        RotateAnimation rotationAnimation = createRotationAnimation(1);
        batteryBorder.startAnimation(rotationAnimation);
    }
}
