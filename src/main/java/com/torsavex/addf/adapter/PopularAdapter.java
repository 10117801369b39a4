/*
 * Handles taps on a list of users: signed-out users are sent to sign-up, while signed-in users
 * open the tapped profile directly unless it is a locked popular user and they are not VIP. For
 * those users, a remote setting either sends them straight to VIP purchase or an unlock dialog is
 * shown. The dialog's listener opens the profile on unlock, goes to VIP purchase on request, or
 * goes to coin purchase on dismissal.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.UnlockDialog;

import java.util.ArrayList;

public class PopularAdapter extends UserListAdapter {

    public PopularAdapter(Context context) {
        super(context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Captured as final so the dialog callback can later open the same list at the same
        // position.
        final ArrayList<User> popularUsers = (ArrayList<User>) getItems();
        final User user = getItem(position);

        if (UserManager.getInstance(context).isLoggedIn()) {
            // Only a locked user who is also popular, tapped by a non-VIP viewer, reaches the
            // unlock flow below.
            if (UserManager.getInstance(context).isVipUser() || !user.isLocked || !user.isPopular) {
                openProfiles(popularUsers, position, true);
                return;
            }

            // Logged before the flag check, so it counts both the direct VIP redirect and the
            // dialog.
            EventTracker.logEvent(context, "show_popular_unlock_free");
            if (GlobalParams.getInstance(context).unlockPopularVip == 1) {
                UIUtil.gotoBuyVip(context, 1);
                return;
            }

            DialogHelper.showUserReportDialog(context, user, 1, 5, new UnlockDialog.UnlockListener() {
                @Override
                public void onVipRequested() {
                    UIUtil.gotoBuyVip(context, 1);
                }

                @Override
                public void onUnlockResult(boolean userUnlocked, boolean isVip) {
                    if (userUnlocked) {
                        if (!isVip) {
                            EventTracker.logEvent(context, "unlock_popular");
                        }

                        openProfiles(popularUsers, position, true);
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
