// Stand-in for AppLovin SDK (AppLovinAdClickListener): ad clicked.
package com.applovin.sdk;

public interface b_2 {
    void ʎ(a_2 ad);
}
