/*
 * Draws a repeating firework. Each 1.5 s cycle of a ValueAnimator drives progress from 0 to 1, and
 * onDraw places 24 sparks along random angles at distances that grow with progress while the
 * sparks shrink and fade. scatter re-randomises angles, speeds and colours at start and on every
 * repeat. Nothing is drawn until start is called, and stop cancels the animator and clears the
 * view.
 */
package com.torsavex.addf.view.animate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Bursts of coloured sparks flying out from the centre and fading, one after another, from start
 * until stop.
 */
public class BombView extends View {
    private static final int SPARKS = 24;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final double[] angles = new double[SPARKS];
    private final float[] speeds = new float[SPARKS];
    private final int[] colors = new int[SPARKS];
    private final Random random = new Random();
    private ValueAnimator animator;
    private float progress;

    public BombView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Cancelling any running animator first means repeated start calls never leave two
        // animators writing progress.
        stop();
        scatter();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                scatter();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    private void scatter() {
        for (int i = 0; i < SPARKS; i++) {
            angles[i] = random.nextDouble() * 2 * Math.PI;
            // Speeds fall in [0.5, 1), so at progress 1 the fastest spark nearly reaches the
            // shorter half-dimension of the view.
            speeds[i] = 0.5f + random.nextFloat() / 2;
            // Random hue with fixed saturation 0.6 and full brightness keeps every spark equally
            // vivid.
            colors[i] = Color.HSVToColor(new float[]{random.nextInt(360), 0.6f, 1f});
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once stopped, the view draws nothing; the invalidate in stop makes that empty frame
        // replace the last one.
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float reach = Math.min(cx, cy);
        // Radius shrinks from reach/30 + 1 down to 1 px: with reach 300 it is 11 at progress 0, 6
        // at progress 0.5 and 1 at the end.
        float radius = reach / 30 * (1 - progress) + 1;
        for (int i = 0; i < SPARKS; i++) {
            float distance = reach * progress * speeds[i];
            paint.setColor(colors[i]);
            // setColor resets alpha to the colour's own value, so the fade must be applied after
            // it; alpha falls from 255 to 0 over a cycle.
            paint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawCircle(cx + distance * (float) Math.cos(angles[i]),
                    cy + distance * (float) Math.sin(angles[i]), radius, paint);
        }
    }
}
