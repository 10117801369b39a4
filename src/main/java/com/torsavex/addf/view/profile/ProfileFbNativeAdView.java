/*
 * Fills a profile-style card for a Facebook native ad. bind() loads the user's small photo with
 * Glide and shows the user's name beside the ad's icon, cover, title, body and call-to-action. It
 * then rebuilds the AdChoices badge and registers the clickable views with the ad. The ad is
 * unregistered when the card is detached.
 */
package com.torsavex.addf.view.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileFbNativeAdView extends RelativeLayout {

    /**
     * These fields are public, so outside code can reach the views directly after construction.
     */
    public ImageView adIcon;
    public TextView adName;
    public Button downloadButton;
    public TextView adDesc;
    public RoundedImageView userIcon;
    public TextView userName;
    private RoundedImageView adImage;
    private RelativeLayout adChoiceContainer;
    private AdChoicesView adChoicesView;

    private NativeAd nativeAd;

    private Context context;

    public ProfileFbNativeAdView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.v_profile_fb_native, this, true);
        adIcon = (ImageView) findViewById(R.id.ad_icon);
        adName = (TextView) findViewById(R.id.ad_name);
        downloadButton = (Button) findViewById(R.id.ad_button_download);
        adDesc = (TextView) findViewById(R.id.ad_desc);
        adImage = (RoundedImageView) findViewById(R.id.ad_image);
        userIcon = (RoundedImageView) findViewById(R.id.profile_complete_fb_icon);
        userName = (TextView) findViewById(R.id.profile_complete_fb_user_name);
        adChoiceContainer = (RelativeLayout) findViewById(R.id.ad_choice_container);
    }

    /**
     * Runs the bound ad's unregisterView() on detach. If bind was never called, nothing happens.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    public void bind(NativeAd ad, User user) {
        // The photo loads asynchronously, and userIcon is set only in onResourceReady, so on
        // failure it keeps whatever the layout shows.
        Glide.with(getContext())
                .load(user.photoTinyUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        userIcon.setImageBitmap(resource);
                    }
                })
        ;
        userName.setText(user.name);

        // The new ad replaces any earlier one, and only that replacement is unregistered on
        // detach.
        nativeAd = ad;
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), adImage);
        adName.setText(nativeAd.getAdTitle());
        adDesc.setText(nativeAd.getAdBody());
        downloadButton.setText(nativeAd.getAdCallToAction());

        // Removing the old badge first means rebinding never leaves two AdChoices views in the
        // container.
        if (adChoicesView != null) {
            adChoiceContainer.removeView(adChoicesView);
        }
        // make the ad choices view
        adChoicesView = new AdChoicesView(getContext(), ad, true);
        // The badge is added with default parameters, and the later setLayoutParams call replaces
        // them, pinning it to the bottom-left corner, since -1 means TRUE.
        adChoiceContainer.addView(adChoicesView);
        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM, -1);
        params.addRule(ALIGN_PARENT_LEFT, -1);
        adChoicesView.setLayoutParams(params);

        // The download button is always clickable. The cover image is added only when the
        // fbNativeActionProfile setting is 1, which is a different setting from the one the
        // completion card checks.
        List<View> list = new ArrayList<>();
        list.add(downloadButton);
        if (GlobalParams.getInstance(context).fbNativeActionProfile == 1) {
            list.add(adImage);
        }
        nativeAd.registerViewForInteraction(this, list);
    }

}
