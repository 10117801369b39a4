/*
 * Shows a full-size overlay that first plays an avatar animation, then pulls one ad from a
 * BannerAdLoader and slides it in while shrinking the animation above it. The overlay fades out
 * and removes itself when either button is tapped, or shortly after it fails to place an ad.
 * Control runs show(), then requestAd() after a delay, then showAd() once the entrance animation
 * reports back, then animateAdIn(). Any step that cannot continue calls dismissLater(). show()
 * must run first, because it stores the user and loader that the later steps read.
 */
package com.torsavex.addf.view.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;
import com.torsavex.addf.ads.BannerAdLoader;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.google.android.gms.ads.NativeExpressAdView;
import com.valbelix.library.ads.AdModel;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;

/**
 * The user and adCallback fields stay null until show() is called; requestAd() checks adCallback
 * for null, but showAd() passes user to the Facebook card unchecked.
 */
public class ProfileCompletionAdView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private ImageView vipBgImage;
    private View adView;
    private RelativeLayout adContainer;
    private ProfileCompletionAnimateView animateView;
    private BannerAdLoader adCallback;
    private User user;

    public ProfileCompletionAdView(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ac_user_profile_completion, this, true);
        vipBgImage = (ImageView) findViewById(R.id.vip_bg_image);
        animateView = (ProfileCompletionAnimateView) findViewById(R.id.profile_complete_animate_view);
        adContainer = (RelativeLayout) findViewById(R.id.profile_complete_ad_view_container);
        adView = findViewById(R.id.profile_complete_ad_view);
        // INVISIBLE rather than GONE keeps the ad slot in layout, so animateAdIn() can read a
        // non-zero adView height while the slot is still hidden; with GONE the height would be 0
        // and the overlay would dismiss itself.
        adView.setVisibility(INVISIBLE);
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);

        vipBgImage.setImageResource(UIUtil.randomAdResId());
    }

    /**
     * Type 2 reuses a ready AdMob express view and type 0 builds a Facebook card; any other type,
     * or a type 2 model with no view, schedules dismissal. The local adView variables shadow the
     * field, so the field that animateAdIn() moves is the inflated slot, not the view added here.
     */
    private void showAd(AdModel adModel) {
        if (adModel.type == 2) {
            // AdMob express ad
            NativeExpressAdView adView = adModel.adMobExpressView;
            if (adView == null) {
                dismissLater();
                return;
            } else {
                // An express view may still be attached to an earlier parent, and addView would
                // throw if it were not detached first.
                ViewParent parent = adView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(adView);
                }
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            adContainer.addView(adView, params);
            EventTracker.logEvent(getContext(),"ad_add_sucess_admob");
            EventTracker.logEvent(getContext(), "ad_admob");
            animateAdIn();
        } else if (adModel.type == 0) {
            // Facebook native ad
            ProfileCompletionFbAdView adView = new ProfileCompletionFbAdView(context);
            adView.bind(adModel.facebookNativeAd, user);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            adContainer.addView(adView, params);
            EventTracker.logEvent(getContext(),"ad_add_sucess_fb");
            EventTracker.logEvent(getContext(),"ad_facebook");
            animateAdIn();
        } else {
            dismissLater();
        }
    }

    private void animateAdIn() {
        float iconHeight = animateView.getHeight();
        final float adHeight = adView.getHeight();
        float viewHeight = getHeight();
        // A zero height means layout has not finished; bailing out here also prevents the division
        // by iconHeight below.
        if (iconHeight == 0 || adHeight == 0 || viewHeight == 0) {
            dismissLater();
            return;
        }
        Logger.d("iconHeight=" + iconHeight + ", adHeight=" + adHeight + ", viewHeight=" + viewHeight);

        // Example: viewHeight 1600, adHeight 600 and 55dp equal to 165px give adEndPosY 835.
        final float adEndPosY = viewHeight - adHeight - DensityUtils.dpToPx(context, 55)
                ;
        final float adStartPosY = animateView.getY() + iconHeight;

        // endScale sets the icon's scaled height to the gap between the nav margin plus 15dp and
        // adEndPosY. Example: with a margin of 150, 15dp equal to 45 and iconHeight 800, the
        // result is (835 - 150 - 45) / 800 = 0.8.
        final float endScale = (adEndPosY
                - getContext().getResources().getDimensionPixelOffset(R.dimen.nav_margin_top)
                - DensityUtils.dpToPx(context, 15))
                / iconHeight;
        // Scaling pivots on the view's centre, so the top edge moves down by half the height that
        // is lost. With getY() at 100, translateY is 835 - 800 + 80 - 100 = 15, which puts the
        // shrunk icon's bottom at 835, the ad's end position, and its top at 195.
        final float translateY = adEndPosY - iconHeight + (iconHeight - iconHeight * endScale) * 0.5F
                - animateView.getY();

        ObjectAnimator animXScale = ObjectAnimator.ofFloat(animateView, "scaleX", 1F, endScale);
        animXScale.setDuration(400);
        ObjectAnimator animYScale = ObjectAnimator.ofFloat(animateView, "scaleY", 1F, endScale);
        animYScale.setDuration(400);
        ObjectAnimator animTranslate = ObjectAnimator.ofFloat(animateView, "translationY", 0F, translateY);
        animTranslate.setDuration(400);
        // These values are applied as translationY, so they match on-screen Y only when adView's
        // laid-out top is 0.
        ObjectAnimator animAdIn = ObjectAnimator.ofFloat(adView, "translationY", adStartPosY, adEndPosY);
        animAdIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                adView.setY(adStartPosY);
                adView.setVisibility(VISIBLE);
            }
        });
        animAdIn.setDuration(400);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animXScale, animYScale, animTranslate, animAdIn);
        animatorSet.start();
    }

    private void requestAd() {
        // The ad is fetched only after the entrance animation calls back, whatever the success
        // flag it reports.
        animateView.playEntranceAnimation(new BoolCallback() {
            @Override
            public void onResult(boolean success) {
                AdModel adModel = null;
                if (adCallback != null) {
                    adModel = adCallback.getAd();
                }
                if (adModel != null) {
                    showAd(adModel);
                } else {
                    dismissLater();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_1:
            case R.id.btn_2:
                dismiss();
                break;
        }
    }

    public void dismiss() {
        // Removing the view from its parent when the fade ends detaches any Facebook card inside
        // it, which then unregisters its ad.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F);
        animator.setDuration(150);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewParent parent = getParent();
                if (parent != null) {
                    // 释放广告
                    ((ViewGroup) parent).removeView(ProfileCompletionAdView.this);
                }
            }
        });
        animator.start();
    }

    public void show(User user, BannerAdLoader adCallback) {
        setVisibility(VISIBLE);
        this.user = user;
        this.adCallback = adCallback;
        animateView.loadAvatars(UserManager.getInstance(context).user, this.user);
        // 这里要延时执行，等待布局的更新
        postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAd();
            }
        }, 500);
    }

    /**
     * The 1.5 s delay gives the entrance animation time to be seen before the overlay fades, even
     * when no ad arrives.
     */
    public void dismissLater() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1500);
    }
}
