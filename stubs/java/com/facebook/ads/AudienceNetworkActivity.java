// Stand-in for Audience Network AudienceNetworkActivity: a plain full-screen placeholder interstitial; tap or back closes it.
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AudienceNetworkActivity extends Activity implements View.OnClickListener {
    static InterstitialAd showing;
    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        showing = null;
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("Ad");
        view.setOnClickListener(this);
        setContentView(view);
        if (ad != null && ad.listener != null) ad.listener.onInterstitialDisplayed(ad);
    }

    /**
     * A tap only closes the placeholder, unlike Audience Network, which reports onAdClicked.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null && ad.listener != null && isFinishing()) ad.listener.onInterstitialDismissed(ad);
    }
}
