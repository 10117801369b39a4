/*
 * Fades any number of views between two alpha values at once as one AnimatorSet, and relays the
 * set's start and end events to an optional listener.
 */
package com.torsavex.addf.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorHelper {
    /**
     * Each view gets its own alpha animator lasting period milliseconds, and all of them run in
     * parallel inside one set. Only start and end are forwarded, so onAnimationCancel and
     * onAnimationRepeat never reach listener.
     */
    public static void fadeViews(float from, float to, int period, Animator.AnimatorListener listener, View... views) {
        final AnimatorSet animatorSet = new AnimatorSet();
        for (View view : views) {
            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", from, to);
            animAlpha.setDuration(period);
            animatorSet.playTogether(animAlpha);
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animatorSet.start();
    }
}
