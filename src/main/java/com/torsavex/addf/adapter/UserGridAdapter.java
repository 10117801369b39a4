/*
 * Shows users in a grid of NearbyUserView cells and gates taps. Signed-out users go to sign-up,
 * VIP users open the tapped profile within the full list, and all other signed-in users go to VIP
 * purchase, whatever the tapped user's state.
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
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.NearbyUserView;

import java.util.ArrayList;

public class UserGridAdapter extends UserListAdapter {

    public UserGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new NearbyUserView(context);
        }

        NearbyUserView view = (NearbyUserView) convertView;
        User user = getItem(position);
        // A null user leaves a recycled cell showing its previous user.
        if (user != null) {
            view.setUserModel(user);
        }


        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passed whole along with the position, not just the tapped user.
        ArrayList<User> nearbyUsers = (ArrayList<User>) getItems();
        if (UserManager.getInstance(context).isLoggedIn()) {
            // No lock check on the tapped user here; VIP status alone decides.
            if (UserManager.getInstance(context).user.isVip) {
                openProfiles(nearbyUsers, position, true);
            } else {
                UIUtil.gotoBuyVip(context, 16);
            }
        } else {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            context.startActivity(new Intent(context, SignUpActivity.class));
        }
    }
}
