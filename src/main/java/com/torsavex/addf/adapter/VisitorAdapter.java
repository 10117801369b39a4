/*
 * Gates taps on visitor rows: signed-out users go to sign-up, and VIP viewers or unlocked visitors
 * open that single profile. Other taps either hand off to the listener at once when a remote flag
 * is 1, or show an unlock dialog. The dialog reports back through the listener: a VIP request
 * calls onConfirmed and dismissal calls onCancelled.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torsavex.addf.listener.ActionListener;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.view.UnlockDialog;
import com.torsavex.addf.view.UserItemView;

public class VisitorAdapter extends UserListAdapter {

    /**
     * Set on every tap and read later by the dialog callback, so the callback acts on the most
     * recently tapped user.
     */
    public User selectedUser = null;
    private ActionListener listener = null;

    public VisitorAdapter(Context context) {
        super(context, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedUser = getItem(position);

        if (UserManager.getInstance(context).isLoggedIn()) {
            // Unlike the popular adapters, there is no isPopular check, so any locked visitor
            // reaches the unlock flow.
            if (UserManager.getInstance(context).user.isVip || !selectedUser.isLocked) {
                openProfile(selectedUser);
                return;
            }

            EventTracker.logEvent(context, "show_visitor_unlock_free");
            if (GlobalParams.getInstance(context).unlockViewedVip == 1) {
                // With no listener set, the hand-off does nothing and the tap has no visible
                // effect.
                if (listener != null) {
                    listener.onConfirmed();
                }
                return;
            }

            DialogHelper.showUserReportDialog(context, selectedUser, 3, 7,  new UnlockDialog.UnlockListener() {
                @Override
                public void onVipRequested() {
                    if (listener != null) {
                        listener.onConfirmed();
                    }
                }

                @Override
                public void onUnlockResult(boolean userUnlocked, boolean isVip) {
                    // The list is refreshed on any successful unlock, but the profile opens only
                    // when isVip is false.
                    if (userUnlocked) {
                        notifyDataSetChanged();

                        if (!isVip) {
                            openProfile(selectedUser);
                            EventTracker.logEvent(context, "unlock_visitor");
                        }
                    }
                }

                @Override
                public void onDismissed() {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                }
            });

        } else {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            context.startActivity(new Intent(context, SignUpActivity.class));
        }
    }

    @Override
    protected UserItemView createItemView() {
        return new UserItemView(context, 23);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
