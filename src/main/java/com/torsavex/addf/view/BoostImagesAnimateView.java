/*
 * Inflates a layout holding three logo views, places them in a fixed diagonal stagger near the
 * horizontal centre, and animates them when startAnimations is called. After a 200 ms delay,
 * initAnimations builds one LogoAnimation per view, reading each view's current X/Y as its start
 * point, and animateLogo runs a rotate-and-move set on each view. When the sets for the two logos
 * end, playAnimation moves them back toward their start points. When the third view's set ends, it
 * is re-added to its parent. animateLogo tells the three cases apart by comparing against the
 * fields that initAnimations last assigned, so initAnimations must run first.
 */
package com.torsavex.addf.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;
import com.tool.common.utils.DensityUtils;

public class BoostImagesAnimateView extends RelativeLayout {
    /**
     * Kept so that LogoAnimation can convert dp offsets to pixels.
     */
    private Context context;
    private View logo1View;
    private View logo2View;
    private View myLogoView;

    public BoostImagesAnimateView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BoostImagesAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();


    }

    public BoostImagesAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.v_boost_animate, this);

        logo1View = rootView.findViewById(R.id.iv_boost_logo1);
        logo2View = rootView.findViewById(R.id.iv_boost_logo2);
        myLogoView = rootView.findViewById(R.id.fl_boost_mylogo);

        // Older releases place all three views 25 dp higher than newer ones (81 against 106 for
        // the front view). In both branches, each view sits 10 dp up and 10 dp left of the next:
        // 61/79, 71/69 and 81/59 dp from the top and from the centre line.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            myLogoView.setY(DensityUtils.dpToPx(context, 81));
            myLogoView.setX(DensityUtils.getScreenWidth(context) / 2 - DensityUtils.dpToPx(context, 59));

            logo2View.setY(DensityUtils.dpToPx(context, 71));
            logo2View.setX(DensityUtils.getScreenWidth(context) / 2 - DensityUtils.dpToPx(context, 69));

            logo1View.setY(DensityUtils.dpToPx(context, 61));
            logo1View.setX(DensityUtils.getScreenWidth(context) / 2 - DensityUtils.dpToPx(context, 79));
        } else {
            myLogoView.setY(DensityUtils.dpToPx(context, 106));
            myLogoView.setX(DensityUtils.getScreenWidth(context) / 2 - DensityUtils.dpToPx(context, 59));

            logo2View.setY(DensityUtils.dpToPx(context, 96));
            logo2View.setX(DensityUtils.getScreenWidth(context) / 2 - DensityUtils.dpToPx(context, 69));

            logo1View.setY(DensityUtils.dpToPx(context, 86));
            logo1View.setX(DensityUtils.getScreenWidth(context) / 2 - DensityUtils.dpToPx(context, 79));

        }

    }


    /**
     * initAnimations runs inside the delayed runnable, so start points are read from wherever the
     * views are at that moment. Calling this again therefore starts from the end positions of the
     * previous run, not from the layout positions set in initViews.
     */
    public void startAnimations() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新属性
                initAnimations();

                animateLogo(animations[0]);
                animateLogo(animations[1]);
                animateLogo(animations[2]);
            }
        }, 200);
    }

    /**
     * Null until the first delayed runnable has run. The three fields below are the same objects,
     * and animateLogo compares against them by identity.
     */
    private LogoAnimation[] animations;
    private LogoAnimation logo1Animation;
    private LogoAnimation logo2Animation;
    private LogoAnimation myLogoAnimation;

    /**
     * logo1 moves 150 dp left and 150 dp down over 700 ms while turning to -15 degrees. logo2
     * waits 200 ms, then moves 150 dp right and 100 dp down over 500 ms while turning to 108
     * degrees.
     */
    private void initAnimations() {
        //initial values
        logo1Animation = new LogoAnimation(logo1View);
        logo1Animation.setTargetOffsets(-150, 150);
        logo1Animation.setSecondaryOffsets();
        logo1Animation.setRotation(0, -15);
        logo1Animation.setStartDelays(0, 100);
        logo1Animation.setDurations(700, 200);

        logo2Animation = new LogoAnimation(logo2View);
        logo2Animation.setTargetOffsets(150, 100);
        logo2Animation.setSecondaryOffsets();
        logo2Animation.setRotation(0, 108);
        logo2Animation.setStartDelays(200, 100);
        logo2Animation.setDurations(500, 200);

        myLogoAnimation = new LogoAnimation(myLogoView);
        // The front view gets no rotation, so both angles stay 0. It gets no secondary offsets
        // either, because it never enters the return phase.
        myLogoAnimation.setTargetOffsets(-20, -20);
        myLogoAnimation.setStartDelays(500, 0);
        myLogoAnimation.setDurations(500, 0);

        animations = new LogoAnimation[]{logo1Animation, logo2Animation, myLogoAnimation};
    }


    /**
     * Rotation always lasts 300 ms, while the move lasts logo.duration. For logo1, the turn ends
     * at 300 ms of a 700 ms move. The move runs from the view's current X/Y to the precomputed end
     * point. The listener added here decides what happens after the set ends.
     */
    private void animateLogo(final LogoAnimation logo) {

        //rotate
        ObjectAnimator r1 = ObjectAnimator.ofFloat(logo.view, "rotation", logo.rotationStart, logo.rotationEnd);
        r1.setDuration(300);

        ObjectAnimator x1 = ObjectAnimator.ofFloat(logo.view, "X", logo.view.getX(), logo.endX);
        x1.setDuration(logo.duration);

        ObjectAnimator y1 = ObjectAnimator.ofFloat(logo.view, "Y", logo.view.getY(), logo.endY);
        y1.setDuration(logo.duration);

        final AnimatorSet aSet = new AnimatorSet();
        if (logo == logo1Animation || logo == logo2Animation) {
            aSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The return set adds its own secondStartDelay to this 200 ms pause, so each
                    // logo starts moving back 300 ms after its first set ends.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playAnimation(logo);

                        }
                    }, 200);
                }
            });
        } else if (logo == myLogoAnimation) {
            aSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Removing and re-adding the view makes it the parent's last child, which is
                    // drawn last and so appears above the two logos it now overlaps.
                    ViewGroup parentView = (ViewGroup) myLogoView.getParent();
                    parentView.removeView(myLogoView);
                    parentView.addView(myLogoView);
                }
            });
        }
        aSet.setInterpolator(new DecelerateInterpolator());
        aSet.play(r1).with(x1).with(y1);
        aSet.setStartDelay(logo.startDelay);
        aSet.start();
    }

    /**
     * The view rotates from the end angle back to the start angle and moves to a point 10 dp right
     * and 10 dp below its original position. setDuration on the set applies secondDuration (200 ms
     * for both logos) to all three child animators.
     */
    private void playAnimation(LogoAnimation logo) {

        ObjectAnimator r1 = ObjectAnimator.ofFloat(logo.view, "rotation", logo.rotationEnd, logo.rotationStart);
        ObjectAnimator x1 = ObjectAnimator.ofFloat(logo.view, "X", logo.view.getX(), logo.secondX);
        ObjectAnimator y1 = ObjectAnimator.ofFloat(logo.view, "Y", logo.view.getY(), logo.secondY);
        AnimatorSet bs = new AnimatorSet();
        bs.setDuration(logo.secondDuration);
        bs.play(r1).with(x1).with(y1);
        bs.setStartDelay(logo.secondStartDelay);
        bs.start();

    }


    /**
     * Holds one view's start point, captured at construction, plus the targets, angles, delays and
     * durations derived from it.
     */
    private class LogoAnimation {
        private View view;
        float startX, startY, rotationStart, rotationEnd, secondX, secondY;
        float endX, endY;
        long startDelay, secondStartDelay, duration, secondDuration;

        public LogoAnimation(View view) {
            //store starting x,y
            this.view = view;
            startX = view.getX();
            startY = view.getY();
        }

        /**
         * The offset is measured from the captured start point, not from the primary end point. So
         * the return leg covers almost the whole primary move, for example about 140 dp back for
         * logo1.
         */
        public void setSecondaryOffsets() {
            //target animation secondary
            secondX = startX + DensityUtils.dpToPxFloat(context, 10.0f);
            secondY = startY + DensityUtils.dpToPxFloat(context, 10.0f);
        }

        public void setRotation(float start, float end) {
            //rotation
            rotationStart = start;
            rotationEnd = end;
        }

        /**
         * The dp offsets are added to the captured start point. For logo1, (-150, 150) gives an
         * end point 150 dp left of and 150 dp below where the view stood.
         */
        public void setTargetOffsets(int xOffset, int yOffset) {
            //target animation primary
            endX = startX + DensityUtils.dpToPx(context, xOffset);
            endY = startY + DensityUtils.dpToPx(context, yOffset);
        }

        public void setStartDelays(long primaryStartDelay, long secondaryStartDelay) {
            //start delays
            startDelay = primaryStartDelay;
            secondStartDelay = secondaryStartDelay;
        }

        public void setDurations(long primaryDuration, long secondaryDuration) {
            //durations
            duration = primaryDuration;
            secondDuration = secondaryDuration;
        }
    }
}
