/*
 * Result of a successful load. Type tells which field is filled: 0 Facebook native, 1 Facebook
 * interstitial, 2 AdMob express view, 3 AdMob interstitial, 4 AdMob native advanced.
 */
package com.valbelix.library.ads;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;

public class AdModel {
  public int type;
  public NativeAd adMobNativeAd;
  public InterstitialAd adMobInterstitial;
  public NativeExpressAdView adMobExpressView;
  public com.facebook.ads.InterstitialAd facebookInterstitial;
  public com.facebook.ads.NativeAd facebookNativeAd;
}
