/*
 * Runs a waterfall over an array of AdItem entries: startLoad tries the first entry, and each
 * failure reported by a Facebook or AdMob loader moves on to the next, until one loads or the
 * array runs out. It is itself the AdCallback handed to every per-network loader, so it tracks
 * progress in state and forwards load, display, click and close events to the listener from
 * setListener. Call setConfig and setListener before startLoad, because each loader is created
 * with the config at the moment its entry is tried.
 */
package com.valbelix.library.ads;

import android.content.Context;

import com.tool.common.utils.Logger;

/** 负责加载广告的控制中心 */
public class AdLoader2 implements AdCallback {
  private AdCallback listener;

  private Context context;

  /**
   * Tried in array order; null entries and unknown type codes are skipped.
   */
  private AdItem[] adItems;
  private AdModel adModel = null;

  private FacebookLoader facebookLoader;
  private AdMobLoader adMobLoader;
  private AdConfig2 config;
  private int index = 0;
  /**
   * 0 before startLoad, 1 while entries are being tried, 2 after a load succeeds, 3 once every
   * entry failed or none were given.
   */
  private int state = 0;

  /**
   * Only the application context is kept, so a loader that outlives an activity does not hold that
   * activity.
   */
  public AdLoader2(Context context, AdItem[] adItems) {
    this.context = context.getApplicationContext();
    this.adItems = adItems;
  }

  /**
   * Example with two entries: a failure at index 1 makes index 2, which equals the length, so
   * state becomes 3 and the listener gets a single onAdFailed.
   */
  private void loadNextItem() {
    index++;
    if (index < adItems.length) {
      AdItem item = adItems[index];
      loadItem(item);
    } else {
      state = 3;
      if (listener != null) {
        listener.onAdFailed();
      }
      Logger.i(TAG, "no ads");
    }
  }

  private void loadAdMobInterstitial(String adId) {
    adMobLoader = new AdMobLoader(config);
    adMobLoader.loadInterstitial(context, adId, this);
  }

  /**
   * Null entries and codes outside 1 to 5 fall through to the next entry recursively, so the stack
   * grows by one level for each skipped entry.
   */
  private void loadItem(AdItem item) {
    if (item == null) {
      loadNextItem();
    } else {
      Logger.i(TAG, "loadAd type = " + item.type);
      boolean isLoading = true;
      switch (item.type) {
        case 1: // facebook 原生
          loadFacebookNative(item.adId);
          break;
        case 2: // facebook 插屏
          loadFacebookInterstitial(item.adId);
          break;
        case 3: // admob 原生模式
          loadAdMobNativeExpress(item.adId);
          break;
        case 4: // admob 插屏
          loadAdMobInterstitial(item.adId);
          break;
        case 5: // admob 自定义模式
          loadAdMobNativeAdvanced(item.adId);
          break;
        default:
          isLoading = false;
          break;
      }
      if (!isLoading) {
        // 当前广告类型不支持,加载下一个
        loadNextItem();
      }
    }
  }

  private void loadFacebookNative(String adId) {
    facebookLoader = new FacebookLoader(config);
    facebookLoader.loadNative(context, adId, this);
  }

  private static final String TAG = "AdLoader";

  /**
   * admob 自定义模式
   *
   * @param adId 广告ID
   */
  private void loadAdMobNativeAdvanced(String adId) {
    adMobLoader = new AdMobLoader(config);
    adMobLoader.loadNativeAdvanced(context, adId, this);
  }

  /**
   * admob expressAd原生模式
   *
   * @param adId 广告ID
   */
  private void loadAdMobNativeExpress(String adId) {
    adMobLoader = new AdMobLoader(config);
    adMobLoader.loadNativeExpress(context, adId, this);
  }

  private void loadFacebookInterstitial(String adId) {
    facebookLoader = new FacebookLoader(config);
    facebookLoader.loadInterstitial(context, adId, this);
  }

  @Override
  public void onAdClosed() {
    if (listener != null) {
      listener.onAdClosed();
    }
  }

  @Override
  public void onAdDisplayed() {
    if (listener != null) {
      listener.onAdDisplayed();
    }
  }

  @Override
  public void onAdClicked() {
    if (listener != null) {
      listener.onAdClicked();
    }
  }

  public int getState() {
    return state;
  }

  public void setConfig(AdConfig2 config) {
    this.config = config;
  }

  /**
   * A success ends the waterfall: no later entries are tried, and the model is kept in adModel.
   */
  @Override
  public void onAdLoaded(AdModel adModel) {
    Logger.e(TAG, "onAdLoaded mListener.onAdLoaded(adModel);");
    state = 2;
    this.adModel = adModel;
    if (listener != null) {
      listener.onAdLoaded(adModel);
    }
  }

  public void setListener(AdCallback listener) {
    this.listener = listener;
  }

  /**
   * Any failure from the current network loader, including a load it could not match to a format,
   * advances to the next entry.
   */
  @Override
  public void onAdFailed() {
    loadNextItem();
  }

  /**
   * Each call starts over from the first entry; a null or empty array goes straight to state 3 and
   * onAdFailed.
   */
  public void startLoad() {
    Logger.i(TAG, "start load ad");
    if (adItems == null || adItems.length == 0) {
      state = 3;
      Logger.i(TAG, "no ad config");
      if (listener != null) {
        listener.onAdFailed();
      }
      return;
    }
    state = 1;
    index = 0;
    loadItem(adItems[index]);
  }
}
