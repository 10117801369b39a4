/*
 * Draws a button with a moving light band. A horizontal white gradient, transparent except for one
 * faint stripe, is painted over the normal button in a pill shape. A repeating animator slides the
 * gradient sideways, rebuilding the shader and redrawing on each frame; it starts on construction
 * and on attach and is cancelled on detach.
 */
package com.torsavex.addf.view.ad;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.tool.common.utils.DensityUtils;

public class AdButtonView extends AppCompatButton {
    private int[] colors;
    private float[] positions;
    /**
     * Each frame shifts the gradient by the animated offset; with REPEAT tiling a shift of one
     * full gradientWidth looks the same as no shift, so the loop restarts without a visible jump.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            String value = animation.getAnimatedValue().toString();
            float offset = Float.parseFloat(value);
            // Both y coordinates are equal, so the gradient varies only along x.
            gradient = new LinearGradient(offset, 100, gradientWidth + offset, 100,
                    colors, positions, Shader.TileMode.REPEAT);
            postInvalidate();
        }
    };
    private LinearGradient gradient = null;

    private Paint paint = null;

    private ValueAnimator shimmerAnimator;
    private float gradientWidth = 0f;//endX-startX


    public AdButtonView(Context context) {
        this(context, null);
    }

    public AdButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void startShimmer() {
        // The null check keeps init and onAttachedToWindow from starting two animators;
        // stopShimmer clears the field so a reattached view starts again.
        if (shimmerAnimator == null) {
            shimmerAnimator = ValueAnimator.ofFloat(0, gradientWidth);
            shimmerAnimator.setDuration(1300);
            shimmerAnimator.addUpdateListener(animatorUpdateListener);
            shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            shimmerAnimator.start();
        }
    }

    private void init(Context context) {
        this.setGravity(Gravity.CENTER);
        context.getResources();
        colors = new int[]{Color.argb(0, 255, 255, 255),
                Color.argb(0, 255, 255, 255),
                Color.argb(70, 255, 255, 255),
                Color.argb(0, 255, 255, 255),
                Color.argb(0, 255, 255, 255)};

        gradientWidth = DensityUtils.dpToPx(context, 602);//自己可以调
        // With stops at 0.5 and 0.5 + 84/301, the stripe ramps from clear to alpha 70 over 84/301
        // of 602dp, which is 168dp, then drops to clear at once because two stops share one
        // position.
        float xPro = 84.0f / 301.0f;

        positions = new float[]{0.0f,
                0.5f,
                0.5f + xPro,
                0.5f + xPro,
                1.0f};
        gradient = new LinearGradient(0, 100, gradientWidth, 100,
                colors,
                positions,
                Shader.TileMode.REPEAT);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.setClickable(true);
        startShimmer();
    }

    private void stopShimmer() {
        if (null != shimmerAnimator) {
            shimmerAnimator.cancel();
            shimmerAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startShimmer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShimmer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // super.onDraw has already drawn the text, so the stripe lies over it; a corner radius of
        // half the height gives fully round ends.
        paint.reset();
        paint.setShader(gradient);
        int w = getWidth();
        int h = getHeight();
        RectF rectF = new RectF(0, 0, w, h);
        canvas.drawRoundRect(rectF, h / 2, h / 2, paint);
    }
}
