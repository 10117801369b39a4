/*
 * Feeds an effectively endless pager a repeating cycle of seven pages: a main VIP page followed by
 * six logo pages. Each logo page is built from one of the six page models set up in the
 * constructor. Each model carries a title, a description and a drawable resource, and it reaches
 * its fragment as a parcelable argument.
 */
package com.torsavex.addf.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsavex.addf.R;
import com.torsavex.addf.model.VipPageModel;
import com.torsavex.addf.ui.BaseSupportFragment;
import com.torsavex.addf.ui.iap.VipLogoFragment;
import com.torsavex.addf.ui.iap.VipMainFragment;

import java.util.ArrayList;
import java.util.List;

public class VipAdapter extends FragmentPagerAdapter {

    List<VipPageModel> pageModels = new ArrayList<>();

    public VipAdapter(FragmentManager fm) {
        super(fm);
        pageModels.add(new VipPageModel(R.string.vip_title_become_verified_white,
                R.string.vip_desc_become_verified_white, R.drawable.logo_vip_pro));

        pageModels.add(new VipPageModel(R.string.vip_title_view_like_white,
                        R.string.vip_desc_view_like_white, R.drawable.logo_vip_visitor));

        pageModels.add(new VipPageModel(R.string.vip_title_discover_nearby_white,
                        R.string.vip_desc_discover_nearby_white, R.drawable.logo_vip_nearby_white));

        pageModels.add(new VipPageModel(R.string.vip_title_popular_unlock_white,
                R.string.vip_desc_popular_unlock_white, R.drawable.logo_vip_lock_white));

        pageModels.add(new VipPageModel(R.string.vip_title_free_boost_white,
                R.string.vip_desc_free_boost_white, R.drawable.logo_vip_sale_white));

        pageModels.add(new VipPageModel(R.string.vip_title_remove_ad_white,
                R.string.vip_desc_remove_ad_white, R.drawable.logo_vip_ads));
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Fragment getItem(int position) {
        // Position is reduced mod 7. Index 0 is the main page and indexes 1 to 6 map to models 0
        // to 5, so position 9 shows the second model.
        int index = position % 7;
        BaseSupportFragment fragment = null;
        if (index == 0) {
            fragment = new VipMainFragment();
        } else {
            VipPageModel model = pageModels.get(index - 1);
            Bundle args = new Bundle();
            args.putParcelable("vip_page_model", model);
            fragment = new VipLogoFragment();
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        // Ids repeat every seven positions, so the fragment manager reuses the fragment already
        // stored under that id instead of calling getItem again for a later cycle.
        return super.getItemId(position % 7);
    }
}
