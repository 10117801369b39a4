/*
 * Attaches one debouncing click listener to each of the four buttons in dg_login_type, all
 * forwarding the clicked view to target.login, which tells them apart by id. The views are kept
 * only so unbind() can detach their listeners; no field of the dialog is assigned.
 */
package com.torsavex.addf.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torsavex.addf.R;

public class LoginTypeDialog_ViewBinding implements Unbinder {
  private LoginTypeDialog target;

  private View facebookView;

  private View phoneView;

  private View emailView;

  private View cancelView;

  public LoginTypeDialog_ViewBinding(final LoginTypeDialog target, View source) {
    this.target = target;

    View view;
    // Throws when the layout has no view with this id, naming the method that needed it.
    view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'login'");
    facebookView = view;
    // DebouncingOnClickListener ignores clicks that arrive in rapid succession, so a quick double
    // tap doesn't call login twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.login(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_phone, "method 'login'");
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.login(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_email, "method 'login'");
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.login(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_type_cancel, "method 'login'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.login(view);
      }
    });
  }

  @Override
  public void unbind() {
    LoginTypeDialog target = this.target;
    // Calling unbind() twice throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
    emailView.setOnClickListener(null);
    emailView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
