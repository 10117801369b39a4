/*
 * Displays the interstitial ad that InterstitialManager has already loaded, and closes at once
 * when none is loaded or its type is not handled. The model's type decides how the ad view is
 * built, and the view is added full-size to the container over a randomly chosen background.
 * onDestroy reports the close to the manager, even when the activity finished early without
 * showing an ad.
 */
package com.torsavex.addf.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.ads.InterstitialManager;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.ad.AdmobNativeAdHolder;
import com.torsavex.addf.view.ad.InterstitialFBNativeOldView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.valbelix.library.ads.AdModel;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;

public class InterstitialAdActivity extends BaseSupportActivity {
    private RelativeLayout adContainer;
    private TextView closeButton;
    private ImageView bgImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so with no ad the activity finishes without inflating its
        // layout.
        final AdModel adModel = InterstitialManager.getInstance().getLoadedAd();
        if (adModel == null) {
            finish();
            return;
        }

        setContentView(R.layout.ac_interstitial_ad);

        adContainer = (RelativeLayout) findViewById(R.id.interstitial_ad_container);
        closeButton = (TextView) findViewById(R.id.ad_close);
        bgImage = (ImageView) findViewById(R.id.vip_bg_image);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only finishes; the manager is told from onDestroy.
                finish();
            }
        });

        showAd(adModel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterstitialManager.getInstance().afterAdClosed();
    }

    private void showAd(AdModel adModel) {
        Logger.d("devlog", "InterstitialAdActivity type = " + adModel.type);
        if (adModel.type == 0) {
            // Facebook native ad
            InterstitialFBNativeOldView adHolder = new InterstitialFBNativeOldView(this);
            adHolder.setFBNativeAd(adModel.facebookNativeAd);
            addAdView(adHolder);
            EventTracker.logEvent(this, "ad_gift_fb");
            EventTracker.logEvent(this, "ad_facebook");
        } else if (adModel.type == 2) {
            // AdMob express ad
            NativeExpressAdView adMobExpressView = adModel.adMobExpressView;
            if (adMobExpressView != null) {
                // A view may have only one parent, so the preloaded express view is detached from
                // any previous container; addView would otherwise throw IllegalStateException.
                ViewParent parent = adMobExpressView.getParent();
                if (parent != null) {
                    ((ViewGroup)parent).removeView(adMobExpressView);
                }
                addAdView(adMobExpressView);
                EventTracker.logEvent(this, "ad_gift_admob");
                EventTracker.logEvent(this, "ad_admob");
                // Only for express ads, the close button is moved down by 20dp converted to
                // pixels.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
                params.topMargin = DensityUtils.dipToPx(this, 20.0F);
                closeButton.requestLayout();
            }
        } else if (adModel.type == 4) {
            // AdMob native ad
            AdmobNativeAdHolder adHolder = new AdmobNativeAdHolder(this, adModel.adMobNativeAd);
            addAdView(adHolder.adView);
        } else {
            // Unhandled types close the activity without showing anything.
            finish();
        }
    }

    private void addAdView(View adView) {
        // A null view leaves both the container and the background untouched.
        if (adView == null) return;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer.addView(adView, params);
        // The background is set only once an ad view has actually been added.
        bgImage.setImageResource(UIUtil.randomAdResId());
    }
}
