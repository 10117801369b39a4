/*
 * Builds an AdMob native ad view for a content ad or an app-install ad, using a separate layout
 * for each kind. The constructor inflates the matching layout, registers each asset view with the
 * ad view, fills it from the ad and calls setNativeAd last. The result is exposed through adView,
 * which stays null for any other kind of ad.
 */
package com.torsavex.addf.view.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.utils.Logger;

import java.util.List;

public class AdmobNativeAdHolder {

    /**
     * Set only for content and app-install ads; for any other ad it stays null, so callers must
     * check it before use.
     */
    public NativeAdView adView;

    public AdmobNativeAdHolder(Context context, NativeAd nativeAd) {
        inflateAdView(context, nativeAd);
    }

    private void inflateAdView(Context context, NativeAd nativeAd) {
        Logger.logTagged("ad_debug", "AdmobNativeAdvancedView setAd");
        if (nativeAd instanceof NativeContentAd) {
            // This layout's root must be a NativeContentAdView, its call-to-action an AdButtonView
            // and its image a RoundedImageView, because later casts rely on them.
            NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.v_interstitial_admob_native_advanced_ad, null);
            NativeContentAd contentAd = (NativeContentAd) nativeAd;
            this.adView = adView;
            populateContentAdView(contentAd, adView);
        } else if (nativeAd instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
            // This layout's root must be a NativeAppInstallAdView, with a MediaView and an
            // ImageView for the main media.
            NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.v_interstitial_admob_native_advanced_install_ad, null);
            NativeAppInstallAd installAd = (NativeAppInstallAd) nativeAd;
            this.adView = adView;
            populateAppInstallAdView(installAd, adView);
        }
    }

    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        Logger.logTagged("ad_debug", "populateAppInstallAdView");
        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.ad_name));
        adView.setBodyView(adView.findViewById(R.id.ad_desc));
        adView.setCallToActionView(adView.findViewById(R.id.ad_button_download));
        adView.setIconView(adView.findViewById(R.id.ad_logo));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);

        // Video ads use the MediaView and hide the still image; other ads hide the MediaView and
        // show the first image, if there is one.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            if (images != null && images.size() != 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }
        // setNativeAd is called only after every asset view is registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setHeadlineView(adView.findViewById(R.id.ad_name));
        adView.setBodyView(adView.findViewById(R.id.ad_desc));
        adView.setCallToActionView(adView.findViewById(R.id.ad_button_download));
        adView.setLogoView(adView.findViewById(R.id.ad_logo));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((AdButtonView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo hides the logo view rather than leaving an empty image.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Only the first image is shown; with no images the image view keeps whatever the layout
        // gives it.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images != null && images.size() > 0) {
            ((RoundedImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeContentAd);
    }
}
