/*
 * Fills the five annotated fields of a HallItemView from a source view and clears them on unbind.
 * Every lookup is required, so a layout lacking one of these ids, or holding another view type
 * under one, fails in the constructor.
 */
package com.torsavex.addf.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torsavex.addf.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class HallItemView_ViewBinding implements Unbinder {
  private HallItemView target;

  public HallItemView_ViewBinding(HallItemView target, View source) {
    this.target = target;

    target.photo = Utils.findRequiredViewAsType(source, R.id.hall_photo, "field 'photo'", RoundedImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.hall_name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.hall_time, "field 'time'", TextView.class);
    target.hallHead = Utils.findRequiredViewAsType(source, R.id.rl_hall_head, "field 'hallHead'", RelativeLayout.class);
    target.hallHover = Utils.findRequiredViewAsType(source, R.id.hall_hover, "field 'hallHover'", ImageView.class);
  }

  @Override
  public void unbind() {
    HallItemView target = this.target;
    // Once target is null the bindings are gone, so a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.name = null;
    target.time = null;
    target.hallHead = null;
    target.hallHover = null;
  }
}
