// Stand-in for AppLovin SDK (AppLovinAdDisplayListener): ad hidden / displayed.
package com.applovin.sdk;

public interface c {
    void a_(a_2 ad);

    void ࢫ(a_2 ad);
}
