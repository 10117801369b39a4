// Stand-in for AdMob NativeAppInstallAdView: the layout container of an app-install ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {
    private View iconView;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View v) {
        iconView = v;
    }

    public View getIconView() {
        return iconView;
    }

    /**
     * Ignored in this stub; AdMob shows the ad's media in it.
     */
    public void setMediaView(MediaView v) {
    }
}
