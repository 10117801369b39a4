/*
 * Draws a row of rounded bars, one per story, with finished bars full, the current bar filled by
 * percent and later bars as faint tracks. setCount sets how many bars there are. playSegment
 * drives a 2 s ValueAnimator from 0 to 100 that writes progress, triggers redraws and reports
 * start and end through OnStoryPlayListener. setSegmentIndex and resetProgress stop any running
 * animator and empty the current bar.
 */
package com.torsavex.addf.view.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tool.common.utils.DensityUtils;

public class StoryProgressView extends View {

    public interface OnStoryPlayListener {
        void onStoryStart(int index);
        void onStoryEnd(int index);
    }

    private Paint trackPaint, progressPaint;
    private int progress, currentIndex;
    private ValueAnimator animator;
    private int count;
    private OnStoryPlayListener playListener;

    private final int segmentSpacing, barHeight, barRadius;

    public StoryProgressView(Context context) {
        this(context, null);
    }

    public StoryProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.trackPaint.setColor(Color.WHITE);
        // An alpha of 33 out of 255 keeps unplayed tracks faint under the same white as the
        // progress paint.
        this.trackPaint.setAlpha(33);

        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressPaint.setColor(Color.WHITE);

        this.segmentSpacing = DensityUtils.dp2px(context, 7);
        this.barHeight = DensityUtils.dp2px(context, 4);
        this.barRadius = DensityUtils.dp2px(context, 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With zero or one story no bars are drawn at all.
        if (count <= 1) return;

        final int width = getWidth();
        // The width plus one spacing is split evenly so the last bar ends flush without trailing
        // space; for width 1000, spacing 21 and count 4, segmentWidth is 1021 / 4 = 255 and each
        // bar is 234 wide, the last ending at 3 * 255 + 234 = 999.
        final int segmentWidth = (width + segmentSpacing) / count;
        final int segmentPlayWidth = segmentWidth - segmentSpacing;

        // background track for every segment
        for (int i = 0; i < count; i++) {
            final float left = i * segmentWidth;
            final RectF segmentRect = new RectF(left, 0, left + segmentPlayWidth, barHeight);
            canvas.drawRoundRect(segmentRect, barRadius, barRadius, trackPaint);
        }

        // finished segments are full, the current one is filled by progress percent
        for (int i = 0; i <= currentIndex; i++) {
            final float left = i * segmentWidth;
            if (i == currentIndex) {
                // Integer math: at progress 50 with a 234 px bar the fill is 50 * 234 / 100 = 117
                // px.
                final RectF segmentRect = new RectF(left, 0, left + progress * segmentPlayWidth / 100, barHeight);
                canvas.drawRoundRect(segmentRect, barRadius, barRadius, progressPaint);
            } else {
                final RectF segmentRect = new RectF(left, 0, left + segmentPlayWidth, barHeight);
                canvas.drawRoundRect(segmentRect, barRadius, barRadius, progressPaint);
            }
        }

    }

    /**
     * Does not invalidate; the new count shows on the next draw.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setOnStoryPlayListener(OnStoryPlayListener listener) {
        this.playListener = listener;
    }

    public void resetProgress() {
        if (animator != null) {
            // Listeners are removed before cancel, because cancel would otherwise run
            // onAnimationEnd and report onStoryEnd for a story that was interrupted.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        currentIndex = 0;
        progress = 0;
        invalidate();
    }

    public void setSegmentIndex(int index) {
        this.currentIndex = index;

        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }

        progress = 0;
        postInvalidate();
    }

    /**
     * Stops any previous animator the same way; with animation the bar fills over 2000 ms,
     * otherwise it is shown full at once and no listener callback is made.
     */
    public void playSegment(int index, boolean withAnim) {
        this.currentIndex = index;

        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }

        if (withAnim) {
            progress = 0;

            animator = ValueAnimator.ofInt(0, 100);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(2000);
            animator.addUpdateListener(progressUpdateListener);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reads currentIndex when the callback runs, so it reports the field's value
                    // at that moment.
                    if (playListener != null) playListener.onStoryEnd(currentIndex);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (playListener != null) playListener.onStoryStart(currentIndex);
                }
            });
            animator.start();
        } else {
            progress = 100;
            postInvalidate();
        }
    }

    private final ValueAnimator.AnimatorUpdateListener progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value from ofInt(0, 100) is an Integer, read back through its string
            // form.
            progress = Integer.parseInt(animation.getAnimatedValue().toString());
            postInvalidate();
        }
    };

}
