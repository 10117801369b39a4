/*
 * Feeds an onboarding pager an effectively endless run of sign-up pages. The pages cycle through
 * the image, title and body resources held in three parallel arrays. The arrays must keep equal
 * lengths, because PAGE_COUNT comes from the image array alone but indexes all three.
 */
package com.torsavex.addf.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsavex.addf.R;
import com.torsavex.addf.ui.SignUpFragment;

public class SignupAdapter extends FragmentPagerAdapter {

    private final static int[] imageResIds = new int[] {
            R.drawable.signup1,
            R.drawable.signup2
    };

    private final static int[] titleResIds = new int[] {
            R.string.signup_title_1,
            R.string.signup_title_2
    };

    private final static int[] bodyResIds = new int[] {
            R.string.signup_sub_title_1,
            R.string.signup_sub_title_2
    };

    public final static int PAGE_COUNT = imageResIds.length;

    public SignupAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions wrap around, so with two pages, position 5 shows the second page's resources.
        int index = position % PAGE_COUNT;

        Bundle args = new Bundle();
        args.putInt("image_res", imageResIds[index]);
        args.putInt("title_res", titleResIds[index]);
        args.putInt("body_res", bodyResIds[index]);

        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        // Ids repeat every PAGE_COUNT * 3 positions, giving 0 through 5 with two pages. The
        // fragment manager reuses a stored fragment for any positions that share an id.
        return position % (PAGE_COUNT * 3);
    }
}
