/*
 * Shows the battery modes as a list of ScheduleItemView rows: three built-in modes whose settings
 * live in in-memory lists, one row per custom mode stored as JSON in ModeStorage, and a last row
 * that opens NewModeActivity to add a mode. modeViews maps each key to its row and customModeKeys
 * holds the custom keys, so the two are cleared and refilled together. A tap opens a dialog
 * listing a mode's settings, and a long press on a custom row offers to delete it. Confirming that
 * dialog, or receiving a notify_user_change_mode broadcast, runs applyMode, which pushes each
 * setting to its toggle controller. onCreate fills the built-in lists and registers the receiver
 * before onCreateView builds the rows, and onDestroy unregisters it.
 */
package com.quaronix.powermanager.mode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.BatterySaverApplication;
import com.quaronix.powermanager.dialog.BaseDialog;
import com.quaronix.powermanager.dialog.NotifyDialog;
import com.quaronix.powermanager.toggle.AirplaneModeController;
import com.quaronix.powermanager.toggle.BluetoothController;
import com.quaronix.powermanager.toggle.GpsController;
import com.quaronix.powermanager.toggle.MobileDataController;
import com.quaronix.powermanager.toggle.ScreenController;
import com.quaronix.powermanager.toggle.ScreenTimeoutController;
import com.quaronix.powermanager.toggle.VolumeController;
import com.quaronix.powermanager.toggle.WifiController;
import com.quaronix.powermanager.util.SystemInfo;
import com.quaronix.powermanager.prefs.ModeStorage;
import com.quaronix.powermanager.view.base.BaseFragment;
import com.quaronix.powermanager.ui.widget.ScheduleItemView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ModeFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * Keys are "Long", "General", "Sleep", "Addnew" and each custom mode's storage key; click
	 * handling finds a row by comparing view identity against these entries.
	 */
	Hashtable<String, ScheduleItemView> modeViews = new Hashtable<String, ScheduleItemView>();
	private View rootView;
	private LinearLayout itemContainer;
	LayoutInflater inflater;
	/**
	 * Each pair is a label string resource and a stored value, in a fixed order: brightness,
	 * screen timeout, volume, Wi-Fi, Bluetooth, mobile data, airplane, GPS; applyMode reads them
	 * by that position.
	 */
	ArrayList<Pair<Integer,Integer>> longModeDetails = new ArrayList<Pair<Integer,Integer>>();
	ArrayList<Pair<Integer,Integer>> generalModeDetails = new ArrayList<Pair<Integer,Integer>>();
	ArrayList<Pair<Integer,Integer>> sleepModeDetails = new ArrayList<Pair<Integer,Integer>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The field keeps this inflater for later detail dialogs, while the next line inflates the
		// root with the parameter.
		this.inflater = onGetLayoutInflater(savedInstanceState);
		rootView = inflater.inflate(R.layout.mode_layout, container, false);
		itemContainer = (LinearLayout)rootView.findViewById(R.id.mode_scrollview_items);

		initModeViews();
		setItemClickListeners();

		return rootView;
	}

	private void initModeViews() {

		ScheduleItemView longMode = createScheduleItem(BatterySaverApplication.getInstance().getResources().getString(R.string.mode_label_longest_standby), 
				BatterySaverApplication.getInstance().getResources().getString(R.string.mode_longest_detail));
		ScheduleItemView generalMode = createScheduleItem(BatterySaverApplication.getInstance().getResources().getString(R.string.mode_label_general_standby),
				BatterySaverApplication.getInstance().getResources().getString(R.string.mode_general_detail));
		ScheduleItemView sleepMode = createScheduleItem(BatterySaverApplication.getInstance().getResources().getString(R.string.mode_label_sleep_standby), 
				BatterySaverApplication.getInstance().getResources().getString(R.string.mode_sleep_detail));
		
		modeViews.put("Long", longMode);
		modeViews.put("General", generalMode);
		modeViews.put("Sleep", sleepMode);
		itemContainer.addView(longMode);
		itemContainer.addView(generalMode);
		itemContainer.addView(sleepMode);
		
		// Every stored custom mode gets a row after the built-in ones, so the order in the
		// container is built-ins, customs, then the add row.
		final Map<String, ?> map = ModeStorage.getAllModes();
		for(final String key:map.keySet()){
			final ScheduleItemView customMode = createCustomItem(key);
			modeViews.put(key, customMode);
			customModeKeys.add(key);
			itemContainer.addView(customMode);
			customMode.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					// 0: ask to delete this custom mode
					onModeAction(0,key);
					return true;
				}
			});
			
			// The arrow opens the editor for this existing mode under request code 0, so
			// onActivityResult can rebuild the list when it returns.
			customMode.setArrowOnClickListen(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), NewModeActivity.class);
					intent.putExtra("is_add", false);
					intent.putExtra("key", key);
					ModeFragment.this.startActivityForResult(intent, 0);
				}
			});
		}
		
		// Added last so it stays at the bottom; it also receives this fragment as click listener,
		// and onClick checks it before any mode row.
		ScheduleItemView addnew = createAddNewItem();
		modeViews.put("Addnew", addnew);
		itemContainer.addView(addnew);
	}

	/**
	 * Must run after initModeViews, because only rows already in modeViews get the listener; that
	 * includes the add row.
	 */
	void setItemClickListeners() {
		Enumeration<ScheduleItemView> values=modeViews.elements();
		while(values.hasMoreElements())
			values.nextElement().setOnClickListener(this);
	}

	/**
	 * Builds one row per setting: the label comes from the pair's resource id, and the value
	 * column shows what SystemInfo.getModeStringId gives for the stored number, such as -10 or
	 * 60000.
	 */
	LinearLayout createDetailView(ArrayList<Pair<Integer,Integer>> details) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < details.size(); i++) {
			View item = inflater.inflate(R.layout.mode_detail_items, null);
			((TextView) item.findViewById(R.id.summary)).setText(details.get(i).first);
			((TextView) item.findViewById(R.id.value)).setText(SystemInfo.getModeStringId(details.get(i).second));
			container.addView(item);
		}
		return container;
	}

	/**
	 * Only actions 0 (delete) and 3 (show settings) fill the dialog; show() runs after the switch
	 * for every action.
	 */
	void onModeAction(int action,final String key) {
		 BaseDialog dialog = new BaseDialog(context);
		 ScheduleItemView mode;
		switch (action) {
		case 0: // delete a custom mode
			BatterySaverApplication app=BatterySaverApplication.getInstance();
			Resources res=app.getResources();
			dialog.setTitle(res.getString(R.string.dialog_delete_item_title));
			dialog.setLeftButtonText(res.getString(R.string.dialog_delete));
			dialog.setMessageText(res.getString(R.string.dialog_delete_item_message));
			dialog.setButtonCallback(new BaseDialog.ButtonCallback() {
				@Override
				public void onRightClick() {}
				
				@Override
				public void onLeftClick() {
					// remove returns null if the key is already gone, so a repeated confirm
					// removes nothing from the view or storage.
					ScheduleItemView item=modeViews.remove(key);
					if(item!=null){
						itemContainer.removeView(item);
						customModeKeys.remove(key);
						deleteCustomMode(key);
					}
						
				}
			});
			break;
		case 3: // show the settings of a mode
			app=BatterySaverApplication.getInstance();
			res=app.getResources();
			try {
				// Built before any dialog text is set, so a malformed stored mode jumps to the
				// catch without a half-filled dialog body.
				LinearLayout detailView=createDetailView(getModeDetails(key));
				dialog.setTitle(key);
				dialog.setLeftButtonText(res.getString(R.string.dialog_change));
				dialog.setButtonCallback(new BaseDialog.ButtonCallback() {
					@Override
					public void onRightClick() {}
					
					@Override
					public void onLeftClick() {
						applyMode(key);
					}
				});
				dialog.setBodyView(detailView);
				mode = modeViews.get(key);
				// When the row is already selected, the buttons are hidden so the active mode
				// can't be applied again from here.
				if(mode.isSelected())
					dialog.setButtonPanelVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
				NotifyDialog nd=new NotifyDialog(getActivity());
				nd.setTitle(R.string.error_title);
				nd.setMessage(R.string.error_json_excepton);
				nd.show();
			}
			break;
		}
		dialog.show();
	}
	
	void deleteCustomMode(String key){
		ModeStorage.removeMode(key);
	}
	
	/**
	 * Marks the chosen row and applies its settings, touching a controller only when its current
	 * state differs from the mode. Example for "Sleep": brightness 60 and timeout 15000 are set if
	 * different, volume's -9 makes enable false, airplane's -10 makes it true.
	 */
	void applyMode(String key) {
		// The "Mycustom" key is ignored: no icon changes and no settings are applied.
		if (key.equals("Mycustom"))
			return;

		// Clears the marker on every row, the add row included, so at most one row shows as
		// selected.
		for (Map.Entry<String, ScheduleItemView> entry : modeViews.entrySet())
			entry.getValue().setSelectedIconChange(false);
		
		// A key with no row makes get return null; the exception is caught and printed, so the
		// settings below are still applied.
		try {
			modeViews.get(key).setSelectedIconChange(true);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The list must hold at least eight entries in the order of resetDefaultModes, because
			// each setting below is read by index.
			ArrayList<Pair<Integer, Integer>> settings = getModeDetails(key);

			AirplaneModeController airplaneModeController = AirplaneModeController.getInstance(context);
			VolumeController volumeController = VolumeController.getInstance(context);
			MobileDataController mobileDataController = MobileDataController.getInstance(context);
			ScreenController screenController = ScreenController.getInstance(context);
			ScreenTimeoutController screenTimeoutController = ScreenTimeoutController.getInstance(context);
			BluetoothController bluetoothController = BluetoothController.getInstance(context);
			WifiController wifiController = WifiController.getInstance(context);
			GpsController gpsController = GpsController.getInstance(context);
			
			if (settings.get(0).second!=screenController.getBrightness()) {
				screenController.setBrightness(getActivity().getWindow(),
						settings.get(0).second, true);
			}
			if (settings.get(1).second!=screenTimeoutController.getTimeout())
				screenTimeoutController.setTimeout(settings.get(1).second, true);
			// -10 means "switch on", -9 means "switch off"
			boolean enable = settings.get(2).second == -10;
			if (enable != volumeController.isEnabled())
				volumeController.setEnabled(enable, true);
			enable = settings.get(3).second == -10;
			if (enable != wifiController.isEnabled()) {
				wifiController.setEnabled(enable, true);
			}
			enable = settings.get(6).second == -10;
			// Airplane mode and mobile data are only switched below API 17 (JELLY_BEAN_MR1); on
			// newer releases those entries are read but not applied.
			if (enable != airplaneModeController.isEnabled()&&Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1)
				airplaneModeController.setEnabled(enable, true);
			enable = settings.get(5).second == -10;
			if (enable != mobileDataController.isEnabled()&& Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1)
				mobileDataController.setEnabled(enable, true);
			enable = settings.get(4).second == -10;
			if (enable != bluetoothController.isEnabled())
				bluetoothController.setEnabled(enable, true);
			enable = settings.get(7).second == -10;
			if (enable != gpsController.isEnabled())
				gpsController.setEnabled(enable, true);
		} catch (JSONException e) {

			e.printStackTrace();
			Toast.makeText(context, BatterySaverApplication.getInstance().getResources().getString(R.string.error_json_excepton),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Lets other components apply a mode by key through the "modeChange" extra; a broadcast
	 * without it does nothing.
	 */
	BroadcastReceiver modeChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String key=intent.getStringExtra("modeChange");
			if(key!=null)
				applyMode(key);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("notify_user_change_mode");
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			getActivity().registerReceiver(modeChangeReceiver , filter, Context.RECEIVER_NOT_EXPORTED);
		else
			getActivity().registerReceiver(modeChangeReceiver , filter);
		// Fills the built-in lists once per fragment creation; each list is cleared first, so a
		// second call does not duplicate entries.
		resetDefaultModes();
	}
	
	/**
	 * Declared here but set up before onCreateView runs, as a field initializer; initModeViews
	 * fills it in stored order.
	 */
	ArrayList<String> customModeKeys = new ArrayList<String>();
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is rebuilt only when the editor, started under code 0, returns RESULT_CANCELED;
		// the views and both collections are cleared first so no key or row is duplicated.
		if (requestCode == 0 && resultCode == Activity.RESULT_CANCELED) {
			itemContainer.removeAllViews();
			customModeKeys.clear();
			modeViews.clear();
			initModeViews();
			setItemClickListeners();
		}
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate on the same activity.
		getActivity().unregisterReceiver(modeChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v==modeViews.get("Addnew")) {
			Intent intent = new Intent(getActivity(), NewModeActivity.class);
			intent.putExtra("is_add", true);
			startActivityForResult(intent, 0);
		} else{
			onModeItemClick(v);
		}
	}
	
	/**
	 * Built-in keys return the shared field lists themselves, not copies. Any other key is parsed
	 * from ModeStorage as an array of two-element arrays. For example, an inner array whose second
	 * element is -10 becomes a Pair whose second value is -10.
	 */
	ArrayList<Pair<Integer,Integer>> getModeDetails(String key) throws JSONException{
		ArrayList<Pair<Integer,Integer>> details=null;
		if(key.equals("Long")){
			details=longModeDetails;
		}else if(key.equals("General")){
			details=generalModeDetails;
		}else if(key.equals("Sleep")){
			details=sleepModeDetails;
		}else{
			String json=ModeStorage.getMode(key);
			JSONArray mode = new JSONArray(json);
			details=new ArrayList<Pair<Integer,Integer>>();
			for (int j = 0; j < mode.length(); j++) {
				JSONArray settingArray = mode.getJSONArray(j);
				// The casts expect both elements as JSON integers.
				details.add(new Pair<Integer, Integer>((Integer) settingArray.get(0), (Integer) settingArray.get(1)));
			}
		}
		return details;
	}
	
	/**
	 * Tries the built-in rows first, then scans custom keys in order and stops at the first row
	 * that matches; a view with no match opens nothing.
	 */
	private void onModeItemClick(View view) {
		// 3: show the settings of the clicked mode
		if(view==modeViews.get("Long")){
			onModeAction(3,"Long");
		}else if(view==modeViews.get("General")){
			onModeAction(3,"General");
		}else if(view==modeViews.get("Sleep")){
			onModeAction(3,"Sleep");
		}else{
			for(int i=0;i<customModeKeys.size();i++){
				if(view==modeViews.get(customModeKeys.get(i))){
					onModeAction(3,customModeKeys.get(i));
					return;
				}
			}
		}

	}

	/**
	 * Values: brightness level, timeout in milliseconds (60000 is one minute), then switches where
	 * -10 means on and -9 means off, in the order applyMode reads them.
	 */
	void resetDefaultModes() {
		longModeDetails.clear();
		longModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_screen_setting, 180));
		longModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_screen_timeout_setting, 60000));
		longModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_volume_switch, -10));
		longModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_wifinet_switch, -10));
		longModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_bluetooth_switch, -9));
		longModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_mobiledata_switch, -9));
		longModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_ariplane_switch, -9));
		longModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_gps_switch, -9));

		generalModeDetails.clear();
		generalModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_screen_setting, 180));
		generalModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_screen_timeout_setting, 30000));
		generalModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_volume_switch, -10));
		generalModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_wifinet_switch, -9));
		generalModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_bluetooth_switch, -9));
		generalModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_mobiledata_switch, -10));
		generalModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_ariplane_switch, -9));
		generalModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_gps_switch, -9));

		sleepModeDetails.clear();
		sleepModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_screen_setting, 60));
		sleepModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_screen_timeout_setting, 15000));
		sleepModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_volume_switch, -9));
		sleepModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_wifinet_switch, -9));
		sleepModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_bluetooth_switch, -9));
		sleepModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_mobiledata_switch, -9));
		sleepModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_ariplane_switch, -10));
		sleepModeDetails.add(new Pair<Integer, Integer>(R.string.mode_newmode_gps_switch, -9));
	}
}
