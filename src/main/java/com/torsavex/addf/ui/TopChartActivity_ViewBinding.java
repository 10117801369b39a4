/*
 * Binds TopChartActivity's annotated view fields from a source view and routes clicks on the three
 * title views to its onClick. The constructor looks up each required view by id, casting the
 * titles to TextView, and keeps the three clickable views so unbind can detach their listeners.
 * unbind nulls the target's fields and listeners, and it may run only once, since target is
 * cleared on the first call.
 */
package com.torsavex.addf.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torsavex.addf.R;

public class TopChartActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private TopChartActivity target;

  private View viewTitleToday;

  private View viewTitleYesterday;

  private View viewTitleHall;

  public TopChartActivity_ViewBinding(final TopChartActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field and method in the error Butter Knife raises when the
    // view is missing or of the wrong type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.chart_viewpager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.title_today, "field 'mTodayTitle' and method 'onClick'");
    target.mTodayTitle = Utils.castView(view, R.id.title_today, "field 'mTodayTitle'", TextView.class);
    viewTitleToday = view;
    // The debouncing listener drops clicks that come right after one already handled, so a rapid
    // double tap on a title reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_yesterday, "field 'mYesterdayTitle' and method 'onClick'");
    target.mYesterdayTitle = Utils.castView(view, R.id.title_yesterday, "field 'mYesterdayTitle'", TextView.class);
    viewTitleYesterday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_hall, "field 'mHallTitle' and method 'onClick'");
    target.mHallTitle = Utils.castView(view, R.id.title_hall, "field 'mHallTitle'", TextView.class);
    viewTitleHall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTodayLine = Utils.findRequiredView(source, R.id.line_today, "field 'mTodayLine'");
    target.mYesterdayLine = Utils.findRequiredView(source, R.id.line_yesterday, "field 'mYesterdayLine'");
    target.mHallLine = Utils.findRequiredView(source, R.id.line_hall, "field 'mHallLine'");
  }

  @Override
  public void unbind() {
    TopChartActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTodayTitle = null;
    target.mYesterdayTitle = null;
    target.mHallTitle = null;
    target.mTodayLine = null;
    target.mYesterdayLine = null;
    target.mHallLine = null;

    // Removing the listeners drops the views' references to the activity held through the
    // anonymous click handlers.
    viewTitleToday.setOnClickListener(null);
    viewTitleToday = null;
    viewTitleYesterday.setOnClickListener(null);
    viewTitleYesterday = null;
    viewTitleHall.setOnClickListener(null);
    viewTitleHall = null;
  }
}
