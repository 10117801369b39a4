// Stand-in for AppLovin SDK AppLovinIncentivizedInterstitial: loads a placeholder rewarded ad and shows it full-screen.
package com.applovin.adview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;
    private String zoneId;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void ʎ(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Preloads an ad; the result is posted to the main looper. */
    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!AppLovinSdk.initialized) {
                    listener.failedToReceiveAd(-1);
                    return;
                }
                ad = new AppLovinAd();
                listener.adReceived(ad);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * The reward listener argument is ignored in this stub, unlike AppLovin, which reports reward
     * verification to it; dismissing the placeholder always reports 100 percent watched, however
     * briefly it was shown.
     */
    public void show(Context context, Object rewardListener, final AppLovinAdVideoPlaybackListener video, final AppLovinAdDisplayListener display, final AppLovinAdClickListener click) {
        final AppLovinAd shown = ad;
        if (shown == null) return;
        ad = null;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText("Ad" + (zoneId == null ? "" : " " + zoneId));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.adClicked(shown);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                video.videoPlaybackEnded(shown, 100d, true);
                display.adHidden(shown);
            }
        });
        dialog.show();
        display.adDisplayed(shown);
        video.videoPlaybackBegan(shown);
    }
}
