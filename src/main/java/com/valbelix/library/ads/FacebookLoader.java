/*
 * Loads one Facebook Audience Network ad, native or interstitial, and turns the network's
 * callbacks into AdCallback events for a single listener. The same object is registered as the
 * listener of whichever ad it creates, so onAdLoaded identifies the format by comparing the
 * reported ad with the stored nativeAd and interstitialAd references. Errors and unrecognised
 * loads both become onAdFailed, which AdLoader2 takes as the signal to try its next entry.
 */
package com.valbelix.library.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.tool.common.utils.Logger;

import java.util.List;

/**
 * facebook广告加载器
 */
class FacebookLoader implements InterstitialAdListener, AdListener {
    @Override
    public void onAdClicked(Ad ad) {
        Logger.i(TAG, "onAdClicked");
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * Impressions are only logged, since no AdCallback event corresponds to them.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
        Logger.i(TAG, "onLoggingImpression");
    }

    private final static String TAG = "Facebook";

    /**
     * Replaced by each load call; only the most recent caller receives events.
     */
    private AdCallback listener;
    private AdConfig2 config;
    private NativeAd nativeAd;
    private InterstitialAd interstitialAd;

    public FacebookLoader(AdConfig2 config) {
        this.config = config;
    }

    /**
     * The format is decided by reference comparison. Example: after loadNative, the reported ad is
     * the stored nativeAd, so a model of type 0 holding it is sent; an ad that matches neither
     * field is reported as a failure.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == interstitialAd) {
            Logger.i(TAG, "onAdLoaded Interstitial");
            AdModel adModel = new AdModel();
            adModel.type = 1;
            adModel.facebookInterstitial = interstitialAd;
            if (listener != null) {
                listener.onAdLoaded(adModel);
            }
        } else if (ad == nativeAd) {
            Logger.i(TAG, "onAdLoaded Native");
            AdModel adModel = new AdModel();
            adModel.type = 0;
            adModel.facebookNativeAd = nativeAd;
            if (listener != null) {
                listener.onAdLoaded(adModel);
            }
        } else {
            Logger.i(TAG, "onAdLoaded Error");
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }

    /**
     * Every error, whatever its code, ends this loader's attempt and lets the waterfall move on.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        Logger.e(TAG, "onError, code=" + adError.getErrorCode() + ", msg=" + adError.getErrorMessage());
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    /**
     * Dismissing the interstitial is reported to the listener as the ad being closed.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        Logger.i(TAG, "onInterstitialDismissed");
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Logger.i(TAG, "onInterstitialDisplayed");
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    /**
     * 加载原生模式的广告
     *
     * @param context  上下文
     * @param adId     广告ID
     * @param listener 广告加载监听
     */
    public void loadNative(Context context, String adId, final AdCallback listener) {
        this.listener = listener;

        if (config != null) {
            List<String> testDevices = config.getTestDevices();
            if (testDevices != null) {
                for (String device : testDevices) {
                    AdSettings.addTestDevice(device);
                }
            }
        }
        nativeAd = new NativeAd(context, adId);
        // The listener is attached before loadAd, so the result reaches onAdLoaded or onError.
        nativeAd.setAdListener(this);
        nativeAd.loadAd();
        Logger.i(TAG, "start load native");
    }

    /**
     * Works like loadNative but creates an interstitial, which onAdLoaded reports as model type 1.
     */
    public void loadInterstitial(Context context, String adId, final AdCallback listener) {
        this.listener = listener;

        if (config != null) {
            List<String> testDevices = config.getTestDevices();
            if (testDevices != null) {
                for (String device : testDevices) {
                    AdSettings.addTestDevice(device);
                }
            }
        }

        interstitialAd = new InterstitialAd(context, adId);
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
        Logger.i(TAG, "start load interstitial");
    }
}
