/*
 * Shows a free-boost screen to a logged-in user. Two counters animate from 0 to 999, the user's
 * avatar is drawn, and a boost button starts an in-app purchase through IapPurchaseManager for the
 * banner held by ActivityManager. onCreate prepares the product and the purchase manager before
 * the views exist, so a click finds both already set. A non-cancellable spinner covers the
 * purchase and is dismissed by either purchase callback. Billing results that return to
 * onActivityResult are handed to the same purchase manager.
 */
package com.torsavex.addf.ui.iap;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityManager;
import com.torsavex.addf.manager.BitmapFileCache;
import com.torsavex.addf.manager.IapPurchaseManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.ImageLoader;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.model.Banner;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tool.common.utils.Logger;

public class FreeBoostActivity extends BaseSupportActivity {
    /**
     * Banner read from ActivityManager in onCreate; its bannerId, as a string, becomes the
     * purchase argument on click.
     */
    private Banner product = null;
    private IapPurchaseManager purchaseManager;
    private TextView viewsText, friendsText;
    private KProgressHUD progressHud;
    /**
     * Only the value 1 makes back navigation also open the main or splash screen.
     */
    private int pushFrom = 0;
    private ImageView logoView;

    /**
     * Does nothing when the spinner was never created or is already hidden, so both purchase
     * callbacks can call it without checks.
     */
    private void hideProgress() {
        if (progressHud == null) {
            return;
        }
        if (progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * Creates the spinner on first use and reuses it afterwards; setCancellable(false) keeps the
     * user from dismissing it while the purchase runs.
     */
    private void showProgress() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this);
            progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false);
        }
        if (progressHud == null) {
            return;
        }
        if (!progressHud.isShowing()) {
            progressHud.show();
        }
    }


    /**
     * Counts both text views from 0 to 999 over 2000 ms, and both always show the same value. The
     * decelerate interpolator makes the numbers climb fast at first and slow down as they near
     * 999.
     */
    private void startCountAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 999);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int i = (int) valueAnimator.getAnimatedValue();
                viewsText.setText(String.valueOf(i));
                friendsText.setText(String.valueOf(i));
            }
        });
        valueAnimator.setDuration(2000);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Logger.log("zhumr", "FreeBoostActivity");
        // A logged-out user gets no content view, and the activity closes at once.
        if (!UserManager.getInstance(this).isLoggedIn()) {
            finish();
        } else {
            product = ActivityManager.getInstance().activityInfo;
            onPrepared();
            initViews();
        }
    }

    /**
     * setContentView must run before ButterKnife.bind and findViewById, because both look views up
     * in the inflated layout.
     */
    private void initViews() {
        setContentView(R.layout.ac_free_boost);
        EventTracker.logEvent(this, "activity_enter_v26");
        ButterKnife.bind(this);

        viewsText = (TextView) findViewById(R.id.free_boost_views);
        friendsText = (TextView) findViewById(R.id.free_boost_friends);
        logoView = (ImageView) findViewById(R.id.iv_free_boost_mylogo);
        startCountAnimation();

        // The cached tiny photo is set first so the logo is not blank while ImageLoader loads the
        // avatar into the same view.
        Bitmap ub = BitmapFileCache.getInstance().loadBitmap(this, "user_tiny_photo");
        logoView.setImageBitmap(ub);
        ImageLoader.loadUserAvatar(UserManager.getInstance(this).user, logoView);
    }

    private void onPrepared() {
        purchaseManager = new IapPurchaseManager(this);
        purchaseManager.setIabListener(null);
    }

    /**
     * Shows the spinner, then starts the purchase; both callbacks only hide the spinner, so the
     * purchase outcome is left to the purchase manager.
     */
    @OnClick(R.id.btn_free_boost)
    void clickActivity() {
        EventTracker.logEvent(this, "freeboost_boostme_click_v26");
        if (purchaseManager != null) {
            showProgress();
            purchaseManager.buyVip(3, String.valueOf(product.bannerId), new IapPurchaseManager.PurchaseCallback() {
                @Override
                public void onAlreadyOwned() {
                    hideProgress();
                }

                @Override
                public void onComplete(boolean success) {
                    hideProgress();
                }
            });
        }
    }

    @OnClick(R.id.btn_activity_back)
    void goBack(View v) {
        onBackPressed();
    }

    /**
     * Results go to the purchase manager before the default handling, so a purchase flow started
     * from clickActivity can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseManager != null) {
            purchaseManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Runs the normal back handling first; when pushFrom is 1, it then also routes to the main or
     * splash screen.
     */
    @Override
    public void onBackPressed() {
        Logger.log("zhumr", getClass().getSimpleName() + " onBackPressed pushFrom = " + pushFrom);
        super.onBackPressed();
        if (pushFrom == 1) {
            UIUtil.gotoMainOrSplash(this);
        }
    }
}
