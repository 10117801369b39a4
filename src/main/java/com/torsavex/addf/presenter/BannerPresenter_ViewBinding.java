/*
 * Looks up the three rounded image views by id in the source view and stores them in the
 * presenter's fields; findRequiredViewAsType fails when one is missing or has the wrong type.
 * unbind clears those fields again.
 */
package com.torsavex.addf.presenter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torsavex.addf.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class BannerPresenter_ViewBinding implements Unbinder {
  private BannerPresenter target;

  public BannerPresenter_ViewBinding(BannerPresenter target, View source) {
    this.target = target;

    target.rivTop1 = Utils.findRequiredViewAsType(source, R.id.riv_top1, "field 'rivTop1'", RoundedImageView.class);
    target.rivTop2 = Utils.findRequiredViewAsType(source, R.id.riv_top2, "field 'rivTop2'", RoundedImageView.class);
    target.rivTop3 = Utils.findRequiredViewAsType(source, R.id.riv_top3, "field 'rivTop3'", RoundedImageView.class);
  }

  @Override
  public void unbind() {
    BannerPresenter target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rivTop1 = null;
    target.rivTop2 = null;
    target.rivTop3 = null;
  }
}
