/*
 * Shows the current user's own row in a boost chart (rank, name, daily boost count and avatar) and
 * handles taps on its boost button. ButterKnife binds the views and the click handler in the
 * constructor. showUser then fills them and does nothing for a null user. A tap opens
 * BoostActivity when the user is logged in; otherwise it sets ActivityStack's static default type
 * and opens sign-up instead.
 */
package com.torsavex.addf.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.BoostActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.EventTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;

public class ChartMePresenter {
    private Context context;

    @BindView(R.id.chart_me_rank_num) TextView rankNum;
    @BindView(R.id.chart_me_photo) RoundedImageView photo;
    @BindView(R.id.chart_me_name) TextView name;
    @BindView(R.id.chart_me_boost_me) TextView boostMe;
    @BindView(R.id.chart_me_boost_count) TextView boostCount;

    public ChartMePresenter(View itemView, Context context) {
        ButterKnife.bind(this, itemView);
        this.context = context;
    }

    /**
     * The static ActivityStack.defaultType is written only on the sign-up path, before that screen
     * is launched; the logged-in path only logs the event and opens BoostActivity.
     */
    @OnClick(R.id.chart_me_boost_me)
    void boostMe() {
        if (UserManager.getInstance(context).isLoggedIn()) {
            EventTracker.logEvent(context, "topcharts_today_boostme_click_v26");
            Intent intent = new Intent(context, BoostActivity.class);
            context.startActivity(intent);
        } else {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            Intent intent = new Intent(context, SignUpActivity.class);
            context.startActivity(intent);
        }
    }

    public void showUser(User user) {
        if (user != null) {
            // A rank of 0 is shown as "-", while any other value is shown as its number, for
            // example 5 as "5".
            if (user.boostRank != 0) {
                rankNum.setText(String.valueOf(user.boostRank));
            } else {
                rankNum.setText("-");
            }
            name.setText(user.name);
            // A count of 0 is shown as "0", and any other count as its number, for example 12 as
            // "12".
            if (user.dailyBoostCount != 0) {
                boostCount.setText(String.valueOf(user.dailyBoostCount));
            } else {
                boostCount.setText("0");
            }
            // The photo view changes only through onResourceReady, on a successful load; the
            // application context keeps the request independent of any activity's lifecycle.
            Glide.with(context.getApplicationContext())
                    .load(user.photoTinyUrl)
                    .asBitmap()
                    .animate(R.anim.anim_crop_image_fade)
                    .placeholder(R.color.white)
                    .error(R.drawable.icon_default_head_white_gray_300)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            photo.setImageBitmap(resource);
                        }
                    });
        }
    }
}
