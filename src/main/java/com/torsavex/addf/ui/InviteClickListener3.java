/*
 * Forwards each click on a view to InviteFriendsActivity.lambda$onCreate$0 for the activity given
 * to create. The constructor is private, so create is the only way to build one.
 */
package com.torsavex.addf.ui;

import android.view.View;

final class InviteClickListener3 implements View.OnClickListener {
    private final InviteFriendsActivity activity;

    private InviteClickListener3(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(InviteFriendsActivity activity) {
        return new InviteClickListener3(activity);
    }

    @Override
    public void onClick(View view) {
        activity.lambda$onCreate$0(view);
    }
}
