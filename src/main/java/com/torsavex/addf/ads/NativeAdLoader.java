/*
 * Loads one ad from the adsProfile configs, sized to the full screen width and the height below
 * the nav_margin_top offset, and passes it to an optional listener. Each load replaces the loader
 * and listener. onAdFailed does nothing, so the listener hears only of success.
 */
package com.torsavex.addf.ads;

import android.content.Context;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.AdConfigModel;
import com.valbelix.library.ads.AdCallback;
import com.valbelix.library.ads.AdConfig2;
import com.valbelix.library.ads.AdLoader2;
import com.valbelix.library.ads.AdModel;
import com.tool.common.utils.DensityUtils;

public class NativeAdLoader implements AdCallback {
	private AdLoader2 loader = null;
	private AdModel ad;
	private AdLoadListener listener;

	public void load(Context context, AdLoadListener listener) {
		this.listener = listener;
		loader = new AdLoader2(context, AdConfigModel.toAdConfigs(GlobalParams.getInstance(context).adsProfile));
		int w = DensityUtils.pxToDp(context, DensityUtils.getScreenWidth(context));
		int h = DensityUtils.getScreenHeight(context);
		int statusBar = context.getResources().getDimensionPixelOffset(R.dimen.nav_margin_top);
		// Unlike InterstitialManager, no extra 86 dp is taken off the height.
		int dpHeight = DensityUtils.pxToDp(context, h - statusBar);
		AdConfig2 config = new AdConfig2.Builder().setSize(w, dpHeight).build();
		loader.setConfig(config);
		loader.setListener(this);
		loader.startLoad();
	}

	public interface AdLoadListener {
		void onLoaded(AdModel ad);
	}

	@Override
	public void onAdLoaded(AdModel ad) {
		this.ad = ad;
		// The ad is stored even without a listener, but this class gives no getter for it.
		if (this.listener != null) {
			this.listener.onLoaded(ad);
		}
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
}
