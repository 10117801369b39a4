/*
 * Inflates a user card and fills it from a User: a Glide-loaded avatar, name, age, gender icon,
 * VIP badge, city and a bubble view. setUserInfo can be called again on the same view; it cancels
 * the previous avatar load and shows the bubble at once. hideBubble, showBubble and toggleBubble
 * fade the bubble, with bubbleVisible recording the state last asked for.
 */
package com.torsavex.addf.library.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.AnimatorHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;

public class UserInfoView extends RelativeLayout {
    private RoundedImageView avatarView;
    private TextView usernameView;
    private ImageView genderView;
    private TextView ageView;
    private ImageView vipView;
    private TextView cityView;
    private View bubbleView;
    /**
     * Set before the fade starts, so a toggle during a running fade goes by the requested state
     * rather than the current alpha.
     */
    private boolean bubbleVisible;
    private Context context;
    /**
     * Kept so that the next setUserInfo call can cancel this load.
     */
    private SimpleTarget<Bitmap> avatarTarget;

    public UserInfoView(Context context) {
        this(context, null);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(
                ChatResources.Layout.randomchat_v_random_chat_user_info, this, true);
        avatarView = (RoundedImageView) findViewById(ChatResources.Id.randomchat_user_info_avatar);
        usernameView = (TextView) findViewById(ChatResources.Id.randomchat_user_info_username);
        genderView = (ImageView) findViewById(ChatResources.Id.randomchat_user_info_gender);
        ageView = (TextView) findViewById(ChatResources.Id.randomchat_user_info_age);
        vipView = (ImageView) findViewById(ChatResources.Id.randomchat_user_info_vip);
        cityView = (TextView) findViewById(ChatResources.Id.randomchat_user_info_city);
        bubbleView = findViewById(ChatResources.Id.randomchat_user_info_bubble);
    }

    public void setUserInfo(User user) {
        // Avatar
        if (avatarTarget != null) {
            // Clearing cancels the earlier user's pending load, so a slow result can't replace the
            // new avatar.
            Glide.clear(avatarTarget);
            avatarTarget = null;
        }
        if (TextUtils.isEmpty(user.photoTinyUrl)) {
            // A null or empty URL shows the default image without any request, leaving
            // avatarTarget null.
            avatarView.setImageResource(R.drawable.icon_default_head_gray_white);
        } else {
            avatarTarget = Glide.with(context)
                    .load(user.photoTinyUrl).asBitmap()
                    .placeholder(R.drawable.shape_crop_corner_white)
                    .error(R.drawable.icon_default_head_gray_white)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                                glideAnimation) {
                            avatarView.setImageBitmap(resource);
                        }

                        // A SimpleTarget draws nothing by itself, so this failure case sets the
                        // default image here, just as onResourceReady sets the bitmap.
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            avatarView.setImageResource(R.drawable.icon_default_head_gray_white);
                        }
                    });
        }
        // Username
        usernameView.setText(user.name);
        // Age
        ageView.setText(String.valueOf(user.age));

        if (user.gender == 2) {//女性
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.ic_sex_female);
        } else if (user.gender == 1) {//男性
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.ic_sex_male);
        } else {
            // Any gender code other than 1 or 2 hides the icon, and GONE frees its space in the
            // layout.
            genderView.setVisibility(View.GONE);
        }

        // VIP
        if (user.isVip) {
            vipView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.GONE);
        }

        //City
        if (TextUtils.isEmpty(user.cityName)) {
            // An empty or null city shows the fixed text Earth.
            cityView.setText("Earth");
        } else {
            cityView.setText(user.cityName);
        }
        // Each new user brings the bubble back at full alpha instantly, without a fade.
        bubbleVisible = true;
        bubbleView.setAlpha(1f);
    }

    public void hideBubble() {
        bubbleVisible = false;
        AnimatorHelper.fadeViews(1f, 0f, 100, null, bubbleView);
    }

    public void toggleBubble() {
        if (bubbleVisible) {
            hideBubble();
        } else {
            showBubble();
        }
    }

    public void showBubble() {
        bubbleVisible = true;
        // Always fades up from 0, so calling this while the bubble is already visible makes it
        // blink out and back in.
        AnimatorHelper.fadeViews(0f, 1f, 100, null, bubbleView);
    }


}
