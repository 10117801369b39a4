/*
 * Forwards each click to InviteFriendsActivity.access$2100 with the held activity and the clicked
 * view; instances are built only through the static create factory.
 */
package com.torsavex.addf.ui;

import android.view.View;

final class InviteFriendsClickDelegate4 implements View.OnClickListener {
  private final InviteFriendsActivity activity;

  private InviteFriendsClickDelegate4(InviteFriendsActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(InviteFriendsActivity activity) {
    return new InviteFriendsClickDelegate4(activity);
  }

  @Override
  public void onClick(View view) {
    InviteFriendsActivity.access$2100(this.activity, view);
  }
}
