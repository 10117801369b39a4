/*
 * Wires FreeBoostActivity's back and boost buttons to goBack and clickActivity, and removes that
 * wiring again on unbind.
 */
package com.torsavex.addf.ui.iap;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torsavex.addf.R;

public class FreeBoostActivity_ViewBinding implements Unbinder {
    private FreeBoostActivity target;

    private View backView;

    private View boostView;

    /**
     * Utils.findRequiredView throws if a view is missing from source. Each
     * DebouncingOnClickListener drops repeat taps that arrive before it re-arms, so a double tap
     * starts one purchase, not two.
     */
    public FreeBoostActivity_ViewBinding(final FreeBoostActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_activity_back, "method 'goBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goBack(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_free_boost, "method 'clickActivity'");
        boostView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickActivity();
            }
        });
    }

    /**
     * target is cleared first, so a second call throws. Clearing the listeners stops the views
     * from keeping the activity reachable.
     */
    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        backView.setOnClickListener(null);
        backView = null;
        boostView.setOnClickListener(null);
        boostView = null;
    }
}
