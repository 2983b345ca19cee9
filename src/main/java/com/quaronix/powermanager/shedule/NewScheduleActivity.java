package com.quaronix.powermanager.shedule;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.prefs.ModeStorage;
import com.quaronix.powermanager.ui.MainTitle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Creates or edits one schedule, stored in "schedule_pref" under its key as
 * [[startHour, startMinute], [stopHour, stopMinute], [seven repeat days], startMode, stopMode],
 * the shape ScheduleListFragment.loadSchedules reads back.
 */
public class NewScheduleActivity extends Activity {

	TextView startTimeText;
	TextView stopTimeText;
	Spinner startModeSpinner;
	Spinner stopModeSpinner;
	Button saveButton;
	Button cancelButton;

	/**
	 * Null when adding; saveSchedule then takes the next number from "index" as the key.
	 */
	String editedKey = null;

	int startHour = 22;
	int startMinute = 0;
	int stopHour = 7;
	int stopMinute = 0;

	// The mode keys in spinner order: the built-in ones, then the custom modes.
	ArrayList<String> modeKeys = new ArrayList<String>();

	private CheckBox[] repeatBoxes = new CheckBox[7];

	private int[] repeatBoxIds = {
		R.id.schedule_repeat_0,
		R.id.schedule_repeat_1,
		R.id.schedule_repeat_2,
		R.id.schedule_repeat_3,
		R.id.schedule_repeat_4,
		R.id.schedule_repeat_5,
		R.id.schedule_repeat_6,
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_schedule);
		Intent intent = this.getIntent();
		// The edit arrow passes the schedule's key; the "add new" row passes nothing.
		editedKey = intent.getStringExtra("key_schedule");
		initViews();
		loadSchedule();
	}

	void initViews() {
		startTimeText = (TextView) findViewById(R.id.schedule_start_time_value);
		stopTimeText = (TextView) findViewById(R.id.schedule_stop_time_value);
		startModeSpinner = (Spinner) findViewById(R.id.schedule_start_mode);
		stopModeSpinner = (Spinner) findViewById(R.id.schedule_stop_mode);
		saveButton = (Button) findViewById(R.id.schedule_save);
		cancelButton = (Button) findViewById(R.id.schedule_cancel);

		String[] dayNames = getResources().getStringArray(R.array.schedule_day_names);
		for (int i = 0; i < repeatBoxes.length; i++) {
			repeatBoxes[i] = (CheckBox) findViewById(repeatBoxIds[i]);
			repeatBoxes[i].setText(dayNames[i]);
		}

		// Built-in modes show their names; custom modes are shown by their key, which is the name
		// the user gave them.
		ArrayList<String> modeLabels = new ArrayList<String>();
		modeKeys.clear();
		modeKeys.add("Long");
		modeLabels.add(getResources().getString(R.string.mode_label_longest_standby));
		modeKeys.add("General");
		modeLabels.add(getResources().getString(R.string.mode_label_general_standby));
		modeKeys.add("Sleep");
		modeLabels.add(getResources().getString(R.string.mode_label_sleep_standby));
		for (String key : ModeStorage.getAllModes().keySet()) {
			modeKeys.add(key);
			modeLabels.add(key);
		}
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeLabels);
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		startModeSpinner.setAdapter(modeAdapter);
		stopModeSpinner.setAdapter(modeAdapter);

		findViewById(R.id.schedule_start_time_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new TimePickerDialog(NewScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						startHour = hourOfDay;
						startMinute = minute;
						startTimeText.setText(formatTime(startHour, startMinute));
					}
				}, startHour, startMinute, DateFormat.is24HourFormat(NewScheduleActivity.this)).show();
			}
		});
		findViewById(R.id.schedule_stop_time_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new TimePickerDialog(NewScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						stopHour = hourOfDay;
						stopMinute = minute;
						stopTimeText.setText(formatTime(stopHour, stopMinute));
					}
				}, stopHour, stopMinute, DateFormat.is24HourFormat(NewScheduleActivity.this)).show();
			}
		});

		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				saveSchedule();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A new schedule starts at 22:00, stops at 07:00, repeats every day and switches to Sleep and
	 * back to General. An edited one shows what is stored under its key.
	 */
	private void loadSchedule() {
		String startMode = "Sleep";
		String stopMode = "General";
		boolean[] repeats = {true, true, true, true, true, true, true};
		if (editedKey == null) {
			((MainTitle) findViewById(R.id.schedule_title)).setTitleTextMid(R.string.schedule_title_add);
		} else {
			((MainTitle) findViewById(R.id.schedule_title)).setTitleTextMid(R.string.schedule_title_edit);
			SharedPreferences pref = getSharedPreferences("schedule_pref", Context.MODE_PRIVATE);
			try {
				JSONArray array = new JSONArray(pref.getString(editedKey, ""));
				JSONArray times = array.getJSONArray(0);
				startHour = times.getInt(0);
				startMinute = times.getInt(1);
				times = array.getJSONArray(1);
				stopHour = times.getInt(0);
				stopMinute = times.getInt(1);
				JSONArray jrepeats = array.getJSONArray(2);
				for (int i = 0; i < repeats.length; i++) {
					repeats[i] = i < jrepeats.length() && jrepeats.getBoolean(i);
				}
				startMode = array.getString(3);
				stopMode = array.getString(4);
			} catch (JSONException e) {
				// The fields read before the error keep their values, the rest their defaults.
				e.printStackTrace();
			}
		}
		startTimeText.setText(formatTime(startHour, startMinute));
		stopTimeText.setText(formatTime(stopHour, stopMinute));
		for (int i = 0; i < repeatBoxes.length; i++) {
			repeatBoxes[i].setChecked(repeats[i]);
		}
		// A mode that no longer exists leaves the spinner on the first entry.
		if (modeKeys.indexOf(startMode) != -1) {
			startModeSpinner.setSelection(modeKeys.indexOf(startMode));
		}
		if (modeKeys.indexOf(stopMode) != -1) {
			stopModeSpinner.setSelection(modeKeys.indexOf(stopMode));
		}
	}

	/**
	 * Stores the schedule and returns RESULT_CANCELED, on which ScheduleListFragment reloads its
	 * list. Keys are numbers, since ScheduleAlarms uses them as request codes.
	 */
	private void saveSchedule() {
		SharedPreferences pref = getSharedPreferences("schedule_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		String key = editedKey;
		if (key == null) {
			int index = pref.getInt("index", 0) + 1;
			editor.putInt("index", index);
			key = String.valueOf(index);
		}

		JSONArray start = new JSONArray();
		start.put(startHour);
		start.put(startMinute);
		JSONArray stop = new JSONArray();
		stop.put(stopHour);
		stop.put(stopMinute);
		JSONArray repeats = new JSONArray();
		for (int i = 0; i < repeatBoxes.length; i++) {
			repeats.put(repeatBoxes[i].isChecked());
		}
		JSONArray schedule = new JSONArray();
		schedule.put(start);
		schedule.put(stop);
		schedule.put(repeats);
		schedule.put(modeKeys.get(startModeSpinner.getSelectedItemPosition()));
		schedule.put(modeKeys.get(stopModeSpinner.getSelectedItemPosition()));

		editor.putString(key, schedule.toString());
		editor.commit();
		setResult(RESULT_CANCELED);
		finish();
	}

	String formatTime(int hour, int minute) {
		return String.format("%02d:%02d", hour, minute);
	}
}
