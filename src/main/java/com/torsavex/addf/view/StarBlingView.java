/*
 * Draws a single star drawable stretched to the view's full bounds. init reads the drawable from
 * the styled android:src attribute and falls back to the large VIP star when none is given.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torsavex.addf.R;

public class StarBlingView extends View
{
    private int duration;
    private int delay;
    private Drawable drawable;

    public StarBlingView(Context context) {
        super(context);
        init(context, null);
    }

    public StarBlingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With the one-argument constructor attrs is null, so every value comes from the defaults
        // given below. recycle must follow the reads because a TypedArray is a pooled object.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.star_bling_view);
        duration = typedArray.getInteger(R.styleable.star_bling_view_duration, 2);
        delay = typedArray.getInteger(R.styleable.star_bling_view_delay, 0);
        drawable = typedArray.getDrawable(R.styleable.star_bling_view_android_src);
        if (drawable == null) {
            drawable = context.getResources().getDrawable(R.drawable.ic_vip_star_large);
        }

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Bounds are reset on every draw, so the drawable follows size changes; its aspect ratio
        // is not kept.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
    }
}
