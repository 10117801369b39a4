// Stand-in for AppLovin SDK AppLovinAdClickListener: ad clicked.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
