/*
 * Carries the ad size and test device list that the AdMob and Facebook loaders read while building
 * requests; instances are made through Builder.
 */
package com.valbelix.library.ads;

import com.google.android.gms.ads.AdSize;

import java.util.List;

public class AdConfig2 {
  private List<String> testDevices;
  private AdSize size;

  public AdConfig2(Builder builder) {
    // Width and height stay 0 when setSize was never called, which gives an AdSize of 0 by 0.
    size = new AdSize(builder.width, builder.height);
    testDevices = builder.testDevices;
  }

  public AdSize getSize() {
    return size;
  }

  public List<String> getTestDevices() {
    return testDevices;
  }

  public static final class Builder {
    private List<String> testDevices;
    private int width;
    private int height;

    public Builder setSize(int width, int height) {
      this.width = width;
      this.height = height;
      return this;
    }

    public AdConfig2 build() {
      return new AdConfig2(this);
    }
  }
}
