// Stand-in for AppLovin SDK (AppLovinAdLoadListener): ad received / failed to receive.
package com.applovin.sdk;

public interface d {
    void ʎ(a_2 ad);

    void ʎ(int errorCode);
}
