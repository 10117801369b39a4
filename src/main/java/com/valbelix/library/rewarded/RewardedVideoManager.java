/*
 * Plays a rewarded video from the first ready network in a priority list, covering AppLovin and
 * Vungle through per-network agents. preload stores the network list and placement ID and asks
 * each listed agent to start loading, creating agents lazily. play and isReady then walk the same
 * list in order and stop at the first network whose agent reports ready. Until preload supplies a
 * non-empty placement ID, play does nothing and isReady returns false. The same placement ID is
 * passed to both networks.
 */
package com.valbelix.library.rewarded;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valbelix.library.rewarded.applovin.ApplovinAgent;
import com.valbelix.library.vungle.VungleAgent;

public class RewardedVideoManager {
    /**
     * Array order is priority: with {2, 1} and both networks loaded, Vungle is chosen over
     * AppLovin.
     */
    private int[] networks = new int[] { NetworkType.NETWORK_APPLOVIN, NetworkType.NETWORK_VUNGLE };
    private String placementId;

    private ApplovinAgent applovinAgent = null;
    private VungleAgent vungleAgent = null;

    public void play(final Context context, final RewardListener listener) {
        if (networks == null || networks.length == 0) return ;
        if (TextUtils.isEmpty(placementId)) return ;

        // The break stops after the first playable network, so at most one ad plays per call.
        for (int network : networks) {
            if (network == NetworkType.NETWORK_APPLOVIN && isApplovinReady()) {
                playApplovin(context, listener);
                break;
            }

            if (network == NetworkType.NETWORK_VUNGLE && isVungleReady()) {
                playVungle(listener);
                break;
            }
        }
    }

    public void preload(Context context, int[] networks, String placementId) {
        // Stored before validation, so passing an empty list or placement ID also disables later
        // play and isReady calls.
        this.networks = networks;
        this.placementId = placementId;

        if (this.networks == null || this.networks.length == 0) return ;
        if (TextUtils.isEmpty(this.placementId)) return ;

        for (int network : this.networks) {
            if (network == NetworkType.NETWORK_APPLOVIN) {
                preloadApplovin(context);
            }

            if (network == NetworkType.NETWORK_VUNGLE) {
                preloadVungle();
            }
        }
    }

    public boolean isReady() {
        if (networks == null || networks.length == 0) return false;
        if (TextUtils.isEmpty(placementId)) return false;

        for (int network : networks) {
            if (network == NetworkType.NETWORK_APPLOVIN && isApplovinReady()) {
                Log.d("RewardedVideoManager", "applovin playable");
                return true;
            }

            if (network == NetworkType.NETWORK_VUNGLE && isVungleReady()) {
                Log.d("RewardedVideoManager", "vungle playable");
                return true;
            }
        }

        return false;
    }

    /** Play applovin ad */
    private void playApplovin(final Context context, final RewardListener listener) {
        Log.d("RewardedVideoManager", "playApplovin");
        // play only gets here when the agent is READY, so preload calls onAdReady at once and the
        // ad shows without a new load. This callback also replaces any earlier one held by the
        // agent.
        applovinAgent.preload(context, placementId, new ApplovinAgent.AdCallback() {
            @Override
            public void onAdReady() {
                applovinAgent.show(context);
            }

            @Override
            public void onRewarded() {
                // 广告加载
                preloadApplovin(context);

                // The reward is passed on after the next load has started, and the agent only
                // calls onRewarded when the video was fully watched.
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void onAdFailed() {
                // Could not load
            }
        });
    }

    /** Preload Applovin ad */
    private void preloadApplovin(Context context) {
        Log.d("RewardedVideoManager", "preloadApplovin");
        if (applovinAgent == null) {
            applovinAgent = new ApplovinAgent();
        }
        // Passing null replaces any stored callback, so a load started here notifies no one.
        applovinAgent.preload(context, placementId, null);
    }

    /** Whether applovin ad is ready */
    private boolean isApplovinReady() {
        return applovinAgent != null && applovinAgent.isReady();
    }

    /** Play Vungle ad */
    private void playVungle(RewardListener listener) {
        Log.d("RewardedVideoManager", "playVungle");
        // vungleAgent is non-null here because play only calls this after isVungleReady returned
        // true.
        vungleAgent.showAd(listener);
    }

    /** Preload Vungle ad */
    private void preloadVungle() {
        Log.d("RewardedVideoManager", "preloadVungle");
        if (vungleAgent == null) {
            vungleAgent = new VungleAgent();
        }
        vungleAgent.prepare(placementId);
    }

    /** Whether Vungle ad is ready */
    private boolean isVungleReady() {
        return vungleAgent != null && vungleAgent.isAdPlayable();
    }

    /** Release the Vungle agent */
    public void release() {
        // Only the Vungle agent is touched; the AppLovin agent keeps its callback.
        if (vungleAgent != null) {
            vungleAgent.clearListener();
        }
    }

    private interface NetworkType {
        int NETWORK_APPLOVIN = 1;
        int NETWORK_VUNGLE = 2;
    }
}
