// Stand-in for AppLovin SDK AppLovinAdLoadListener: ad received / failed to receive.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
