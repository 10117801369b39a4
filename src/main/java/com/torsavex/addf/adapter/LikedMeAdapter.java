/*
 * Lists users who liked the current user and decides what a tap does. A guest is sent to sign-up.
 * A logged-in non-VIP who taps a locked user gets an unlock dialog, and anyone else opens that
 * user's profile at once. The dialog's callbacks report back through an optional ActionListener
 * and open the profile only after an unlock.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torsavex.addf.listener.ActionListener;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.view.UnlockDialog;
import com.torsavex.addf.view.UserItemView;

public class LikedMeAdapter extends UserListAdapter {
    /**
     * Set on each tap and read later by the dialog callbacks, which see whichever user was tapped
     * last rather than a copy taken when the dialog opened.
     */
    public User selectedUser = null;
    /**
     * May stay null; then the VIP request and dismissal callbacks have no effect.
     */
    private ActionListener listener = null;

    public LikedMeAdapter(Context context) {
        super(context, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedUser = getItem(position);

        if (UserManager.getInstance(context).isLoggedIn()) {
            if (!UserManager.getInstance(context).user.isVip && selectedUser.isLocked) { //解锁
                EventTracker.logEvent(context, "show_liked_me_unlock_free");
                DialogHelper.showUserReportDialog(context, selectedUser, 2, 6, new UnlockDialog.UnlockListener() {
                    @Override
                    public void onVipRequested() {
                        if (listener != null) {
                            listener.onConfirmed();
                        }
                    }

                    @Override
                    public void onUnlockResult(boolean selected, boolean unlockVisible) {
                        // An unlock refreshes the list so the row can redraw. The profile opens
                        // and the unlock is logged only when unlockVisible is false.
                        if (selected) {
                            notifyDataSetChanged();
                            if (!unlockVisible) {
                                openProfile(selectedUser);
                                EventTracker.logEvent(context, "unlock_liked_me");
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
                openProfile(selectedUser);
            }
        } else {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            context.startActivity(new Intent(context, SignUpActivity.class));
        }
    }

    @Override
    protected UserItemView createItemView() {
        return new UserItemView(context, 13);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
