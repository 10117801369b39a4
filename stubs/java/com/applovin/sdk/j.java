// Stand-in for AppLovin SDK (AppLovinAdVideoPlaybackListener): playback began / ended.
package com.applovin.sdk;

public interface j {
    void b_(a_2 ad);

    void ʎ(a_2 ad, double percentViewed, boolean fullyWatched);
}
