/*
 * Shows at most two rows: a header grid of headerUsers at position 0 when that list has users, and
 * one grid holding every user in users. getItemViewType, getUsersForPosition and getView all rely
 * on the same test, so a row's type and the list it shows always agree. Each row type reuses one
 * cached SearchResultView, refilled with its list and the current tag on every getView call.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torsavex.addf.model.User;
import com.torsavex.addf.view.SearchResultView;

import java.util.ArrayList;
import java.util.List;

public class MixedUserAdapter extends BaseAdapter {
    private Context context;
    private SearchResultView headerGridView = null;
    private SearchResultView itemGridView = null;
    private List<User> users = new ArrayList<>();
    private List<User> headerUsers = new ArrayList<>();
    private String tag;

    public MixedUserAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Counts non-empty lists, not users. Example: no header users and 5 users give one row,
        // position 0 of type 0; with both lists filled there are two rows, the header first.
        int n = 0;
        if (users.size() > 0) {
            n++;
        }
        if (headerUsers.size() > 0) {
            n++;
        }
        return n;
    }

    @Override
    public Object getItem(int position) {
        return getUsersForPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (position == 0 && headerUsers.size() > 0) {
            type = 1;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (getItemViewType(position) == 1) {
            // convertView is ignored; the same view instance is returned each time this row type
            // is drawn.
            if (headerGridView == null) {
                headerGridView = new SearchResultView(context, 1);
            }
            headerGridView.setUsers(getUsersForPosition(position), tag);
            view = headerGridView;
        } else {
            if (itemGridView == null) {
                itemGridView = new SearchResultView(context, 2);
            }
            itemGridView.setUsers(getUsersForPosition(position), tag);
            view = itemGridView;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public List<User> getUsers() {
        return users;
    }

    public List<User> getUsersForPosition(int position) {
        if (getItemViewType(position) == 1) {
            return headerUsers;
        }
        return users;
    }

    public void addUsers(List<User> users) {
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    public void setData(List<User> items, List<User> headerItems, String tag) {
        this.tag = tag;
        // The new lists are copied into the adapter's own lists, so later edits to the arguments
        // do not show up here.
        this.users.clear();
        this.users.addAll(items);
        this.headerUsers.clear();
        this.headerUsers.addAll(headerItems);
        notifyDataSetChanged();
    }
}
