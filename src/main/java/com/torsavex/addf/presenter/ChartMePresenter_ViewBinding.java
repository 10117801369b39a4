/*
 * Binds the five chart-row views into a ChartMePresenter and routes clicks on the boost view to
 * its boostMe method through ButterKnife's DebouncingOnClickListener, which collapses rapid
 * repeated clicks. unbind nulls the fields, detaches the listener and may run only once.
 */
package com.torsavex.addf.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torsavex.addf.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ChartMePresenter_ViewBinding implements Unbinder {
  private ChartMePresenter target;
  /**
   * Keeps the clickable view so that unbind can detach its listener after the presenter's fields
   * have been cleared.
   */
  private View boostMeView;

  public ChartMePresenter_ViewBinding(final ChartMePresenter target, View source) {
    this.target = target;

    target.photo = Utils.findRequiredViewAsType(source, R.id.chart_me_photo, "field 'photo'", RoundedImageView.class);
    target.rankNum = Utils.findRequiredViewAsType(source, R.id.chart_me_rank_num, "field 'rankNum'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.chart_me_name, "field 'name'", TextView.class);
    target.boostCount = Utils.findRequiredViewAsType(source, R.id.chart_me_boost_count, "field 'boostCount'", TextView.class);
    View view;
    // The boost view is found once as a plain View and then cast for the field, so the field and
    // the listener share the same instance.
    view = Utils.findRequiredView(source, R.id.chart_me_boost_me, "field 'boostMe' and method 'boostMe'");
    target.boostMe = Utils.castView(view, R.id.chart_me_boost_me, "field 'boostMe'", TextView.class);
    boostMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.boostMe();
      }
    });
  }

  @Override
  public void unbind() {
    ChartMePresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.rankNum = null;
    target.name = null;
    target.boostCount = null;
    target.boostMe = null;

    // The anonymous listener holds the final target, so removing it drops the view's last hold on
    // the presenter.
    boostMeView.setOnClickListener(null);
    boostMeView = null;
  }
}
