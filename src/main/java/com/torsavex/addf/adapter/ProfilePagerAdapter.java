/*
 * Pages through user profiles, building a profile fragment for each user, and lets extra fragments
 * be inserted between them. Each inserted fragment is wrapped in a PageInfo placed into the same
 * user list. For those entries getItem returns the stored fragment, and for every other user it
 * builds a fresh profile fragment.
 */
package com.torsavex.addf.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.UserProfileFragment;

import java.util.List;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    private List<User> users;
    private int nextPageId = 0;

    private final class PageInfo extends User {

        private int position;
        private Fragment fragment;
        private int id;

        private PageInfo(int position, Fragment fragment, int id) {
            this.position = position;
            this.fragment = fragment;
            this.id = id;
        }
    }

    public ProfilePagerAdapter(FragmentManager fm, List<User> users) {
        super(fm);
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all pages after
        // notifyDataSetChanged, which an insertion needs because the later pages shift.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        User user = getUser(position);
        if (user instanceof PageInfo) {
            return ((PageInfo) user).fragment;
        } else {
            return UserProfileFragment.newInstance(user);
        }
    }

    public User getUser(int position) {
        return users.get(position);
    }

    public void addFragment(Fragment fragment, int position) {
        if (fragment != null) {
            // Position is clamped to 0..size, so -1 inserts at the front and any value past the
            // end appends.
            if (position < 0) {
                position = 0;
            }
            if (position >= users.size()) {
                position = users.size();
            }
            // Ids count down from -1, so each inserted page gets its own negative id.
            PageInfo pageInfo = new PageInfo(position, fragment, --nextPageId);

            users.add(position, pageInfo);
            notifyDataSetChanged();
        }
    }
}
