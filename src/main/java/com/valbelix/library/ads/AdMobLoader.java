/*
 * Loads one AdMob ad as an interstitial, a native express view or a native advanced ad, and
 * reports the outcome to a single AdCallback. The class is its own Google AdListener, so every
 * format's result reaches the shared onAdLoaded, which works out what loaded by checking which ad
 * field the load method filled in. Native advanced ads are instead delivered through the content
 * and app-install listeners via notifyNativeLoaded. Fields are never cleared, and AdLoader2
 * creates a fresh instance for each load.
 */
package com.valbelix.library.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.tool.common.utils.Logger;

import java.util.List;

/**
 * admob广告加载器
 */
class AdMobLoader extends AdListener {
    @Override
    public void onAdClosed() {
        Logger.i(TAG, "onAdClosed");
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * Releases any express view before reporting failure, so AdLoader2 can move to its next entry.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        destroyExpressAd();
        Logger.e(TAG, "onAdFailedToLoad " + errorCode);
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    @Override
    public void onAdLeftApplication() {
        Logger.i(TAG, "onAdLeftApplication");
    }

    /**
     * Formats are checked in a fixed order. Example: after loadInterstitial, interstitialAd is set
     * and loaded, giving model type 3; after loadNativeExpress only expressAdView is set, giving
     * type 2. A native advanced request has requestType 1, so this callback only logs and
     * notifyNativeLoaded sends the model; any other case counts as a failure.
     */
    @Override
    public void onAdLoaded() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Logger.i(TAG, "onAdLoaded interstitialAd");
            AdModel adModel = new AdModel();
            adModel.type = 3;
            adModel.adMobInterstitial = interstitialAd;
            if (listener != null) {
                listener.onAdLoaded(adModel);
            }
        } else if (expressAdView != null) {
            Logger.i(TAG, "onAdLoaded nativeExpressAdView");
            AdModel adModel = new AdModel();
            adModel.type = 2;
            adModel.adMobExpressView = expressAdView;
            if (listener != null) {
                listener.onAdLoaded(adModel);
            }
        } else {
            // 自定义模式的广告由内容/应用安装回调单独通知
            if (nativeAd != null || requestType == 1) {
                Logger.i(TAG, "onAdLoaded nativeAdAdvanced");
            } else {
                Logger.i(TAG, "onAdLoaded Error");
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        }
    }

    /**
     * Opening an express view means the user tapped it, so it is reported as a click; opening an
     * interstitial means it is on screen, so it is reported as displayed.
     */
    @Override
    public void onAdOpened() {
        Logger.i(TAG, "onAdOpened");
        if (listener != null) {
            if (expressAdView != null) {
                listener.onAdClicked();
            } else if (interstitialAd != null) {
                listener.onAdDisplayed();
            }
        }
    }

    private static final String TAG = "AdMobAgent";
    /**
     * Replaced by each load method, so only the most recent caller is notified.
     */
    private AdCallback listener = null;
    private InterstitialAd interstitialAd = null;
    private NativeExpressAdView expressAdView = null;
    /**
     * Filled by whichever native advanced callback fires, a content ad or an app-install ad.
     */
    private NativeAd nativeAd = null;
    private AdConfig2 config = null;
    /**
     * 1 marks a native advanced request, so that onAdLoaded does not treat the lack of an
     * interstitial or express view as an error; it is 0 otherwise.
     */
    private int requestType = 0;

    /**
     * Config may be null; the load methods then build requests with no test devices and, for
     * express views, with no size set here.
     */
    public AdMobLoader(AdConfig2 config) {
        this.config = config;
    }

