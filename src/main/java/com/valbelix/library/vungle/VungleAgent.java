package com.valbelix.library.vungle;

import android.content.Context;
import android.util.Log;

import com.valbelix.library.rewarded.RewardListener;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Reward bridge over the VunglePub singleton. Call init2 before prepare, and prepare before
 * showAd, or playAd receives a null config.
 */
public class VungleAgent {
    private final EventListener eventListener = new EventListener() {
        @Override
        public void onAdEnd(boolean wasSuccessFulView, boolean wasCallToActionClicked) {
            Log.d("VungleAgent", "onAdEnd wasSuccessFulView = " + wasSuccessFulView + ", wasCallToActionClicked = " + wasCallToActionClicked);
            // only reward when the video was watched through
            if (wasSuccessFulView && listener != null) {
                listener.onRewarded();
            }
        }

        @Override
        public void onAdStart() {
            Log.d("VungleAgent", "onAdStart");
            // Called before playing an ad
        }

        @Override
        public void onAdUnavailable(String reason) {
            Log.d("VungleAgent", "onAdUnavailable:" + reason);
            // Called when playAd() is called but no ad is available to be played.
        }

        @Override
        public void onAdPlayableChanged(boolean b) {
            Log.d("VungleAgent", "onAdPlayableChanged b" + b);
            // Called after each request to Vungle to cache an ad. isAdPlayable() can also be
            // checked in response to this event to see if there is an ad available to be played.
        }
    };

    private RewardListener listener;
    private String userId;
    private AdConfig adConfig;

    /**
     * Drops the reward target so a later onAdEnd from an earlier showAd rewards nobody.
     */
    public void clearListener() {
        this.listener = null;
    }

    public void showAd(RewardListener listener) {
        Log.d("VungleAgent", "show playable = " + isAdPlayable());
        // The listener is stored before the playable check, so it stays set when no ad plays.
        this.listener = listener;
        if(isAdPlayable()) {
            VunglePub.getInstance().playAd(adConfig);
        }
    }

    public void prepare(String userId) {
        this.userId = userId;
        // init2 clears all listeners, so this registration must come after it.
        VunglePub.getInstance().addEventListeners(eventListener);

        final AdConfig config = new AdConfig();
        // Incentivized ads carry this user id.
        config.setIncentivized(true);
        config.setIncentivizedUserId(userId);
        this.adConfig = config;
    }

    public boolean isAdPlayable() {
        return VunglePub.getInstance().isAdPlayable();
    }

    public static void onResume2() {
        VunglePub.getInstance().onResume();
    }

    public static void init2(Context context, String appId) {
        VunglePub.getInstance().init(context, appId);
        // Clearing right after init drops listeners registered before it.
        VunglePub.getInstance().clearEventListeners();
    }

    public static void onPause2() {
        VunglePub.getInstance().onPause();
    }

}
