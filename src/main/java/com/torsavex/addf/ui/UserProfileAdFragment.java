/*
 * Renders one ad page for UserProfileActivity's pager. The activity must call setAdData and
 * setUser before the view is created, since createView renders the ad at once. renderAd puts
 * either the AdMob express view or a Facebook native view bound to the user over a random
 * background image, and then wires the close button to move the host pager one page forward.
 */
package com.torsavex.addf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.SkipButton;
import com.torsavex.addf.view.profile.ProfileFbNativeAdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.valbelix.library.ads.AdModel;
import com.tool.common.utils.DensityUtils;

public class UserProfileAdFragment extends BaseSupportFragment {
    private User user;
    private AdModel adData;
    private ImageView backgroundImage;

    private RelativeLayout adContainer;
    private SkipButton closeButton;

    private void renderAd() {
        backgroundImage.setImageResource(UIUtil.randomAdResId());

        View v;

        // type 2 is an AdMob express ad, anything else a Facebook native ad
        if (adData.type == 2) {
            // The express view is a single shared object, so it is removed from any earlier parent
            // first, because a view can have only one parent and addView would throw otherwise.
            NativeExpressAdView view = adData.adMobExpressView;

            ViewParent p = view.getParent();
            if (p != null && p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(view);
            }
            v = view;

            EventTracker.logEvent(getActivity(), "ad_profile_admob");
            EventTracker.logEvent(getActivity(), "ad_admob");

            // Only for the AdMob view, the close button is pushed down 20 dp, converted to pixels
            // for the screen density.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            params.topMargin = DensityUtils.dip2px(activity, 20.0F);
            closeButton.requestLayout();
        } else {
            ProfileFbNativeAdView view = new ProfileFbNativeAdView(activity);
            view.bind(adData.facebookNativeAd, user);
            v = view;

            EventTracker.logEvent(getActivity(), "ad_profile_fb");
            EventTracker.logEvent(getActivity(), "ad_facebook");
        }

        // Either ad view fills the container and is centered in it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adContainer.addView(v, params);

        setupCloseButton();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_user_profile_ad, container, false);

        backgroundImage = (ImageView) view.findViewById(R.id.vip_bg_image);
        adContainer = (RelativeLayout) view.findViewById(R.id.relative_layout);
        closeButton = (SkipButton) view.findViewById(R.id.ad_close);

        renderAd();

        return view;
    }

    /**
     * Closing does not remove the ad page; it only moves the pager to the next page, and only when
     * hosted by UserProfileActivity.
     */
    public void setupCloseButton() {
        closeButton.applyDefaultStyle();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof UserProfileActivity) {
                    ((UserProfileActivity) activity).onPrepared();
                }
            }
        });
    }

    /**
     * Must be set before createView, since renderAd binds the Facebook ad view to this user.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setAdData(AdModel data) {
        this.adData = data;
    }
}
