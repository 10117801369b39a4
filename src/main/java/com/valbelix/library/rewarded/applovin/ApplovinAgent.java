/*
 * Wraps one AppLovin incentivized interstitial behind a small state machine: preload loads an ad
 * for a zone, show plays it, and AdCallback reports readiness, failure and earned rewards.
 * createAd moves to LOADING, and the SDK load listener then moves to READY or FAILED_RECEIVE_AD.
 * show moves to SHOWING, and closing the ad returns to NONE. The playback listener records whether
 * the video was fully watched, and the display listener reads that on close to decide between
 * reporting the reward and reloading. Only the callback from the latest preload call is kept.
 */
package com.valbelix.library.rewarded.applovin;

import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.valbelix.library.rewarded.RewardListener;

public class ApplovinAgent {
    private int state;

    private AdCallback listener;
    private String zoneId;

    private AppLovinIncentivizedInterstitial rewardedAd = null;

    /**
     * Reset on each show and set by videoPlaybackEnded; read when the ad is hidden.
     */
    private boolean rewardEarned = false;

    /**
     * Captured in show and used by adHidden to reload after the ad closes; taken from the
     * application so the showing activity is not held.
     */
    private Context appContext;

    public ApplovinAgent() {
        state = AdState.STATE_NONE;
    }

    /** Initialize applovin sdk */
    public static void initSdk(Context context) {
        AppLovinSdk.initializeSdk(context);
    }

    public void preload(Context context, String zoneId, AdCallback listener) {
        // Overwrites any earlier callback, null included, so a pending load reports only to the
        // latest caller.
        this.listener = listener;

        this.zoneId = zoneId;

        // A loaded ad is reported synchronously, before this method returns, without reloading.
        if (state == AdState.STATE_READY && rewardedAd != null) {
            if (this.listener != null) listener.onAdReady();
        } else {
            createAd(context);
        }
    }

    public interface AdCallback extends RewardListener {
        void onAdFailed();
        void onAdReady();
    }

    private void createAd(Context context) {
        // A second request during loading is dropped, but its result still reaches the callback
        // stored by preload.
        if (state == AdState.STATE_LOADING) return ;

        state = AdState.STATE_LOADING;

        // A new interstitial object is created for each load, replacing the previous one.
        rewardedAd = AppLovinIncentivizedInterstitial.create(context);
        rewardedAd.ʎ(zoneId);
        rewardedAd.preload(adLoadListener);
    }

    /** Ad load callback */
    private final AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            // Receiving an ad is not enough; unless it is also ready to display, it counts as a
            // failed load.
            if (rewardedAd != null && rewardedAd.isAdReadyToDisplay()) {
                Log.d("ApplovinAgent", "adReceived: ready");
                state = AdState.STATE_READY;
                if (listener != null) listener.onAdReady();
            } else {
                Log.d("ApplovinAgent", "adReceived: not ready");
                state = AdState.STATE_FAILED_RECEIVE_AD;
                if (listener != null) listener.onAdFailed();
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            Log.d("ApplovinAgent", "failedToReceiveAd");
            state = AdState.STATE_FAILED_RECEIVE_AD;
            if (listener != null) listener.onAdFailed();
        }
    };

    /** Whether ad is ready */
    public boolean isReady() {
        // show checks this too, so calling show before a successful load does nothing.
        return state == AdState.STATE_READY && rewardedAd != null;
    }

    /** Show video */
    public void show(Context context) {
        if (isReady()) {
            state = AdState.STATE_SHOWING;
            rewardEarned = false;
            appContext = context.getApplicationContext();
            rewardedAd.show(context, null, videoListener, adDisplayListener, clickListener);
        }
    }

    /** Ad video playback callback */
    private final AppLovinAdVideoPlaybackListener videoListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            Log.d("ApplovinAgent", "videoPlaybackBegan");
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            Log.d("ApplovinAgent", "videoPlaybackEnded: percentViewed=" + percentViewed + ", fullyWatched=" + fullyWatched);
            // A partial view, such as percentViewed 60 with fullyWatched false, leaves
            // rewardEarned false, so no reward is reported on close.
            rewardEarned = fullyWatched;
        }
    };

    /** Ad display status callback */
    private final AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adHidden(AppLovinAd ad) {
            Log.d("ApplovinAgent", "adHidden");
            // Back to NONE so the next preload loads a fresh ad. onRewarded fires only if the
            // video was fully watched; the caller then preloads, so any other close preloads here.
            state = AdState.STATE_NONE;
            if (listener != null && rewardEarned) listener.onRewarded();
            else preload(appContext, zoneId, null);
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
            Log.d("ApplovinAgent", "adDisplayed");
        }
    };

    /** Ad click callback */
    private final AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            Log.d("ApplovinAgent", "adClicked");
        }
    };

    private interface AdState {
        int STATE_NONE = 0;
        int STATE_LOADING = 1;
        int STATE_READY = 2;
        int STATE_FAILED_RECEIVE_AD = 3;
        int STATE_SHOWING = 4;
    }
}
