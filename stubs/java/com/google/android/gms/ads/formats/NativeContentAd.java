// Stand-in for AdMob NativeContentAd: a placeholder ad with a label and a plain grey image.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(AdListener listener) {
        this.listener = listener;
    }

    public CharSequence getHeadline() {
        return "Ad";
    }

    public CharSequence getBody() {
        return "";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image(new ColorDrawable(Color.LTGRAY)));
    }

    /** Placeholder ads have no logo. */
    public Image getLogo() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
