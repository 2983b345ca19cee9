/*
 * Hosts the saver-mode screen as tabbed pages. A SaverPagerAdapter built on the activity's
 * fragment manager and given the context backs a ViewPager, and the TabLayout is linked to that
 * pager. The adapter is set before the tabs are linked, so the tabs can be built from the
 * adapter's pages.
 */
package com.quaronix.powermanager.view.battery;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.adapter.SaverPagerAdapter;
import com.quaronix.powermanager.view.base.BaseFragment;

public class BatterySaverModeFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public int getLayoutId() {
        return R.layout.view_saver_mode;
    }

    @Override
    public void initViews() {
        viewPager = (ViewPager)rootView.findViewById(R.id.my_viewpager_saver_mode);
        setupPager(viewPager);

        tabLayout = (TabLayout)rootView.findViewById(R.id.my_tab_saver_mode);
        // Must follow setupPager, since the tab layout builds its tabs from the pager's adapter at
        // link time.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPager(ViewPager viewPager) {
        // Uses the activity's fragment manager, not this fragment's child manager, for the pages.
        SaverPagerAdapter adapter = new SaverPagerAdapter(getActivity().getSupportFragmentManager());
        // The context is handed over before the adapter is attached to the pager.
        adapter.setContext(context);
        viewPager.setAdapter(adapter);
    }
}
