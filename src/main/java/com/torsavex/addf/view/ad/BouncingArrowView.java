/*
 * Shows a 44dp arrow image centred in a layout and can make it bob up and down. startBounce
 * animates the arrow forever between its resting translation and a point 5dp above it. stopBounce,
 * or detaching from the window, cancels the animation and puts the arrow back at rest.
 */
package com.torsavex.addf.view.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;
import com.tool.common.utils.DensityUtils;

public class BouncingArrowView extends RelativeLayout {

    ObjectAnimator bounceAnimator;
    /**
     * -1 marks that the resting translation has not been captured yet; it is read on the first
     * startBounce.
     */
    float baseY = -1f;
    Context context;
    ImageView arrowView;

    public BouncingArrowView(Context context) {
        this(context, null);
    }

    public BouncingArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BouncingArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        arrowView = new ImageView(context);
        LayoutParams params = new LayoutParams(DensityUtils.dp(context, 44.0F), DensityUtils.dp(context, 44.0F));
        params.addRule(CENTER_IN_PARENT, -1);
        arrowView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        arrowView.setImageResource(R.drawable.btn_ad_review);
        addView(arrowView, params);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBounce();
        super.onDetachedFromWindow();
    }

    public void startBounce() {
        // Cancelling any running animator first keeps repeated calls from stacking; baseY is
        // captured only once, so a restart mid-bounce still begins from the rest position.
        stopBounce();
        if (baseY == -1) {
            baseY = arrowView.getTranslationY();
        }
        float targetY = baseY - DensityUtils.dp(context, 5.0F);
        bounceAnimator = ObjectAnimator.ofFloat(arrowView, "translationY", baseY, targetY);
        // 500ms per direction with REVERSE repeat gives a one-second up-and-down cycle.
        bounceAnimator.setDuration(500);
        bounceAnimator.setRepeatCount(-1);
        bounceAnimator.setRepeatMode(Animation.REVERSE);
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        bounceAnimator.start();
    }

    public void stopBounce() {
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            bounceAnimator = null;
            if (baseY != -1) {
                arrowView.setTranslationY(baseY);
            }
        }
    }
}
