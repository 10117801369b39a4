/*
 * Shows every user in the list as a hall-of-fame row. On tap it logs a click event and opens a
 * profile screen holding only the tapped user.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.view.HallItemView;

import java.util.ArrayList;

public class HallOfFameAdapter extends BaseListAdapter<User>
    implements AdapterView.OnItemClickListener {

    public HallOfFameAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Creates a view for given user item position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view is cast without a type check, so any view the list recycles here must be a
        // HallItemView.
        View view = convertView == null ? createItemView() : convertView;
        HallItemView hallItemView = (HallItemView) view;

        com.torsavex.addf.model.User user = getItem(position);
        if (user != null) {
            hallItemView.setUserModel(user);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        EventTracker.logEvent(context, "topcharts_halloffame_click_v26");
        ArrayList<User> users = (ArrayList<User>) getItems();
        // The clicked position is used as the list index directly, with no header offset.
        com.torsavex.addf.model.User userItem = users.get(position);
        openProfile(userItem);
    }

    protected HallItemView createItemView() {
        return new HallItemView(context);
    }

    /**
     * Starts user profile activity with given user details.
     */
    protected void openProfile(User user) {

        ArrayList<User> users = new ArrayList<User>(1);
        users.add(user);

        Intent intent = new Intent(context, UserProfileActivity.class);
        // The one-user list is handed over through the activity's static pendingUsers field before
        // the activity starts, and the profile opens at index 0.
        UserProfileActivity.pendingUsers = users;
        intent.putExtra("user_position", 0);
        intent.putExtra("lock", false);
        intent.putExtra("recommend", true);

        context.startActivity(intent);
    }
}
