// Stand-in for AdMob NativeContentAdView: the layout container of a content ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeContentAdView extends NativeAdView {
    private View logoView;

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogoView(View v) {
        logoView = v;
    }

    public View getLogoView() {
        return logoView;
    }
}
