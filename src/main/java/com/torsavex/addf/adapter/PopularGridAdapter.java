/*
 * Grid version of the popular-user click flow: cells are UserItemView instances bound from the
 * adapter's users. Taps go to sign-up when signed out, and straight to the profile for VIP viewers
 * or for unlocked or non-popular users. Otherwise an unlock dialog is shown. VIP status comes from
 * the stored user's isVip field, and no remote setting can skip the dialog here.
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
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.UnlockDialog;
import com.torsavex.addf.view.UserItemView;

import java.util.ArrayList;

public class PopularGridAdapter extends UserListAdapter {
    public PopularGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; a new one is built only when the grid has none to give.
        if (convertView == null) {
            convertView = new UserItemView(context, 33);
        }

        UserItemView view = (UserItemView) convertView;
        User user = getItem(position);
        // With no user at this position, the cell keeps whatever it showed before.
        if (user != null) {
            view.bindUser(user, false);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final ArrayList<User> popularUsers = (ArrayList<User>) getItems();
        final User user = getItem(position);

        if (UserManager.getInstance(context).isLoggedIn()) {

            if (UserManager.getInstance(context).user.isVip || !user.isLocked || !user.isPopular) {
                openProfiles(popularUsers, position, true);
                return;
            }

            EventTracker.logEvent(context, "show_popular_unlock_free");
            DialogHelper.showUserReportDialog(context, user, 1, 5, new UnlockDialog.UnlockListener() {
                @Override
                public void onVipRequested() {
                    UIUtil.gotoBuyVip(context, 1);
                }

                @Override
                public void onUnlockResult(boolean userUnlocked, boolean isVip) {
                    // The profile opens only on a successful unlock, and unlocks made as VIP are
                    // left out of the unlock_popular count.
                    if (userUnlocked) {
                        if (!isVip) {
                            EventTracker.logEvent(context, "unlock_popular");
                        }

                        openProfiles(popularUsers, position, true);
                        // Redraws the cells so they rebind from the current user data after the
                        // unlock.
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onDismissed() {
                    AddCoinsActivity.launch(context);
                }
            });

        } else {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            context.startActivity(new Intent(context, SignUpActivity.class));
        }

    }
}
