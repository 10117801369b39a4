/*
 * Lists users as MatchItemView rows and handles taps on them. A guest is sent to sign-up, and a
 * locked user without requestUsername needs a confirmed dialog first. Any other user's profile
 * opens at once.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.view.MatchItemView;

public class SnapchatUserAdapter extends UserListAdapter {

    public SnapchatUserAdapter(Context context) {
        super(context, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MatchItemView itemView = null;
        if (convertView == null) {
            itemView = new MatchItemView(context);
        } else {
            itemView = (MatchItemView) convertView;
        }

        // A null user leaves a reused view showing whatever it was bound to before.
        User user = getItem(position);
        if (user != null) {
            itemView.bindUser(user, false);
        }

        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        final User user = getItem(position);

        if (UserManager.getInstance(context).isLoggedIn()) {
            if (user.isLocked && !user.requestUsername) {
                DialogHelper.showUserDialog(context, user, 5, new BoolCallback() {
                    @Override
                    public void onResult(boolean confirmed) {
                        // On confirmation the tapped row shows its snapchat icon at once, a local
                        // broadcast with the refresh action is sent, the profile opens and the
                        // list redraws. A declined dialog changes nothing.
                        if (confirmed) {
                            // The check guards the cast in case the tapped view is not a
                            // MatchItemView.
                            if (view instanceof MatchItemView) {
                                ((MatchItemView) view).setSnapchatVisiable(true);
                            }
                            BaseApplication.getInstance().sendLocalBroadcast(new Intent("com.torsavex.addf.refresh_match_user"));
                            openProfile(user);
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                openProfile(user);
            }
        } else {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            context.startActivity(new Intent(context, SignUpActivity.class));
        }
    }
}
