/*
 * A row of dot views that marks one selected position. Size, spacing, count and the two drawables
 * come from XML attributes; setCount rebuilds the dots, and setSelect swaps the selected drawable
 * between two of them. The selected index is kept in a field, so only the old and new dots are
 * touched.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torsavex.addf.R;

public class IndicatorView extends LinearLayout {

    private Context context;

    private int margin;
    private int height;
    private int count;
    private int selectedDrawable;
    private int defaultDrawable;

    /**
     * -1 means no dot is selected; setCount resets to it because the old dots are gone.
     */
    private int selected=-1;

    public IndicatorView(Context context) {
        super(context);
        this.context = context;
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        // getDimension returns pixels, and the fallback 6 is used as 6 pixels, not 6dp.
        margin = (int) array.getDimension(R.styleable.IndicatorView_margin, 6);
        height = (int) array.getDimension(R.styleable.IndicatorView_height, 6);
        // The count defaults to 7 dots when the attribute is absent.
        int count = array.getInteger(R.styleable.IndicatorView_count, 7);
        selectedDrawable = array.getResourceId(R.styleable.IndicatorView_selected_drawable, R.drawable.bg_tiny_round_indicator_selected);
        defaultDrawable = array.getResourceId(R.styleable.IndicatorView_default_drawable, R.drawable.bg_tiny_round_indicator_noselected);
        array.recycle();
        // The count field starts at 0, so this first call builds the dots unless the attribute
        // asks for 0.
        setCount(count);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


    }

    /**
     * Rebuilds only when the count changes, and every new dot starts with the default drawable.
     * Each dot gets its own square LayoutParams, height by height.
     */
    public void setCount(int count) {
        if(this.count!=count)
        {
            this.count = count;
            removeAllViews();
            selected = -1;
            this.count = count;
            for (int i = 0; i < count; i++) {
                LayoutParams params = new LayoutParams(height, height);
                // Only dots after the first get a left margin, so margin spaces the dots apart
                // without padding the start of the row.
                if (i > 0) {
                    params.leftMargin = margin;
                }
                View view = new View(context);
                view.setLayoutParams(params);
                view.setBackgroundResource(defaultDrawable);
                addView(view);
            }
        }

    }

    /**
     * index must name an existing dot, 0 to count-1. Going from 0 to 2 paints dot 2 selected and
     * dot 0 back to default; repeating the same index does nothing.
     */
    public void setSelect(int index) {
        if(index!=selected){
            getChildAt(index).setBackgroundResource(selectedDrawable);
            if(selected!=-1)
            getChildAt(selected).setBackgroundResource(defaultDrawable);
            selected=index;
        }

    }


}
