/*
 * Fills a vertical card for a Facebook native ad in the profile-completion overlay. init()
 * inflates the layout and finds its views. bind() fills in the user's name and the ad's icon,
 * cover, title, body and call-to-action, then adds a fresh AdChoices badge and registers the
 * clickable views with the ad. The ad is unregistered again when the card leaves the window.
 */
package com.torsavex.addf.view.profile;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.User;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileCompletionFbAdView extends LinearLayout {

    private RoundedImageView coverImage;
    private RoundedImageView icon;
    private TextView nameText;
    private TextView descText;
    private Button downloadButton;
    private RelativeLayout adChoiceContainer;
    private AdChoicesView adChoicesView;

    private NativeAd nativeAd;

    private Context context;

    private TextView userName;

    public ProfileCompletionFbAdView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.v_user_profile_completion_fb_ad, this, true);
        // The 15dp padding goes on all four sides of the card.
        int padding = DensityUtils.dpToPx(context, 15F);
        setPadding(padding, padding, padding, padding);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        userName = (TextView) findViewById(R.id.profile_complete_fb_user_name);
        coverImage = (RoundedImageView) findViewById(R.id.profile_complete_fb_cover);
        icon = (RoundedImageView) findViewById(R.id.profile_complete_fb_icon);
        nameText = (TextView) findViewById(R.id.profile_complete_fb_name);
        descText = (TextView) findViewById(R.id.profile_complete_fb_desc);
        downloadButton = (Button) findViewById(R.id.profile_complete_fb_btn);
        adChoiceContainer = (RelativeLayout) findViewById(R.id.ad_choice_container);
    }

    /**
     * This runs the bound ad's unregisterView() when the card leaves the window. If bind was never called,
     * nothing happens.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    /**
     * Each call replaces the stored ad, and that ad is the one onDetachedFromWindow() will
     * unregister. A null nativeAd or user throws here.
     */
    public void bind(NativeAd nativeAd, User user) {
        this.nativeAd = nativeAd;

        userName.setText(user.name);

        NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), icon);
        NativeAd.downloadAndDisplayImage(this.nativeAd.getAdCoverImage(), coverImage);
        nameText.setText(this.nativeAd.getAdTitle());
        descText.setText(this.nativeAd.getAdBody());
        downloadButton.setText(this.nativeAd.getAdCallToAction());

        // Removing the previous badge keeps a second bind from stacking two AdChoices views in the
        // container.
        if (adChoicesView != null) {
            adChoiceContainer.removeView(adChoicesView);
        }
        // make the ad choices view
        adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Passing -1 to addRule sets the rule on (RelativeLayout.TRUE), which centres the badge
        // vertically at the container's right edge.
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        adChoicesView.setLayoutParams(params);
        adChoiceContainer.addView(adChoicesView, params);

        // The download button is always clickable. The cover image joins it only when the
        // fbNativeActionSuccess setting equals 1, so any other value leaves the cover inert.
        List<View> list = new ArrayList<>();
        list.add(downloadButton);
        if (GlobalParams.getInstance(context).fbNativeActionSuccess == 1) {
            list.add(coverImage);
        }
        this.nativeAd.registerViewForInteraction(this, list);
    }
}
