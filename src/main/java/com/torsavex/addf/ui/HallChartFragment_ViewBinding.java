/*
 * Binds and clears HallChartFragment's gvChart field. The constructor finds the required view by
 * id and stores it in the target, and unbind sets it back to null. unbind works only once; a
 * second call throws IllegalStateException because the target reference is already gone.
 */
package com.torsavex.addf.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torsavex.addf.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;

public class HallChartFragment_ViewBinding implements Unbinder {
    private HallChartFragment target;

    public HallChartFragment_ViewBinding(HallChartFragment target, View source) {
        this.target = target;

        target.gvChart = Utils.findRequiredViewAsType(source, R.id.gv_chart, "field 'gvChart'", PullToRefreshGridViewWithHeader.class);
    }

    @Override
    public void unbind() {
        HallChartFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvChart = null;
    }
}
