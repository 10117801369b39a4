/*
 * Text view that pulses its alpha between 1 and 0.2 as a hint, then fades out, and stops the pulse
 * when it is detached from the window.
 */
package com.torsavex.addf.library.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.torsavex.addf.util.AnimatorHelper;

public class SwipeToSkip extends AppCompatTextView {

    private ObjectAnimator hintAnimator;

    public SwipeToSkip(Context context) {
        this(context, null);
    }

    public SwipeToSkip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToSkip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    public void playHintAnimation() {
        // Listeners come off first because cancelling an animator still calls onAnimationEnd,
        // which would start the closing fade just as the new pulse begins.
        if (hintAnimator != null) {
            hintAnimator.removeAllListeners();
        }
        cancelAnimation();
        setAlpha(1.0f);
        hintAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.2f);
        // Ten repeats in REVERSE mode make eleven 1 s passes (1 to 0.2, back to 1, and so on); an
        // odd count ends at 0.2, where the closing fade starts.
        hintAnimator.setRepeatCount(10);
        hintAnimator.setDuration(1000);
        hintAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        hintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatorHelper.fadeViews(0.2f, 0, 200, null, SwipeToSkip.this);
            }
        });
        hintAnimator.start();
    }

    public void cancelAnimation() {
        if (hintAnimator != null) {
            hintAnimator.cancel();
            hintAnimator = null;
        }
    }
}
