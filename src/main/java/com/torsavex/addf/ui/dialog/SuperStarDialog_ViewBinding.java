/*
 * Binds views and click handlers for SuperStarDialog in ButterKnife's generated form. The
 * constructor looks up each required view in the source view, casts it and writes it into the
 * dialog's package-private fields. It also wires debounced click listeners that forward the photo
 * and close clicks to clickPhoto and close. unbind() reverses this: it clears the fields, removes
 * both listeners, and throws if called a second time.
 */
package com.torsavex.addf.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torsavex.addf.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class SuperStarDialog_ViewBinding implements Unbinder {
  private SuperStarDialog target;

  /**
   * Kept only so unbind can remove the listener it attached.
   */
  private View photoView;

  private View closeView;

  public SuperStarDialog_ViewBinding(final SuperStarDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the given description if the id is missing or the view is
    // of another type.
    target.mName = Utils.findRequiredViewAsType(source, R.id.chart_top_name, "field 'mName'", TextView.class);
    View view;
    // One lookup serves both the mPhoto field and the clickPhoto handler, which is why both are
    // named in the error text.
    view = Utils.findRequiredView(source, R.id.chart_top_photo, "field 'mPhoto' and method 'clickPhoto'");
    target.mPhoto = Utils.castView(view, R.id.chart_top_photo, "field 'mPhoto'", RoundedImageView.class);
    photoView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so fast double taps do not open
    // the profile twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPhoto(p0);
      }
    });
    target.mCover = Utils.findRequiredViewAsType(source, R.id.chart_top_cover, "field 'mCover'", ImageView.class);
    target.ivSunshine = Utils.findRequiredViewAsType(source, R.id.iv_sunshine, "field 'ivSunshine'", ImageView.class);
    target.llSunshineReference = Utils.findRequiredViewAsType(source, R.id.ll_sunshine_reference, "field 'llSunshineReference'", LinearLayout.class);
    target.boostCount = Utils.findRequiredViewAsType(source, R.id.chart_top_boost_count_text, "field 'boostCount'", TextView.class);
    target.fameDay = Utils.findRequiredViewAsType(source, R.id.super_fame_day, "field 'fameDay'", TextView.class);
    // The close button has no field, only a handler, so it is kept only in closeView.
    view = Utils.findRequiredView(source, R.id.iv_chart_close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SuperStarDialog target = this.target;
    // A null target means unbind already ran; a second call throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mPhoto = null;
    target.mCover = null;
    target.ivSunshine = null;
    target.llSunshineReference = null;
    target.boostCount = null;
    target.fameDay = null;

    // Removing the listeners drops their reference to the dialog.
    photoView.setOnClickListener(null);
    photoView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
