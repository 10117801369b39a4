// Stand-in for AppLovin SDK AppLovinAd: one loaded placeholder ad.
package com.applovin.sdk;

public class AppLovinAd {
}
