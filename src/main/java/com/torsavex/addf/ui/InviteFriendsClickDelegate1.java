/*
 * Forwards each click to InviteFriendsActivity.access$4700, passing the activity captured at
 * creation and the clicked view; the private constructor leaves create as the only way to build
 * one.
 */
package com.torsavex.addf.ui;

import android.view.View;

final class InviteFriendsClickDelegate1 implements View.OnClickListener {
  private final InviteFriendsActivity activity;

  private InviteFriendsClickDelegate1(InviteFriendsActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(InviteFriendsActivity activity) {
    return new InviteFriendsClickDelegate1(activity);
  }

  @Override
  public void onClick(View view) {
    InviteFriendsActivity.access$4700(this.activity, view);
  }
}
