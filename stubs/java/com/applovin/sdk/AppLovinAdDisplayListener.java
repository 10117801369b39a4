// Stand-in for AppLovin SDK AppLovinAdDisplayListener: ad hidden / displayed.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adHidden(AppLovinAd ad);

    void adDisplayed(AppLovinAd ad);
}
