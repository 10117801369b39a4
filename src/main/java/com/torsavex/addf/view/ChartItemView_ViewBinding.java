/*
 * Connects the six annotated fields of a ChartItemView to views found under a source view, and
 * later clears them. The constructor does all lookups at once, and unbind may then be called a
 * single time.
 */
package com.torsavex.addf.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torsavex.addf.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ChartItemView_ViewBinding implements Unbinder {
  private ChartItemView target;

  public ChartItemView_ViewBinding(ChartItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.rankNum = Utils.findRequiredViewAsType(source, R.id.chart_user_rank_num, "field 'rankNum'", TextView.class);
    target.photo = Utils.findRequiredViewAsType(source, R.id.chart_user_photo, "field 'photo'", RoundedImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.chart_user_name, "field 'name'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.chart_user_age, "field 'age'", TextView.class);
    target.today = Utils.findRequiredViewAsType(source, R.id.chart_user_today, "field 'today'", TextView.class);
    target.boostCount = Utils.findRequiredViewAsType(source, R.id.chart_user_boost_count, "field 'boostCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ChartItemView target = this.target;
    // The target is cleared before its fields, so a second unbind fails here instead of nulling
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rankNum = null;
    target.photo = null;
    target.name = null;
    target.age = null;
    target.today = null;
    target.boostCount = null;
  }
}
