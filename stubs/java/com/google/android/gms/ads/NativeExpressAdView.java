// Stand-in for AdMob NativeExpressAdView: loads a plain placeholder view and reports loaded and clicks (opened).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class NativeExpressAdView extends FrameLayout {
    private AdListener listener = new AdListener() {
    };
    private String adUnitId;
    private AdSize adSize;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setVideoOptions(VideoOptions options) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * A second call just overwrites the ID here; AdMob throws IllegalStateException once an ID is
     * set.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            float density = getResources().getDisplayMetrics().density;
            boolean sized = adSize != null && adSize.getWidth() > 0 && adSize.getHeight() > 0;
            removeAllViews();
            addView(placeholder, sized ? new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density))
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            placeholder.setOnClickListener(v -> listener.onAdOpened());
            listener.onAdLoaded();
        });
    }

    /**
     * Does nothing in this stub, unlike AdMob, which pauses the ad view.
     */
    public void pause() {
    }

    public void destroy() {
        removeAllViews();
    }
}
