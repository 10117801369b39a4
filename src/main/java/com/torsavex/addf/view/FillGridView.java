/*
 * A GridView that measures itself to the height of all its rows instead of acting as a scrollable
 * window onto them.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class FillGridView extends GridView {

    public FillGridView(Context context) {
        super(context);
    }

    public FillGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a very large AT_MOST height so every row is laid out
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1,
                View.MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 1 is 1073741823, the largest size the 30 size bits of a MeasureSpec
        // can hold; the width spec is passed on unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