    /**
     * admob 自定义广告加载方式(目前从NativeContentAd和NativeAppInstallAd回调接口获取)
     *
     * @param context  上下文
     * @param adId     广告位id
     * @param listener 广告加载监听
     */
    public void loadNativeAdvanced(Context context, String adId, final AdCallback listener) {
        // Set before the request starts, so a generic onAdLoaded arriving ahead of the content or
        // app-install callback is not taken as a failure.
        requestType = 1;
        Logger.i(TAG, "loadNativeAdvancedAd adId = " + adId);
        this.listener = listener;
        AdLoader.Builder builder = new AdLoader.Builder(context, adId);
        // Both content and app-install formats are requested; whichever arrives is stored in
        // nativeAd and reported as model type 4.
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                nativeAd = nativeContentAd;
                Logger.i(TAG, "loadNativeAdvancedAd onContentAdLoaded");
                notifyNativeLoaded();
            }
        });

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                nativeAd = nativeAppInstallAd;
                Logger.i(TAG, "loadNativeAdvancedAd onAppInstallAdLoaded");
                notifyNativeLoaded();
            }
        });

        // Registers this object for the generic events, such as failure to load, open and close.
        builder.withAdListener(this);

        // Video assets in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .setAdChoicesPlacement(0).build();
        builder.withNativeAdOptions(adOptions);
        // Each device id from the config is added to the request as a test device.
        AdRequest.Builder tmpBuilder = new AdRequest.Builder();
        if (config != null) {
            List<String> testDevices = config.getTestDevices();
            if (testDevices != null) {
                for (String device : testDevices) {
                    tmpBuilder.addTestDevice(device);
                    Logger.i(TAG, "device = " + device);
                }
            }
        }
        AdRequest adRequest = tmpBuilder.build();
        // Building or starting the loader can throw; any exception is reported as a failure, so
        // the waterfall goes on instead of stopping.
        try {
            AdLoader loader = builder.build();
            loader.loadAd(adRequest);
            Logger.i(TAG, "start load native advanced ad");
        } catch (Exception e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onAdFailed();
            }
        }
    }

    /**
     * The model carries whichever NativeAd subtype arrived last, under type 4.
     */
    private void notifyNativeLoaded() {
        AdModel adModel = new AdModel();
        adModel.type = 4;
        adModel.adMobNativeAd = nativeAd;
        if (listener != null) {
            listener.onAdLoaded(adModel);
        }
    }

    /**
     * Pauses the view before destroying it; does nothing when no express request was made.
     */
    public void destroyExpressAd() {
        if (null != expressAdView) {
            expressAdView.pause();
            expressAdView.destroy();
        }
    }

    /**
     * admob的插屏类型广告加载器
     *
     * @param context  上下文
     * @param listener 广告加载监听
     */
    public void loadInterstitial(Context context, String adId, final AdCallback listener) {
        Logger.i(TAG, "loadInterstitialAd adId=" + adId);
        this.listener = listener;
        interstitialAd = new InterstitialAd(context);
        // The listener is attached before loadAd, so this request's callbacks all reach this
        // object.
        interstitialAd.setAdListener(this);
        interstitialAd.setAdUnitId(adId);

        AdRequest.Builder tmpBuilder = new AdRequest.Builder();
        if (config != null) {
            List<String> testDevices = config.getTestDevices();
            if (testDevices != null) {
                for (String device : testDevices) {
                    tmpBuilder.addTestDevice(device);
                }
            }
        }

        AdRequest adRequest = tmpBuilder.build();

        interstitialAd.loadAd(adRequest);
        Logger.i(TAG, "start load interstitial");
    }

    /**
     * admob的原生模式加载广告
     *
     * @param context  上下文
     * @param listener 广告加载监听
     */
    public void loadNativeExpress(Context context, String adId, final AdCallback listener) {
        Logger.i(TAG, "loadNativeExpressAd adId=" + adId);
        this.listener = listener;
        expressAdView = new NativeExpressAdView(context);
        // 在expressAdsView设置options，这样视频广告将会在静默状态播放
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true).build();
        expressAdView.setVideoOptions(videoOptions);

        expressAdView.setAdListener(this);
        expressAdView.setAdUnitId(adId);
        AdRequest.Builder tmpBuilder = new AdRequest.Builder();
        if (config != null) {
            AdSize size = config.getSize();
            if (size != null) {
                Logger.i(TAG, "adSize.width=" + size.getWidth() + ", adSize.height="
                        + size.getHeight());
                // Applied only when the config supplies a size; otherwise the view is left without
                // one set here.
                expressAdView.setAdSize(size);
            }
            List<String> testDevices = config.getTestDevices();
            if (testDevices != null) {
                for (String device : testDevices) {
                    tmpBuilder.addTestDevice(device);
                }
            }
        }

        AdRequest adRequest = tmpBuilder.build();
        // A synchronous exception is reported the same way as an asynchronous load failure, so the
        // waterfall still advances.
        try {
            expressAdView.loadAd(adRequest);
            Logger.i(TAG, "start load native express ad");
        } catch (Exception e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onAdFailed();
            }
        }
    }

}
