package com.valbelix.library.ads;

/**
 * AdLoader2 treats onAdFailed from a loader as the signal to try its next configured item.
 */
public interface AdCallback {
  /** 广告加载成功 */
  void onAdLoaded(AdModel adModel);

  /** 广告展示 */
  void onAdDisplayed();

  /** 广告点击 */
  void onAdClicked();

  /** 广告关闭 */
  void onAdClosed();

  /** 广告加载失败 */
  void onAdFailed();
}
