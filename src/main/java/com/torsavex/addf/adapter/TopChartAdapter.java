/*
 * Supplies a fixed three-page pager made of two chart pages and a hall-of-fame page. Both chart
 * pages use the same fragment class and are told apart by a position argument.
 */
package com.torsavex.addf.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsavex.addf.ui.ChartFragment;
import com.torsavex.addf.ui.HallChartFragment;

public class TopChartAdapter extends FragmentPagerAdapter {

    public TopChartAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        Bundle args = new Bundle();
        // Page 2 gets an empty argument bundle, while pages 0 and 1 pass their own index as
        // position.
        if (position == 2) {
            fragment = new HallChartFragment();
        } else if (position == 1) {
            fragment = new ChartFragment();
            args.putInt("position", 1);
        } else {
            args.putInt("position", 0);
            fragment = new ChartFragment();
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
