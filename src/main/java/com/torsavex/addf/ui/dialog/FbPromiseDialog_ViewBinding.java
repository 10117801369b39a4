/*
 * Wires two buttons of FbPromiseDialog's layout to its click methods, tv_contact_us to contactUs
 * and btn_promise_ok to primiseOk, each through a debouncing listener. No field of the dialog is
 * set, so unbind() only detaches the listeners and drops the views.
 */
package com.torsavex.addf.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torsavex.addf.R;

public class FbPromiseDialog_ViewBinding implements Unbinder {
  private FbPromiseDialog target;

  private View contactUsView;

  private View promiseOkView;

  public FbPromiseDialog_ViewBinding(final FbPromiseDialog target, View source) {
    this.target = target;

    View view;
    // Throws when the id is not found in the layout, with a message naming the method that needed
    // it.
    view = Utils.findRequiredView(source, R.id.tv_contact_us, "method 'contactUs'");
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.contactUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_promise_ok, "method 'primiseOk'");
    promiseOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.primiseOk();
      }
    });
  }

  @Override
  public void unbind() {
    FbPromiseDialog target = this.target;
    // Only the first unbind() succeeds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;
    promiseOkView.setOnClickListener(null);
    promiseOkView = null;
  }
}
