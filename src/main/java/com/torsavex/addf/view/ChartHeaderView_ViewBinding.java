/*
 * Binds ChartHeaderView's annotated fields and click handlers for ButterKnife. The constructor
 * looks up each of the nine ids in the source view, casts each result to its field's type, and
 * assigns it straight to the target's package-visible fields. It also wires the three photo views
 * to gotoRank1User, gotoRank2User and gotoRank3User. unbind nulls those fields and detaches the
 * click listeners, and it may be called only once per binding.
 */
package com.torsavex.addf.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torsavex.addf.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ChartHeaderView_ViewBinding implements Unbinder {
    private ChartHeaderView target;

    /**
     * The photo views are kept here so that unbind can remove their click listeners after the
     * target's fields have been nulled.
     */
    private View rank1PhotoView;

    private View rank2PhotoView;

    private View rank3PhotoView;

    public ChartHeaderView_ViewBinding(ChartHeaderView target, View source) {
        this.target = target;

        View view;
        // The description string names the field and the method, and appears in the exception
        // thrown when the id is not found. castView then checks that the view is a
        // RoundedImageView.
        view = Utils.findRequiredView(source, R.id.rank1_photo, "field 'rank1Photo' and method 'gotoRank1User'");
        target.rank1Photo = Utils.castView(view, R.id.rank1_photo, "field 'rank1Photo'", RoundedImageView.class);
        rank1PhotoView = view;
        // The debouncing listener drops clicks that fire in quick succession, so a fast double tap
        // opens the profile only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoRank1User();
            }
        });
        // Finds the view and casts it to TextView in one call, failing in the same way when the id
        // is missing.
        target.rank1Name = Utils.findRequiredViewAsType(source, R.id.rank1_name, "field 'rank1Name'", TextView.class);
        target.rank1Count = Utils.findRequiredViewAsType(source, R.id.rank1_boost_count, "field 'rank1Count'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rank2_photo, "field 'rank2Photo' and method 'gotoRank2User'");
        target.rank2Photo = Utils.castView(view, R.id.rank2_photo, "field 'rank2Photo'", RoundedImageView.class);
        rank2PhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoRank2User();
            }
        });
        target.rank2Name = Utils.findRequiredViewAsType(source, R.id.rank2_name, "field 'rank2Name'", TextView.class);
        target.rank2Count = Utils.findRequiredViewAsType(source, R.id.rank2_boost_count, "field 'rank2Count'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rank3_photo, "field 'rank3Photo' and method 'gotoRank3User'");
        target.rank3Photo = Utils.castView(view, R.id.rank3_photo, "field 'rank3Photo'", RoundedImageView.class);
        rank3PhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoRank3User();
            }
        });
        target.rank3Name = Utils.findRequiredViewAsType(source, R.id.rank3_name, "field 'rank3Name'", TextView.class);
        target.rank3Count = Utils.findRequiredViewAsType(source, R.id.rank3_boost_count, "field 'rank3Count'", TextView.class);
    }

    /**
     * Clearing this.target first makes a second call fail the null check and throw instead of
     * touching nulled fields.
     */
    @Override
    public void unbind() {
        ChartHeaderView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.rank1Photo = null;
        target.rank1Name = null;
        target.rank1Count = null;
        target.rank2Photo = null;
        target.rank2Name = null;
        target.rank2Count = null;
        target.rank3Photo = null;
        target.rank3Name = null;
        target.rank3Count = null;
        // Removing the listeners drops the views' references to the anonymous listeners, which
        // hold the target.
        rank1PhotoView.setOnClickListener(null);
        rank1PhotoView = null;
        rank2PhotoView.setOnClickListener(null);
        rank2PhotoView = null;
        rank3PhotoView.setOnClickListener(null);
        rank3PhotoView = null;
    }
}
