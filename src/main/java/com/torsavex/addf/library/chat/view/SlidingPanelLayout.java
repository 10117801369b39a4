/*
 * Slides its first child vertically between an expanded position with its top at 0 and a collapsed
 * one fully above the layout. While it is expanded the user can drag it up, but never below top 0.
 * On release, the distance or fling speed chooses between collapsing and springing back, and a
 * ScrollerCompat drives either animation frame by frame through computeScroll. The state field
 * ties these together: touches are taken only when expanded, dragging or springing back, and
 * onLayout places the child only in the two resting states. openPanel and closePanel start the
 * same animations from code, and a listener hears when one reaches its end.
 */
package com.torsavex.addf.library.chat.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.tool.common.utils.Logger;

public class SlidingPanelLayout extends ViewGroup {
    private static final String TAG = SlidingPanelLayout.class.getSimpleName();

    /**
     * Quintic ease-out: with u = t - 1 it returns u^5 + 1, so t = 0 gives 0, t = 0.5 gives 0.96875
     * and t = 1 gives 1, covering most of the distance early and settling slowly.
     */
    private static final Interpolator interpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };


    /**
     * EXPANDED and COLLAPSED are resting positions and DRAGGING follows the finger.
     * FLIPPING_EXPAND is an openPanel animation, FLIPPING_COLLAPSED any animation toward collapse,
     * and FLIPPING_BACK_EXPAND a spring back to 0 after a release that did not collapse.
     */
    private static final int STATE_EXPANDED = 1;
    private static final int STATE_COLLAPSED = 2;
    private static final int STATE_DRAGGING = 3;
    private static final int STATE_FLIPPING_EXPAND = 4;
    private static final int STATE_FLIPPING_COLLAPSED = 5;
    private static final int STATE_FLIPPING_BACK_EXPAND = 6;

    private int state;
    private View slidingView;
    private float initialMotionX;
    private float initialMotionY;
    private float startY;
    private PanelListener panelListener;
    private VelocityTracker velocityTracker;
    private ScrollerCompat scroller;
    private boolean scrolling;


    private int touchSlop;
    private float maxVelocity;
    private float minVelocity;


    // upward fling velocity (px/s) beyond which releasing the panel collapses it
    private final float flingVelocity;

    public SlidingPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = ScrollerCompat.create(context, interpolator);
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledPagingTouchSlop();
        maxVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        minVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        // Fixed in raw pixels per second, not scaled by screen density the way the
        // ViewConfiguration values above are.
        flingVelocity = -5000.0f;
        state = STATE_COLLAPSED;
        Logger.log(TAG, "SlidingPanelLayout STATE_COLLAPSED mTouchSlop = " + touchSlop
                + " mMaxVelocity = " + maxVelocity + " mMinVelocity = " + minVelocity);
    }

    /**
     * Zeroes velocities too slow to count as a fling and caps fast ones while keeping their sign;
     * e.g. with absMin 50 and absMax 8000, -30 gives 0, -9000 gives -8000 and -2000 stays -2000.
     */
    private float clampMagnitude(float value, float absMin, float absMax) {
        Logger.log(TAG, "clampMag value = " + value + " absMin = " + absMin + " absMax = " + absMax);
        final float absValue = Math.abs(value);

        if (absValue < absMin) {
            return 0;
        }
        if (absValue > absMax) {
            return value > 0 ? absMax : -absMax;
        }

        return value;
    }

    /**
     * Collapses if the child's top is above -600 or the upward velocity beats flingVelocity;
     * otherwise it springs back to 0. E.g. top -400 with velocity -6000 collapses, top -400 with
     * -3000 springs back, and top -700 at rest collapses.
     */
    private void checkActionUp(float velocity) {
        Logger.log(TAG, "checkActionUp velocityY = " + velocity + " mSlidingView.getY = " + slidingView.getY());
        int y = (int) slidingView.getY();
        if (y < -600 || velocity < flingVelocity) {
            state = STATE_FLIPPING_COLLAPSED;
            Logger.log(TAG, "checkActionUp STATE_FLIPPING_COLLAPSED");
            smoothScrollTo(y, -slidingView.getHeight());
        } else {
            state = STATE_FLIPPING_BACK_EXPAND;
            Logger.log(TAG, "checkActionUp STATE_FLIPPING_BACK_EXPAND");
            smoothScrollTo(y, 0);
        }
    }


    /**
     * Animates only y, by endY - startY over 500 ms; e.g. going from -400 to 0 scrolls by +400.
     * Posting an invalidate makes the next frame call computeScroll, which keeps the animation
     * going.
     */
    private void smoothScrollTo(int startY, int endY) {
        Logger.log(TAG, "smoothScrollTo startY = " + startY + " endY = " + endY);
        scrolling = true;
        scroller.startScroll(0, startY, 0, endY - startY, 500);
        ViewCompat.postInvalidateOnAnimation(this);
    }


    @Override
    public void computeScroll() {
        if (scrolling) {
            // computeScrollOffset advances the scroller, but the target check reads the child's
            // position laid out on the previous frame, so the listener fires one frame after the
            // child arrives.
            scroller.computeScrollOffset();
            float y = slidingView.getY();
            if (state == STATE_FLIPPING_EXPAND || state == STATE_FLIPPING_BACK_EXPAND) {
                // Exact comparison works because the scroller's current y lands on its final y
                // once the duration has passed.
                if (y == 0) {
                    scroller.abortAnimation();
                    scrolling = false;
                    state = STATE_EXPANDED;
                    Logger.log(TAG, "computeScroll STATE_EXPANDED");
                    if (panelListener != null) {
                        panelListener.onPanelOpened();
                    }
                    return;
                }
            } else if (state == STATE_FLIPPING_COLLAPSED) {
                // This compares with the layout's height, while collapse targets the child's
                // height; the two match because every layout call here gives the child this
                // layout's height.
                if (y == -getHeight()) {
                    state = STATE_COLLAPSED;
                    Logger.log(TAG, "computeScroll STATE_COLLAPSED");
                    scroller.abortAnimation();
                    Logger.log(TAG, "computeScroll STATE_FLIPPING_COLLAPSED mScroller.abortAnimation()");
                    scrolling = false;
                    if (panelListener != null) {
                        panelListener.onPanelClosed();
                    }
                    return;
                }
            }
            int scrollY = scroller.getCurrY();
            slidingView.layout(0, scrollY, getWidth(), scrollY + getHeight());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Collapsed, or animating via openPanel or toward collapse: nothing is intercepted, so the
        // child's own touch handling is left alone.
        if (state != STATE_EXPANDED && state != STATE_DRAGGING && state != STATE_FLIPPING_BACK_EXPAND) {
            return false;
        }

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_CANCEL: // fall-through
            case MotionEvent.ACTION_UP:
                // Reached when a touch interrupted a spring-back (ACTION_DOWN cleared scrolling)
                // but never moved past the slop. The spring-back restarts from where it stopped,
                // and the state, still FLIPPING_BACK_EXPAND, lets computeScroll finish it.
                if (state == STATE_FLIPPING_BACK_EXPAND && !scrolling) {
                    smoothScrollTo((int) slidingView.getY(), 0);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                initialMotionX = ev.getX();
                initialMotionY = ev.getY();
                startY = slidingView.getY();
                Logger.log(TAG, "onInterceptTouchEvent ACTION_DOWN mInitialMotionX = " + initialMotionX
                        + " mInitialMotionY = " + initialMotionY + " mStartY = " + startY);
                scrolling = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    Logger.log(TAG, "onInterceptTouchEvent mScroller.abortAnimation()");
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                Logger.log(TAG, "onInterceptTouchEvent ACTION_MOVE x = " + x + " y = " + y);
                // Movement past the slop on either axis, even sideways, starts a drag. The initial
                // point and startY reset here so the first drag offset starts at zero instead of
                // jumping by the slop, and returning true sends the rest of the gesture to
                // onTouchEvent.
                if (Math.abs(x - initialMotionX) > touchSlop || Math.abs(y - initialMotionY) > touchSlop) {
                    initialMotionX = x;
                    initialMotionY = y;
                    startY = slidingView.getY();
                    Logger.log(TAG, "onInterceptTouchEvent ACTION_MOVE mInitialMotionX = " + initialMotionX
                            + " mInitialMotionY = " + initialMotionY + " mStartY = " + startY);
                    state = STATE_DRAGGING;
                    Logger.log(TAG, "onInterceptTouchEvent ACTION_MOVE STATE_DRAGGING");
                    return true;
                }

                break;
        }
        return false;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.log(TAG, "onLayout changed = " + changed + " left = " + l + " top = " + t + " right = " + r
                + " bottom = " + b + " mState = " + state);
        // Only the resting states are placed here; during a drag or animation the child keeps the
        // bounds set by onTouchEvent or computeScroll, so a relayout then does not snap it.
        if (state == STATE_COLLAPSED) {
            Logger.log(TAG, "onLayout mState == STATE_COLLAPSED");
            slidingView.layout(0, -getHeight(), r - l, 0);
        } else if (state == STATE_EXPANDED) {
            Logger.log(TAG, "onLayout mState == STATE_EXPANDED");
            slidingView.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.log(TAG, "onMeasure heightMeasureSpec = " + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // slidingView is assigned only here, so openPanel and closePanel need at least one measure
        // pass first.
        slidingView = getChildAt(0);
        measureChild(slidingView, widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same gate as onInterceptTouchEvent; past it, every event is consumed by returning true.
        if (state != STATE_EXPANDED && state != STATE_DRAGGING && state != STATE_FLIPPING_BACK_EXPAND) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // Reached when no child took the down, so the gesture counts as a drag from its first
            // event.
            case MotionEvent.ACTION_DOWN:
                initialMotionY = ev.getY();
                startY = slidingView.getY();
                scrolling = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    Logger.log(TAG, "onInterceptTouchEvent mScroller.abortAnimation()");
                }
                state = STATE_DRAGGING;
                Logger.log(TAG, "onTouchEvent ACTION_DOWN STATE_DRAGGING");
                break;
            case MotionEvent.ACTION_MOVE:
                final float m = ev.getY();
                // New top is startY plus finger travel, capped at 0; e.g. with startY 0 and
                // initial y 500, a finger at 300 gives -200, and a finger at 700 gives 200, which
                // is laid out at 0.
                int top = (int) (startY + m - initialMotionY);
                Logger.log(TAG, "onTouchEvent ACTION_MOVE top = " + top + " mStartY = " + startY
                        + " motionY = " + m + " mInitialMotionY = " + initialMotionY);
                int sy = Math.min(top, 0);
                int tx = getWidth();
                int ty = getHeight();
                Logger.log(TAG, "onTouchEvent ACTION_MOVE sX = " + 0 + " sY = " + sy + " tX = " + tx
                        + " tY = " + (sy + ty));
                slidingView.layout(0, sy, tx, sy + ty);
                break;
            case MotionEvent.ACTION_UP:
                // Velocity in px per second, capped at the system maximum; clampMagnitude then
                // zeroes it if it is below the minimum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                Logger.log(TAG, "onTouchEvent ACTION_UP getYVelocity = " + velocityTracker.getYVelocity());
                float yVelocity = clampMagnitude(velocityTracker.getYVelocity(), minVelocity, maxVelocity);

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                checkActionUp(yVelocity);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // A cancelled gesture has no fling, so only the distance threshold in
                // checkActionUp applies.
                checkActionUp(0);
                break;
        }
        return true;
    }

    public void setOnSlidingPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    public void openPanel() {
        // Ignored when already expanded or heading there; from any other state, mid-drag or
        // collapsing included, it animates from the current top to 0.
        if (state == STATE_EXPANDED || state == STATE_FLIPPING_BACK_EXPAND || state == STATE_FLIPPING_EXPAND) {
            return;
        }
        state = STATE_FLIPPING_EXPAND;
        Logger.log(TAG, "openPanel STATE_FLIPPING_EXPAND");
        smoothScrollTo((int) slidingView.getY(), 0);
    }

    public void closePanel() {
        // Ignored when collapsed or already collapsing; otherwise it animates the child's top to
        // minus its height, even mid-drag.
        if (state == STATE_COLLAPSED || state == STATE_FLIPPING_COLLAPSED) {
            return;
        }
        state = STATE_FLIPPING_COLLAPSED;
        Logger.log(TAG, "closePanel STATE_FLIPPING_COLLAPSED");
        smoothScrollTo((int) slidingView.getY(), -slidingView.getHeight());
    }


    /**
     * onPanelOpened fires from computeScroll once an expand or spring-back reaches top 0, and
     * onPanelClosed once a collapse reaches minus the height; a drag alone fires nothing.
     */
    public interface PanelListener {

        void onPanelOpened();

        void onPanelClosed();

    }
}
