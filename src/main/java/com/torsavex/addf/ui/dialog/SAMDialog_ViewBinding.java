/*
 * Binds SAMDialog's two views: rv_chart_sam becomes rvChartSam as a RoundedImageView and calls
 * gotoActivity on click, and iv_chart_close becomes ivChartClose as an ImageView and calls close.
 * unbind() clears both fields, then detaches both listeners.
 */
package com.torsavex.addf.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torsavex.addf.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class SAMDialog_ViewBinding implements Unbinder {
  private SAMDialog target;

  private View chartSamView;

  private View chartCloseView;

  public SAMDialog_ViewBinding(final SAMDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rv_chart_sam, "field 'rvChartSam' and method 'gotoActivity'");
    // castView throws if the view found for this id isn't a RoundedImageView.
    target.rvChartSam = Utils.castView(view, R.id.rv_chart_sam, "field 'rvChartSam'", RoundedImageView.class);
    chartSamView = view;
    // Debouncing keeps a rapid double tap from launching the target screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.gotoActivity(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_chart_close, "field 'ivChartClose' and method 'close'");
    target.ivChartClose = Utils.castView(view, R.id.iv_chart_close, "field 'ivChartClose'", ImageView.class);
    chartCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.close(view);
      }
    });
  }

  @Override
  public void unbind() {
    SAMDialog target = this.target;
    // Only the first unbind() succeeds; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.rvChartSam = null;
    target.ivChartClose = null;
    chartSamView.setOnClickListener(null);
    chartSamView = null;
    chartCloseView.setOnClickListener(null);
    chartCloseView = null;
  }
}
