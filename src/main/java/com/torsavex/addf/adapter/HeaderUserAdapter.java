/*
 * Shows a list of users under one extra header row, a BoostUserView at position 0, and gives up to
 * the first three users a rank. Every position is one more than its user's index in the inherited
 * list, so getCount adds one and getItem and onItemClick subtract one. Tapping the header opens
 * the logged-in user's own profile, or sign-up for a guest. Tapping a user passes the whole list
 * and that user's index to openProfilesWithRecommend.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.view.BoostUserView;
import com.torsavex.addf.view.UserItemView;

import java.util.ArrayList;

public class HeaderUserAdapter extends UserListAdapter {
    /**
     * Created on first need and reused for every header bind, so only one header view exists;
     * refresh() updates it each time it is drawn.
     */
    private BoostUserView headerView;

    public HeaderUserAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public User getItem(int position) {
        return getUserAt(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 1;
        else return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (getItemViewType(position) == 0) {
            UserItemView itemView = (UserItemView) super.getView(position, convertView, parent);
            view = itemView;
            // Ranks follow the position, so positions 1, 2 and 3 show ranks 1 to 3. Every later
            // row clears its rank, so a view handed back for reuse does not keep an old one.
            if (position <= 3) {
                itemView.setRank(true, position);
            }else {
                itemView.setRank(false, 0);
            }
        }else {
            if (headerView == null) {
                headerView = new BoostUserView(context);
            }
            headerView.refresh();
            view = headerView;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final ArrayList<User> users = (ArrayList<User>) getItems();

        if (position == 0) {
            if (UserManager.getInstance(context).isLoggedIn()) {
                ArrayList<User> headerUsers = new ArrayList<>();
                headerUsers.add(UserManager.getInstance(context).user);
                openProfiles(headerUsers, 0, false);
            } else {
                ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
                context.startActivity(new Intent(context, SignUpActivity.class));
            }
        } else {
            // The list from getItems has no header entry, so the tapped position is shifted down
            // by one before it is used as an index.
            openProfilesWithRecommend(users, position - 1, false, true);
        }
    }

    // position 0 is the header, so list items are shifted by one
    public User getUserAt(int position) {
        return super.getItem(position - 1);
    }
}
