/*
 * Connects ChartRuleDialog to its layout: the required rule_reset_time view becomes
 * target.ruleTime, and btn_rule_ok gets a debouncing listener that calls primiseOk. unbind()
 * reverses both.
 */
package com.torsavex.addf.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torsavex.addf.R;

public class ChartRuleDialog_ViewBinding implements Unbinder {
  private ChartRuleDialog target;

  /**
   * Kept so unbind() can detach the listener from the same button.
   */
  private View ruleOkView;

  public ChartRuleDialog_ViewBinding(final ChartRuleDialog target, View source) {
    this.target = target;

    View view;
    target.ruleTime = Utils.findRequiredViewAsType(source, R.id.rule_reset_time, "field 'ruleTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_rule_ok, "method 'primiseOk'");
    ruleOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.primiseOk();
      }
    });
  }

  @Override
  public void unbind() {
    ChartRuleDialog target = this.target;
    // A second unbind() throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.ruleTime = null;
    ruleOkView.setOnClickListener(null);
    ruleOkView = null;
  }
}
