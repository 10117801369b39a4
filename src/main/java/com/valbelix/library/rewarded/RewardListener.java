package com.valbelix.library.rewarded;

/**
 * Also the parent of ApplovinAgent.AdCallback.
 */
public interface RewardListener {

    /** Called when the video ad is closed */
    public void onRewarded();
}
