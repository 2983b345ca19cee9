/*
 * Shows saved schedules as ScheduleItemView rows built from the "schedule_pref" SharedPreferences,
 * followed by an "add new" row that opens NewScheduleActivity. Every stored value except the
 * "index" entry is a JSON array parsed into a ScheduleItemData whose key is the preference key.
 * Tapping a row toggles its selection and schedules or cancels its alarms through ScheduleAlarms.
 * The row's arrow opens NewScheduleActivity with the key for editing. A long press offers
 * deletion, which removes the row, cancels its alarms and deletes the stored entry. A cancelled
 * return from the launched activity rebuilds the whole list through setupViews.
 */
package com.quaronix.powermanager.shedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.dialog.BaseDialog;
import com.quaronix.powermanager.dialog.DeleteDialog;
import com.quaronix.powermanager.view.base.BaseFragment;
import com.quaronix.powermanager.ui.widget.ScheduleItemView;
import com.quaronix.powermanager.ui.data.ScheduleItemData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleListFragment extends BaseFragment {

    private View rootView;
    private LinearLayout itemsLayout;
    LayoutInflater inflater;

    /**
     * Maps each preference key, plus the fixed key "add new", to its row. The delete handler uses
     * it to find and remove a row. It is emptied on every rebuild.
     */
    Hashtable<String, ScheduleItemView> scheduleViews = new Hashtable<>();
    /**
     * Filled in the order that getAll's map iterates, which sets the on-screen row order.
     */
    ArrayList<ScheduleItemData> scheduleItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.mode_layout, container, false);

        itemsLayout = (LinearLayout) rootView.findViewById(R.id.mode_scrollview_items);

        setupViews();

        return rootView;
    }

    private void setupViews() {

        // If a stored entry fails to parse, the loop stops before any schedule row is built, so
        // only the "add new" row appears.
        try {
            loadSchedules();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Added after all schedule rows, so it always sits at the bottom of the list.
        ScheduleItemView addNewItemView = createAddNewItem();
        addNewItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), NewScheduleActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
        scheduleViews.put("add new", addNewItemView);
        itemsLayout.addView(addNewItemView);
    }


    void loadSchedules() throws JSONException {
        // Clearing the items, the map and the layout first lets this run again on each rebuild
        // without duplicating rows.
        scheduleItems.clear();
        scheduleViews.clear();
        itemsLayout.removeAllViews();

        SharedPreferences pref = context.getSharedPreferences("schedule_pref", Context.MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        final Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
        final Iterator<? extends Map.Entry<String, ?>> iterator = entries.iterator();
        Map.Entry<String, ?> entry = null;

        while (iterator.hasNext()) {
            entry = iterator.next();

            // Every other entry must hold a String. Any other type makes the cast throw
            // ClassCastException, which the catch in setupViews does not cover.
            if (entry.getKey().equals("index")) continue;

            // [[startHour, startMinute], [stopHour, stopMinute], repeatDays, typeStart, typeStop]
            String jsonString = (String) entry.getValue();
            JSONArray array = new JSONArray(jsonString);

            ScheduleItemData item = new ScheduleItemData();
            JSONArray times = array.getJSONArray(0);
            item.startHour = times.getInt(0);
            item.startMinute = times.getInt(1);

            times = array.getJSONArray(1);
            item.stopHour = times.getInt(0);
            item.stopMinute = times.getInt(1);

            JSONArray jrepeats = array.getJSONArray(2);
            // The array length follows the stored JSON, so no fixed count of days is enforced
            // here.
            boolean[] repeats = new boolean[jrepeats.length()];
            for (int i = 0; i < jrepeats.length(); i++) {
                repeats[i] = jrepeats.getBoolean(i);
            }
            item.repeatDay = repeats;
            item.typestart = array.getString(3);
            item.typestop = array.getString(4);
            // This key also becomes the alarm request code in ScheduleAlarms, so it must be a
            // numeric string for the toggle and delete paths to work.
            item.key = entry.getKey();

            scheduleItems.add(item);
        }

        for (final ScheduleItemData item : scheduleItems) {
            final ScheduleItemView itemView = createScheduleItem(item.timeToString(), item.repeatToString(dayNames));
            scheduleViews.put(item.key, itemView);
            itemView.setTypeText(item.typestart);

            itemsLayout.addView(itemView);

            itemView.setArrowVisible(View.VISIBLE);
            itemView.setArrowOnClickListen(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), NewScheduleActivity.class);
                        intent.putExtra("key_schedule", item.key);
                        startActivityForResult(intent, 0);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flipped state is read back to pick the action. Tapping an unselected row
                    // selects it and sets both alarms, and tapping a selected row cancels them.
                    itemView.setSelectedIconChange(!itemView.isSelected());
                    if (itemView.isSelected()) {
                        ScheduleAlarms.scheduleAlarms(context, item);
                    } else {
                        ScheduleAlarms.cancelAlarms(context, item);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DeleteDialog dialog = new DeleteDialog(context);
                    dialog.setButtonCallback(new BaseDialog.ButtonCallback() {
                        @Override
                        public void onLeftClick() {
                            // remove returns null once the key is gone, so a second confirmation
                            // on the same row does nothing. The item stays in scheduleItems until
                            // the next rebuild.
                            ScheduleItemView view = scheduleViews.remove(item.key);
                            if (view != null) {
                                itemsLayout.removeView(view);
                                ScheduleAlarms.cancelAlarms(context, item);
                                SharedPreferences pref = context.getSharedPreferences("schedule_pref", Context.MODE_PRIVATE);
                                // commit writes synchronously, so the entry is gone before any
                                // later rebuild reads the preferences.
                                pref.edit().remove(item.key).commit();
                            }
                        }

                        @Override
                        public void onRightClick() {

                        }
                    });
                    dialog.show();

                    // Consumed, so releasing the press does not also toggle the row.
                    return true;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launches use request code 0, and the list is rebuilt whenever the child activity
        // finishes cancelled, including on back.
        if (requestCode == 0 && resultCode == Activity.RESULT_CANCELED) {
            // Calls loadSchedules, which clears every row, then appends a new "add new" row.
            setupViews();
        }
    }

}
