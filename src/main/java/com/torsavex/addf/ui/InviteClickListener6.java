/*
 * Forwards each click on a view to InviteFriendsActivity.lambda$onCreate$5 for the activity given
 * to create. The constructor is private, so create is the only way to build one.
 */
package com.torsavex.addf.ui;

import android.view.View;

final class InviteClickListener6 implements View.OnClickListener {
    private final InviteFriendsActivity activity;

    private InviteClickListener6(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(InviteFriendsActivity activity) {
        return new InviteClickListener6(activity);
    }

    @Override
    public void onClick(View view) {
        activity.lambda$onCreate$5(view);
    }
}
