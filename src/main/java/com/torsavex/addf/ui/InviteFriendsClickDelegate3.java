/*
 * Forwards each click to InviteFriendsActivity.access$5300 with the held activity and the clicked
 * view; instances are built only through the static create factory.
 */
package com.torsavex.addf.ui;

import android.view.View;

final class InviteFriendsClickDelegate3 implements View.OnClickListener {
  private final InviteFriendsActivity activity;

  private InviteFriendsClickDelegate3(InviteFriendsActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(InviteFriendsActivity activity) {
    return new InviteFriendsClickDelegate3(activity);
  }

  @Override
  public void onClick(View view) {
    InviteFriendsActivity.access$5300(this.activity, view);
  }
}
