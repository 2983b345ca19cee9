/*
 * Lets the user create a named mode or edit one, where a mode is an ordered list of setting pairs
 * shown in fixed rows. onCreate reads the "is_add" and "key" extras. initViews then binds the
 * buttons, and loadSettings fills settingPairs either from defaults or from ModeStorage and wires
 * each row. Row taps and the option dialogs change settingPairs in place. saveMode writes the list
 * to ModeStorage under the current name as a JSON array of two-element arrays.
 */
package com.quaronix.powermanager.mode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.dialog.BaseDialog;
import com.quaronix.powermanager.dialog.BaseDialog.ButtonCallback;
import com.quaronix.powermanager.dialog.NotifyDialog;
import com.quaronix.powermanager.prefs.ModeStorage;
import com.quaronix.powermanager.util.SystemInfo;
import com.quaronix.powermanager.ui.MainTitle;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewModeActivity extends Activity {

	EditText nameEdit;
	Button saveButton;
	Button cancelButton;
	
	/**
	 * The extra defaults to true, so an intent without "is_add" opens in add mode.
	 */
	boolean isAddMode = false;
	
	/**
	 * Stays null in add mode, and loadSettings uses that null to pick the defaults branch.
	 */
	String editedKey = null;
	
	/**
	 * Each pair is (label string resource id, value), and entry i is shown in row
	 * settingLayoutIds[i]. So index 0 is brightness, 1 is screen timeout and the rest are on/off
	 * toggles.
	 */
	ArrayList<Pair<Integer,Integer>> settingPairs= new ArrayList<Pair<Integer,Integer>>();
	
	/**
	 * Row containers in the same order as settingPairs; the list must not have more entries than
	 * this array has rows.
	 */
	private int[] settingLayoutIds = {
		R.id.brightness_layout,
		R.id.screentimeout_layout,
		R.id.vibrate_layout,
		R.id.wlan_layout,
		R.id.bluetooth_layout,
		R.id.mobile_layout,
		R.id.airplane_layout,
		R.id.gps_layout,
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_mode_activity);
		Intent intent = this.getIntent();
		isAddMode = intent.getBooleanExtra("is_add", true);
		if(!isAddMode) {
			editedKey = intent.getStringExtra("key");
		}
		// initViews must run first because loadSettings writes into nameEdit and the title view.
		initViews();
		loadSettings();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	void initViews() {
		nameEdit = (EditText) findViewById(R.id.nameedit);
		saveButton =(Button) findViewById(R.id.save);
		cancelButton = (Button) findViewById(R.id.cancel);
		
		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A JSONException is only printed; the activity stays open and nothing further
				// happens.
				try {
					saveMode();
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
			}
			
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * In add mode, a name matching an existing key or a reserved name shows a dialog and returns
	 * before anything is written; so does a rename to an existing key.
	 */
	private void saveMode() throws JSONException {
		if(isAddMode) {
			Map<String, ?> allModes = ModeStorage.getAllModes();
			String modeName = nameEdit.getText().toString();
			// Exact, case-sensitive comparison of the typed name against every stored key.
			for(Map.Entry<String, ?> modeEntry : allModes.entrySet()){
				if(modeEntry.getKey().equals(modeName)){
					BaseDialog dialog = new BaseDialog(NewModeActivity.this);
					dialog.setMessageText(getResources().getString(R.string.dialog_message_mode_exits));
					dialog.show();
					return;
					
					
				}
			}
			// These names are refused even when no stored mode uses them.
			if(modeName.equals("Addnew") || modeName.equals("General")||modeName.equals("Long")|| modeName.equals("Sleep")||modeName.equals("Mycustom")){
				BaseDialog dialog = new BaseDialog(NewModeActivity.this);
				dialog.setMessageText(getResources().getString(R.string.dialog_message_mode_Invalid));
				dialog.show();
				return;
			}
		}else{
			// On rename the old key is removed first so the mode is not kept under both names; an
			// unchanged name is simply overwritten by saveMode. A name that another mode holds is
			// refused, as in add mode, so that mode is not overwritten.
			if(!editedKey.equals(nameEdit.getText().toString())) {
				if(ModeStorage.getAllModes().containsKey(nameEdit.getText().toString())) {
					BaseDialog dialog = new BaseDialog(NewModeActivity.this);
					dialog.setMessageText(getResources().getString(R.string.dialog_message_mode_exits));
					dialog.show();
					return;
				}
				ModeStorage.removeMode(editedKey);
			}
		}
		
		// With the add-mode defaults this yields [[id,60],[id,15000],[id,-9],...] with eight pairs
		// in row order.
		JSONArray settings = new JSONArray();
		for(int i = 0; i < settingPairs.size(); i++) {
			JSONArray pair = new JSONArray();
			pair.put(settingPairs.get(i).first);
			pair.put(settingPairs.get(i).second);
			settings.put(pair);
		}
		ModeStorage.saveMode(nameEdit.getText().toString(), settings.toString());
		// The result is set before finish so the caller receives it when this activity closes.
		setResult(RESULT_CANCELED,new Intent(NewModeActivity.this,ModeFragment.class));
		finish();
	}
	
	private void loadSettings() {
		if(editedKey ==null) {
			((MainTitle) findViewById(R.id.mode_title)).setTitleTextMid(R.string.mode_newmode_add_new);
			nameEdit.setText(getResources().getString(R.string.mode_newmode_name));
			settingPairs.clear();
			// Add-mode defaults: brightness 60, timeout 15000, and every toggle -9, which leaves
			// its checkbox unchecked.
			settingPairs.add (new Pair<Integer, Integer>(R.string.mode_newmode_screen_setting, 60));
			settingPairs.add (new Pair<Integer, Integer>(R.string.mode_newmode_screen_timeout_setting, 15000));
			settingPairs.add (new Pair<Integer, Integer>(R.string.mode_newmode_volume_switch, -9));
			settingPairs.add (new Pair<Integer, Integer>(R.string.mode_newmode_wifinet_switch, -9));
			settingPairs.add (new Pair<Integer, Integer>(R.string.mode_newmode_bluetooth_switch, -9));
			settingPairs.add (new Pair<Integer, Integer>(R.string.mode_newmode_mobiledata_switch, -9));
			settingPairs.add (new Pair<Integer, Integer>(R.string.mode_newmode_ariplane_switch, -9));
			settingPairs.add (new Pair<Integer, Integer>(R.string.mode_newmode_gps_switch, -9));
		} else {
			((MainTitle) findViewById(R.id.mode_title)).setTitleTextMid(R.string.mode_newmode_edit_new);
			nameEdit.setText(editedKey);
			
	        try {
	        	settingPairs.clear();
	        	// The stored string must be a JSON array of pairs whose elements parse as
	        	// integers, because each element is cast to Integer below.
	        	String settings = ModeStorage.getMode(editedKey);
				JSONArray array = new JSONArray(settings);
				for(int i = 0; i < array.length(); i++) {
					JSONArray pair = array.getJSONArray(i);
					settingPairs.add(new Pair<Integer, Integer>((Integer)pair.get(0), (Integer)pair.get(1)));
				}
			} catch (JSONException e) {
				// If parsing fails midway, settingPairs keeps the pairs read so far, and only
				// those rows get bound below.
				e.printStackTrace();
				NotifyDialog dialog = new NotifyDialog(getApplication());
				dialog.setTitle(R.string.error_title);
				dialog.setMessage(R.string.error_json_excepton);
				dialog.show();
			}
		}
		if(settingPairs.size() != 0) {
			for (int i = 0; i < settingPairs.size(); i++) {
				// Row i is found by position, which is why the pair order must match
				// settingLayoutIds.
				View view = findViewById(settingLayoutIds[i]);
				if(i == 0) { //screen brightness
					((TextView) view.findViewById(R.id.label)).setText(settingPairs.get(i).first);
					((TextView) view.findViewById(R.id.settingvalue)).setText(SystemInfo.getModeStringId(settingPairs.get(i).second));
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showSettingDialog(0, null);
						}
					});
					
				} else if (i == 1) { //screen timeout
					((TextView) view.findViewById(R.id.label)).setText(settingPairs.get(i).first);
					((TextView) view.findViewById(R.id.settingvalue)).setText(SystemInfo.getModeStringId(settingPairs.get(i).second));
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showSettingDialog(1, null);
						}
					});
				} else {
					((TextView) view.findViewById(R.id.label)).setText(settingPairs.get(i).first);
					// -10 checks the box and -9 clears it; any other value leaves the checkbox as
					// the layout inflated it.
					if(settingPairs.get(i).second == -10) {
						((CheckBox) view.findViewById(R.id.switchicon)).setChecked(true);
					}else if(settingPairs.get(i).second == -9) {
						((CheckBox) view.findViewById(R.id.switchicon)).setChecked(false);
					}
					
					// A final copy of i so the listener updates this row's pair.
					final int index = i;
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CheckBox checkBox =  (CheckBox) v.findViewById(R.id.switchicon);
							// A tap anywhere on the row flips the checkbox, and the new state
							// decides the stored value: -10 when checked, -9 when not.
							checkBox.setChecked(!checkBox.isChecked());
							Pair<Integer, Integer> settingPair = settingPairs.get(index);
							if(checkBox.isChecked()) {
								settingPairs.set(index, new Pair<Integer, Integer>(settingPair.first, -10));
							} else {
								settingPairs.set(index, new Pair<Integer, Integer>(settingPair.first, -9));
							}
							
						}
					});
				}
			}
		}
	} 
	
	/**
	 * Type 0 edits brightness and type 1 edits screen timeout; any other type shows the dialog
	 * with no body or callback set.
	 */
	protected void showSettingDialog(int type, Object editedObject) {
		BaseDialog dialog = new BaseDialog(NewModeActivity.this);
		switch (type) {
		case 0: {
			// For example, tapping the second option (index 1) and pressing the left button stores
			// 180 in settingPairs[0] and shows its text in the brightness row.
			final ArrayList<Integer> options = new ArrayList<Integer>();
			options.add(60);
			options.add(180);
			options.add(255);
			final LinearLayout optionLayout = buildOptionList(options, settingPairs.get(0).second);
			dialog.setTitle(getResources().getString(R.string.mode_newmode_screen_setting));
			dialog.setButtonCallback(new ButtonCallback() {
				
				@Override
				public void onRightClick() {
					
				}
				
				@Override
				public void onLeftClick() {
					// Looks for the row that buildOptionList's click handler marked selected. If
					// the user never tapped a row, none is selected and nothing changes, even
					// though one row shows the on icon.
					int childCount = optionLayout.getChildCount();
					for (int i = 0;i < childCount ;i++){
						if(optionLayout.getChildAt(i).isSelected()) {
							TextView settingValue = (TextView) findViewById(settingLayoutIds[0]).findViewById(R.id.settingvalue);
							settingValue.setText(SystemInfo.getModeStringId(options.get(i)));
							// The row text and settingPairs are updated together so the screen
							// matches what saveMode will write.
							settingPairs.set(0, new Pair<Integer, Integer>(R.string.mode_newmode_screen_setting, options.get(i)));
							break;
						}
					}
				}
			});
			dialog.setBodyView(optionLayout);
			break;
		}
		case 1: {
			final ArrayList<Integer> options = new ArrayList<Integer>();
			options.add(15000);
			options.add(30000);
			options.add(60000);
			options.add(120000);
			options.add(600000);
			options.add(1800000);
			// The currently stored timeout decides which option starts with the on icon.
			final LinearLayout optionLayout = buildOptionList(options, settingPairs.get(1).second);
			dialog.setTitle(getResources().getString(R.string.mode_newmode_screen_timeout_setting));
			dialog.setButtonCallback(new ButtonCallback() {
				
				@Override
				public void onRightClick() {
					
				}
				
				@Override
				public void onLeftClick() {
					int childCount = optionLayout.getChildCount();
					for (int i = 0;i < childCount ;i++){
						if(optionLayout.getChildAt(i).isSelected()) {
							TextView settingValue = (TextView) findViewById(settingLayoutIds[1]).findViewById(R.id.settingvalue);
							settingValue.setText(SystemInfo.getModeStringId(options.get(i)));
							// Keeps the timeout label id so the pair's label stays unchanged.
							settingPairs.set(1, new Pair<Integer, Integer>(R.string.mode_newmode_screen_timeout_setting, options.get(i)));
							break;
						}
					}
				}
			});
			dialog.setBodyView(optionLayout);
			break;	
		}
		}
		dialog.show();
	}
	
	/**
	 * Builds one inflated row per option in a vertical layout. The row whose value equals
	 * curOption gets the on icon, but none is marked selected until the user taps one.
	 */
	LinearLayout buildOptionList(ArrayList<Integer> options, int curOption) {
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < options.size(); i++) {
			final View view =getLayoutInflater().inflate(R.layout.mode_setting_list_item, null);
			((TextView) view.findViewById(R.id.summary)).setText(SystemInfo.getModeStringId(options.get(i)));
			ImageView checkIcon = (ImageView) view.findViewById(R.id.check);
			// The Integer is unboxed against the int curOption, so this compares values.
			if(options.get(i)==curOption){
				checkIcon.setImageResource(R.drawable.mode_on);
			} else {
				checkIcon.setImageResource(R.drawable.mode_off);
			}
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Single choice: every row is reset to the off icon and unselected before the
					// tapped row is marked, so at most one row is selected at a time.
					int childCount = layout.getChildCount();
					for (int i = 0;i < childCount ;i++){
						View childAt = layout.getChildAt(i);
						((ImageView) childAt.findViewById(R.id.check)).setImageResource(R.drawable.mode_off);
					    childAt.setSelected(false);
					}
					((ImageView) v.findViewById(R.id.check)).setImageResource(R.drawable.mode_on);
					v.setSelected(true);
				}
			});
			layout.addView(view);
		}
		
		return layout;
	}

}
