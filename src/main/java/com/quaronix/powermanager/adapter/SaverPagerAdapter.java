/*
 * Supplies the two ViewPager tabs, the mode list at position 0 and the schedule list at position
 * 1, with titles from string resources. setContext must be called before any title is requested.
 */
package com.quaronix.powermanager.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.mode.ModeFragment;
import com.quaronix.powermanager.shedule.ScheduleListFragment;
import com.quaronix.powermanager.view.base.BaseFragment;

public class SaverPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Used only by getPageTitle and null until setContext is called.
	 */
	private Context context;

	public SaverPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * With getCount at 2, only positions 0 and 1 are requested. FragmentPagerAdapter calls this
	 * only when the manager has no fragment for that position yet.
	 */
	@Override
    public Fragment getItem(int i) {
        BaseFragment f = null;
        if (i == 0) {
            f = new ModeFragment();
        } else if (i == 1) {
            f = new ScheduleListFragment();
        }
        return f;
    }

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title = null;
        if (position == 0) {
			title = context.getString(R.string.tab_saver_mode);
        } else if (position == 1) {
			title = context.getString(R.string.tab_saver_smart);
		}
		return title;
	}
}
