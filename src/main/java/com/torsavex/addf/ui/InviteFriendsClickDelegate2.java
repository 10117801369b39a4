/*
 * Forwards each click to InviteFriendsActivity.access$5000 with the held activity and the clicked
 * view; instances are built only through the static create factory.
 */
package com.torsavex.addf.ui;

import android.view.View;

final class InviteFriendsClickDelegate2 implements View.OnClickListener {
  private final InviteFriendsActivity activity;

  private InviteFriendsClickDelegate2(InviteFriendsActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(InviteFriendsActivity activity) {
    return new InviteFriendsClickDelegate2(activity);
  }

  @Override
  public void onClick(View view) {
    InviteFriendsActivity.access$5000(this.activity, view);
  }
}
