package com.quaronix.powermanager.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.ui.widget.ScheduleItemView;

/**
 * Base of the app's screens. Subclasses either give getLayoutId() and initViews(), or override
 * onCreateView and inflate their own views.
 */
public class BaseFragment extends Fragment {
    protected View rootView;
    protected Context context;
    /** Day names in the order of ScheduleItemData.repeatDay, Monday first. */
    protected String[] dayNames;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        dayNames = context.getResources().getStringArray(R.array.schedule_day_names);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    public int getLayoutId() {
        return 0;
    }

    public void initViews() {
    }

    protected ScheduleItemView createScheduleItem(String title, String summary) {
        ScheduleItemView item = new ScheduleItemView(context);
        item.setTitle(title);
        item.setSummary(summary);
        return item;
    }

    /** A custom mode's row: its key as title, with the edit arrow shown. */
    protected ScheduleItemView createCustomItem(String key) {
        ScheduleItemView item = createScheduleItem(key, context.getString(R.string.widget_custom_mode));
        item.setArrowVisible(View.VISIBLE);
        return item;
    }

    /** The "add new" row has no on/off icon and no summary. */
    protected ScheduleItemView createAddNewItem() {
        ScheduleItemView item = createScheduleItem(context.getString(R.string.widget_add_new), null);
        item.setIconVisible(View.GONE);
        return item;
    }
}
