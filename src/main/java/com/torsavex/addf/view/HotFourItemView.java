/*
 * A card for one user in a four-user row: it inflates its layout, keeps public references to the
 * avatar, age, VIP badge and boost views, and setUserModel fills them from a User. The avatar goes
 * through ImageLoader.loadUserAvatarRounded; the rest is text, background and visibility choices.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

public class HotFourItemView extends RelativeLayout {

    public HotFourItemView(Context context) {
        super(context);
        initView(context);
    }

    public HotFourItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HotFourItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v_hot_four_user, this);
        vipView = (ImageView) findViewById(R.id.user_vip);
        avatar = (RoundedImageView) findViewById(R.id.user_avatar);
        ageView = (TextView) findViewById(R.id.user_age);
        boostLayout = (LinearLayout) findViewById(R.id.user_boost);
        boostCountView = (TextView) findViewById(R.id.user_boost_count);
    }

    public ImageView vipView;

    public RoundedImageView avatar;
    public TextView ageView;
    public LinearLayout boostLayout;
    public TextView boostCountView;

    public void setUserModel(final User user){
        ImageLoader.loadUserAvatarRounded(user, avatar);
        ageView.setText(String.valueOf(user.age));
        // Gender 1 gets the blue age background and 2 the red one; any other value leaves whatever
        // background is already set.
        if (user.gender == 1) {
            ageView.setBackgroundResource(R.drawable.bg_shape_age_blue_color);
        } else if (user.gender == 2){
            ageView.setBackgroundResource(R.drawable.bg_shape_age_red_color);
        }
        if (user.isVip) {
            vipView.setVisibility(VISIBLE);
        } else {
            vipView.setVisibility(GONE);
        }
        // Boost display: 0 or below hides the whole block; exactly 1 shows the block without a
        // number; 2 to 999 show the number; anything above 999 is capped, so 1500 shows "999+".
        if (user.boostCount > 0) {
            boostLayout.setVisibility(VISIBLE);
            if (user.boostCount == 1) {
                boostCountView.setVisibility(GONE);
            } else if (user.boostCount > 999) {
                boostCountView.setVisibility(VISIBLE);
                boostCountView.setText("999+");
            } else {
                boostCountView.setVisibility(VISIBLE);
                boostCountView.setText(String.valueOf(user.boostCount));
            }
        } else {
            boostLayout.setVisibility(GONE);
        }
    }
}
