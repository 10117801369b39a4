/*
 * Inflates the home tab layout, fills its ViewPager with three fixed pages whose titles come from
 * string resources, and binds the pager to the MyHomePageIndicator in the same layout.
 */
package com.torsavex.addf.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsavex.addf.R;
import com.torsavex.addf.view.MyHomePageIndicator;

/**
 * Home tab: the All, Nearby and Popular user grids in a pager under MyHomePageIndicator. Nearby
 * is page 1, the page whose first visit clears the indicator's hint dot.
 */
public class TabHomeFragment extends BaseSupportFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_tab_home, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.home_view_pager);
        // With a limit of 2, both neighbours of any page stay alive, so with three pages all
        // fragments stay created and none is rebuilt on a swipe.
        pager.setOffscreenPageLimit(2);
        // The child fragment manager ties the page fragments to this fragment's lifecycle;
        // FragmentPagerAdapter calls getItem only for a position with no saved fragment.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 or 1 falls through to Popular; getCount keeps
                // positions within 0..2.
                return position == 0 ? new HomeAllFragment()
                        : position == 1 ? new HomeNearbyFragment() : new HomePopularFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.title_all
                        : position == 1 ? R.string.title_nearby : R.string.title_popular);
            }
        });
        ((MyHomePageIndicator) view.findViewById(R.id.home_indicator)).setViewPager(pager);
        return view;
    }
}
