// Stand-in for Audience Network NativeAd: a placeholder ad that reports loaded, impression and clicks on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener listener;
    private List<View> clickViews;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(placementId)) listener.onError(this, AdError.NO_FILL);
            else listener.onAdLoaded(this);
        });
    }

    public Image getAdIcon() {
        return new Image();
    }

    public Image getAdCoverImage() {
        return new Image();
    }

    /**
     * The title, body and call to action are fixed here, while Audience Network returns those of
     * the loaded ad.
     */
    public String getAdTitle() {
        return "Ad";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null) view.setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }

    public void registerViewForInteraction(View view, List<View> views) {
        unregisterView();
        clickViews = views;
        for (View v : views) {
            v.setOnClickListener(x -> {
                if (listener != null) listener.onAdClicked(this);
            });
        }
        // The impression is reported right after registration, unlike Audience Network, which
        // waits until the ad is on screen.
        main.post(() -> {
            if (listener != null) listener.onLoggingImpression(this);
        });
    }

    public void unregisterView() {
        if (clickViews != null) {
            for (View v : clickViews) v.setOnClickListener(null);
        }
        clickViews = null;
    }

    /** An ad image; placeholder images have no URL. */
    public static class Image {
        public String getUrl() {
            return null;
        }
    }
}
