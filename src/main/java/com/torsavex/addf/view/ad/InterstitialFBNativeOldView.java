/*
 * Lays out a Facebook Audience Network native ad with media, icon, title, body, rating, a
 * call-to-action button and a close button. The constructor inflates the layout and wires the
 * button clicks. setFBNativeAd then fills every view from the ad, rebuilds the AdChoices badge and
 * registers the clickable views with the ad. Close and ad clicks go to an InterstitialListener set
 * through setListener.
 */
package com.torsavex.addf.view.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.view.RatingStarView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.tool.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class InterstitialFBNativeOldView extends RelativeLayout implements View.OnClickListener {

    public MediaView mediaView;
    public ImageView iconView;
    public TextView nameView;
    public Button downloadButton;
    public TextView descView;
    public RatingStarView ratingView;
    private Context context;
    private ImageView closeButton;
    private InterstitialListener listener;
    private NativeAd nativeAd;
    private Drawable placeholderDrawable;
    private Drawable loadingDrawable;
    private AdChoicesView adChoicesView;
    private RelativeLayout choiceContainer;

    public InterstitialFBNativeOldView(Context context) {
        super(context);
        initViews(context);
    }

    public InterstitialFBNativeOldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout's children directly under it.
        View content = LayoutInflater.from(context).inflate(R.layout.v_interstitial, this);
        mediaView = (MediaView) content.findViewById(R.id.ad_image);
        iconView = (ImageView) content.findViewById(R.id.ad_icon);
        nameView = (TextView) content.findViewById(R.id.ad_name);
        downloadButton = (Button) content.findViewById(R.id.ad_button_download);
        ratingView = (RatingStarView) content.findViewById(R.id.ad_rate);
        closeButton = (ImageView) content.findViewById(R.id.ad_close);
        descView = (TextView) content.findViewById(R.id.ad_desc);
        choiceContainer = (RelativeLayout) content.findViewById(R.id.ad_choice_container);

        downloadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        setupPlaceholders(context);
    }

    private void setupPlaceholders(Context context) {
        // Both drawables come from one resource but get separate bounds: the loading one spans the
        // screen width by the native ad height dimension, and the placeholder is a 64dp square.
        loadingDrawable = context.getResources().getDrawable(R.drawable.bg_image_view_loading);
        placeholderDrawable = context.getResources().getDrawable(R.drawable.bg_image_view_loading);

        loadingDrawable.setBounds(0, 0, DensityUtils.getScreenWidth(context), (int) context.getResources().getDimension(R.dimen.height_of_native_ad_bg));
        placeholderDrawable.setBounds(0, 0, DensityUtils.dp(context, 64.0F), DensityUtils.dp(context, 64.0F));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are ignored while no listener is set.
        if (id == R.id.ad_close) {
            if (listener != null) {
                listener.onCloseClicked();
            }
        } else if (id == R.id.ad_button_download || id == R.id.ad_icon) {
            if (listener != null) {
                listener.onAdClicked(nativeAd);
            }
        }
    }

    /**
     * Can be called again with a new ad; the previous AdChoices badge is removed first, so only
     * one is ever shown.
     */
    public void setFBNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        // The placeholder stays visible until the icon download replaces it.
        iconView.setImageDrawable(placeholderDrawable);
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, iconView);
        mediaView.setNativeAd(nativeAd);
        // The rating view is given the icon URL, not a numeric rating.
        ratingView.bindRating(adIcon.getUrl());
        nameView.setText(nativeAd.getAdTitle());
        descView.setText(nativeAd.getAdBody());
        downloadButton.setText(nativeAd.getAdCallToAction());
        if (adChoicesView != null) {
            choiceContainer.removeView(adChoicesView);
        }
        // The new badge is pinned to the bottom-left corner of its container.
        adChoicesView = new AdChoicesView(getContext(), ad, true);
        choiceContainer.addView(adChoicesView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        adChoicesView.setLayoutParams(params);
        List<View> allClickableViews = new ArrayList<>();
        allClickableViews.add(downloadButton);
        // The download button is always clickable for the ad; the media and icon are added only
        // when fbNativeActionInterstitial is 1.
        if (GlobalParams.getInstance(context).fbNativeActionInterstitial == 1) {
            allClickableViews.add(mediaView);
            allClickableViews.add(iconView);
        }
        // This whole view is registered as the ad container, with only the listed views acting as
        // click targets.
        nativeAd.registerViewForInteraction(this, allClickableViews);
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * onAdClicked receives the bound ad, which is null if setFBNativeAd has not been called.
     */
    public interface InterstitialListener {
        void onCloseClicked();

        void onAdClicked(NativeAd nativeAd);
    }
}
