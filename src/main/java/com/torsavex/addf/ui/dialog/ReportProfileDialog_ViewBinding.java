/*
 * Binds the five rows of the report layout. Each required view is cast to TextView, stored in the
 * matching field of the dialog, kept locally, and given a debouncing listener that calls beClicked
 * with the view. unbind() first clears the dialog's five fields, then removes each listener and
 * drops the local reference.
 */
package com.torsavex.addf.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torsavex.addf.R;

public class ReportProfileDialog_ViewBinding implements Unbinder {
  private ReportProfileDialog target;

  /**
   * These local copies let unbind() detach the listeners after the dialog's own fields have been
   * set to null.
   */
  private View imageItemView;

  private View bioItemView;

  private View fakeItemView;

  private View genderItemView;

  private View cancelItemView;

  public ReportProfileDialog_ViewBinding(final ReportProfileDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the id is not found in the layout; castView then throws if the view isn't a
    // TextView, and each message names the field involved.
    view = Utils.findRequiredView(source, R.id.dialog_item_image, "field 'tvImage' and method 'beClicked'");
    target.tvImage = Utils.castView(view, R.id.dialog_item_image, "field 'tvImage'", TextView.class);
    imageItemView = view;
    // Debouncing ignores a click that follows another in rapid succession, so a quick double tap
    // doesn't send two reports.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.beClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_item_bio, "field 'tvBio' and method 'beClicked'");
    target.tvBio = Utils.castView(view, R.id.dialog_item_bio, "field 'tvBio'", TextView.class);
    bioItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.beClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_item_fake, "field 'tvFake' and method 'beClicked'");
    target.tvFake = Utils.castView(view, R.id.dialog_item_fake, "field 'tvFake'", TextView.class);
    fakeItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.beClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_item_gender, "field 'tvGender' and method 'beClicked'");
    target.tvGender = Utils.castView(view, R.id.dialog_item_gender, "field 'tvGender'", TextView.class);
    genderItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.beClicked(view);
      }
    });
    // The cancel row goes through the same beClicked, which dismisses without sending anything.
    view = Utils.findRequiredView(source, R.id.dialog_item_cancel, "field 'tvCancel' and method 'beClicked'");
    target.tvCancel = Utils.castView(view, R.id.dialog_item_cancel, "field 'tvCancel'", TextView.class);
    cancelItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.beClicked(view);
      }
    });
  }

  @Override
  public void unbind() {
    ReportProfileDialog target = this.target;
    // A second unbind() throws instead of detaching the listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // The fields are cleared through the local target, because this.target is already null.
    target.tvImage = null;
    target.tvBio = null;
    target.tvFake = null;
    target.tvGender = null;
    target.tvCancel = null;
    imageItemView.setOnClickListener(null);
    imageItemView = null;
    bioItemView.setOnClickListener(null);
    bioItemView = null;
    fakeItemView.setOnClickListener(null);
    fakeItemView = null;
    genderItemView.setOnClickListener(null);
    genderItemView = null;
    cancelItemView.setOnClickListener(null);
    cancelItemView = null;
  }
}
