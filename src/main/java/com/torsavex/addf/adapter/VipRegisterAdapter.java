/*
 * Runs the registration variant of the same seven-page cycle: a main register page followed by six
 * logo pages, one for each page model with its title, description and icon resources. The count is
 * Integer.MAX_VALUE, so swiping appears endless, while the content repeats every seven positions.
 */
package com.torsavex.addf.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsavex.addf.R;
import com.torsavex.addf.model.VipPageModel;
import com.torsavex.addf.ui.BaseSupportFragment;
import com.torsavex.addf.ui.iap.VipLogoRegisterFragment;
import com.torsavex.addf.ui.iap.VipMainRegisterFragment;

import java.util.ArrayList;
import java.util.List;

public class VipRegisterAdapter extends FragmentPagerAdapter {

    List<VipPageModel> pageModels = new ArrayList<>();

    public VipRegisterAdapter(FragmentManager fm) {
        super(fm);
        pageModels.add(new VipPageModel(R.string.vip_title_become_verified,
                R.string.vip_desc_become_verified, R.drawable.ic_register_vip));

        pageModels.add(new VipPageModel(R.string.vip_title_see_view_like,
                        R.string.vip_desc_see_view_like, R.drawable.ic_register_view));

        pageModels.add(new VipPageModel(R.string.vip_title_discover_nearby,
                        R.string.vip_desc_discover_nearby, R.drawable.ic_register_nearby));

        pageModels.add(new VipPageModel(R.string.vip_title_unlock_popular,
                R.string.vip_desc_unlock_popular, R.drawable.ic_register_unlock));

        pageModels.add(new VipPageModel(R.string.vip_title_save_money,
                R.string.vip_desc_save_money, R.drawable.ic_register_sale));

        pageModels.add(new VipPageModel(R.string.vip_title_remove_ads,
                R.string.vip_desc_remove_ads, R.drawable.ic_register_ad));
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Fragment getItem(int position) {
        // Mod 7 keeps index 0 for the main page and shifts indexes 1 to 6 down to models 0 to 5.
        // For example, position 14 is the main page again.
        int index = position % 7;
        BaseSupportFragment fragment = null;
        if (index == 0) {
            fragment = new VipMainRegisterFragment();
        } else {
            VipPageModel model = pageModels.get(index - 1);
            Bundle args = new Bundle();
            args.putParcelable("vip_page_model", model);
            fragment = new VipLogoRegisterFragment();
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        // Mapping ids into 0 to 6 lets the fragment manager find a fragment created in an earlier
        // cycle and reuse it.
        return super.getItemId(position % 7);
    }
}
