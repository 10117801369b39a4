package com.torsavex.addf.library.chat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.torsavex.addf.library.chat.ChatResources;
import com.tool.common.utils.DensityUtils;

/**
 * Fills the whole view with a vertical colour gradient that scrolls endlessly. init builds an
 * eight-colour gradient 3000dp long and starts a 30-second repeating animator. Each animator step
 * rebuilds the shader shifted upward and requests a redraw, and onDraw paints one rectangle with
 * the current shader. Detaching from the window cancels the animator.
 */
public class SearchingCoverView extends View {

    /**
     * Replaced on every animation step and read by onDraw.
     */
    private LinearGradient gradient = null;
    private Paint paint = null;
    /**
     * Length in pixels; it is both the span of one gradient tile and the animator's range.
     */
    private float gradientLength = 0;
    private int[] gradientColors;

    private ValueAnimator animator;

    public SearchingCoverView(Context context) {
        super(context);
        init(context);
    }

    public SearchingCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchingCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void startAnimation() {
        if (animator == null) {
            // The offset runs from 0 to one full tile length; a REPEAT shader shifted by exactly
            // one length looks the same as an unshifted one, so each restart continues without a
            // visible jump.
            animator = ValueAnimator.ofFloat(0, gradientLength);
            animator.setDuration(30000);
            animator.addUpdateListener(updateListener);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        // Shift the vertical gradient upwards by the animated offset
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float value = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
            // Both ends share x=100, so only y varies; with a 6000px length (3000dp at density 2)
            // and value 1500 the tile spans y=-1500 to 4500, and REPEAT fills the rest.
            gradient = new LinearGradient(100, -value, 100, -value + gradientLength, gradientColors, null, Shader.TileMode.REPEAT);
            SearchingCoverView.this.postInvalidate();
        }
    };


    private void init(Context context) {
        Resources resources = context.getResources();
        // Colour 1 opens and closes the list, so adjacent repeated tiles meet without a colour
        // step.
        gradientColors = new int[]{
                resources.getColor(ChatResources.Color.randomchat_linear_gradient_color_1),
                resources.getColor(ChatResources.Color.randomchat_linear_gradient_color_2),
                resources.getColor(ChatResources.Color.randomchat_linear_gradient_color_3),
                resources.getColor(ChatResources.Color.randomchat_linear_gradient_color_4),
                resources.getColor(ChatResources.Color.randomchat_linear_gradient_color_5),
                resources.getColor(ChatResources.Color.randomchat_linear_gradient_color_6),
                resources.getColor(ChatResources.Color.randomchat_linear_gradient_color_7),
                resources.getColor(ChatResources.Color.randomchat_linear_gradient_color_1),
        };
        gradientLength = DensityUtils.dipToPx(context, 3000);
        gradient = new LinearGradient(100, 0, 100, gradientLength, gradientColors, null, Shader.TileMode.REPEAT);
        paint = new Paint();
        // Called from every constructor, so the scrolling runs from creation, before the view is
        // attached.
        startAnimation();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Nulling lets startAnimation build a fresh animator, but only init calls it.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shader is set on every draw because the gradient object is replaced on each
        // animation step.
        paint.setShader(gradient);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

}
