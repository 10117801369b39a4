/*
 * Fills one ranking row from a User: ButterKnife binds the text and photo fields after the layout
 * is inflated, and bindUser writes rank, name, age, boost count and VIP state into them. The photo
 * is fetched by Glide with a fade animation, a placeholder and an error image.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torsavex.addf.R;
import com.torsavex.addf.model.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;

public class ChartItemView extends RelativeLayout {

    @BindView(R.id.chart_user_rank_num)
    TextView rankNum;

    @BindView(R.id.chart_user_photo)
    RoundedImageView photo;
    @BindView(R.id.chart_user_name)
    TextView name;
    @BindView(R.id.chart_user_age)
    TextView age;

    @BindView(R.id.chart_user_today)
    TextView today;

    @BindView(R.id.chart_user_boost_count)
    TextView boostCount;

    private Context context;

    private ImageView vipView;


    public ChartItemView(Context context) {
        this(context, null);
    }

    public ChartItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        // The layout must be inflated into this view before binding, since ButterKnife looks the
        // bound ids up among its children.
        LayoutInflater.from(context).inflate(R.layout.v_chart_item, this);
        // Fills the @BindView fields through ChartItemView_ViewBinding; vipView is not among them
        // and is found by hand below.
        ButterKnife.bind(this);
        this.context = context;
        vipView = (ImageView) findViewById(R.id.chart_user_vip);
    }

    /**
     * type 1 hides the today view, and other values leave its visibility as it is; i is shown as
     * the rank exactly as passed, so i = 3 gives "3".
     */
    public void bindUser(User user, int type, int i) {
        if (type == 1) {
            today.setVisibility(GONE);
        }
        rankNum.setText(String.valueOf(i));
        // The tiny photo is loaded as a bitmap with a fade animation and set on photo by the
        // view target, which also shows the placeholder and error drawables.
        Glide.with(context).load(user.photoTinyUrl).asBitmap().animate(R.anim.anim_crop_image_fade)
                .placeholder(R.drawable.shape_placeholder_white_radius_27)
                .error(R.drawable.icon_default_head_white_gray_300)
                .into(new BitmapImageViewTarget(photo) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        photo.setImageBitmap(resource);
                    }
                });

        name.setText(user.name);
        age.setText(String.valueOf(user.age));
        boostCount.setText(String.valueOf(user.dailyBoostCount));
        // Gender 1 gets the guy age background; every other value, 0 included, gets the girl one.
        if (user.gender == 1) {
            age.setBackgroundResource(R.drawable.bg_chart_guy_age);
        } else {
            age.setBackgroundResource(R.drawable.bg_chart_girl_age);
        }
        // The badge is set in both branches, so a reused row does not keep the previous user's VIP
        // state.
        if (user.isVip) {
            vipView.setVisibility(VISIBLE);
        } else {
            vipView.setVisibility(GONE);
        }
    }
}
