/*
 * Fills SignUpActivity's two ButterKnife fields, newHere and haveAccount, from the inflated view
 * and sets them back to null on unbind; findRequiredView fails if either id is missing from the
 * view.
 */
package com.torsavex.addf.ui.register;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torsavex.addf.R;

public class SignUpActivity_ViewBinding implements Unbinder {
  private SignUpActivity target;

  public SignUpActivity_ViewBinding(SignUpActivity target, View source) {
    this.target = target;

    target.newHere = Utils.findRequiredView(source, R.id.btn_new_here, "field 'newHere'");
    target.haveAccount = Utils.findRequiredView(source, R.id.tv_have_account, "field 'haveAccount'");
  }

  @Override
  public void unbind() {
    SignUpActivity target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newHere = null;
    target.haveAccount = null;
  }
}
