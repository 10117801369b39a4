// Stand-in for Vungle Publisher SDK (AdConfig): options for one playAd call.
package com.vungle.publisher;

public class AdConfig {
    boolean incentivized;
    String incentivizedUserId;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedUserId(String userId) {
        this.incentivizedUserId = userId;
    }
}
