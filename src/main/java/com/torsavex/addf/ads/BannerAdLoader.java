/*
 * Loads one ad from the adsProfileSuccess configs and keeps it for later display. It registers
 * itself as the loader's callback, and getAd returns null until onAdLoaded has stored an ad.
 */
package com.torsavex.addf.ads;

import android.content.Context;

import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.AdConfigModel;
import com.valbelix.library.ads.AdCallback;
import com.valbelix.library.ads.AdConfig2;
import com.valbelix.library.ads.AdLoader2;
import com.valbelix.library.ads.AdModel;
import com.tool.common.utils.DensityUtils;

public class BannerAdLoader implements AdCallback {
	private AdLoader2 loader = null;
	private AdModel ad = null;

	@Override
	public void onAdLoaded(AdModel ad) {
		this.ad = ad;
	}

	@Override
	public void onAdDisplayed() {
	}

	@Override
	public void onAdFailed() {
	}

	@Override
	public void onAdClicked() {
	}

	@Override
	public void onAdClosed() {
	}

	public AdModel getAd() {
		return ad;
	}

	/**
	 * Each call replaces the previous loader. A late callback from an earlier loader can still
	 * overwrite ad.
	 */
	public void load(Context context) {
		AdConfigModel[] models = GlobalParams.getInstance(context).adsProfileSuccess;
		loader = new AdLoader2(context, AdConfigModel.toAdConfigs(models));
		// Screen width in dp minus a 30 dp margin. A 360 dp screen gives 330 wide by 392 tall.
		int w = DensityUtils.pxToDp(context, DensityUtils.getScreenWidth(context)) - 30;
		int dpHeight = 98 * 4; // 98dp * 4
		AdConfig2 config = new AdConfig2.Builder().setSize(w, dpHeight).build();
		loader.setConfig(config);
		loader.setListener(this);
		loader.startLoad();
	}
}
