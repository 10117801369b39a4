/*
 * One row of a hall list: after inflating, ButterKnife binds its photo, name, time and two
 * decoration views, and setUserModel shows a User's name, fameDay text and tiny photo. Glide loads
 * the photo as a bitmap with a fade animation, white while loading and a default head on error.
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.makeramen.roundedimageview.RoundedImageView;

public class HallItemView extends RelativeLayout {

    @BindView(R.id.hall_photo)
    RoundedImageView photo;

    @BindView(R.id.hall_name)
    TextView name;

    @BindView(R.id.hall_time)
    TextView time;

    @BindView(R.id.rl_hall_head)
    RelativeLayout hallHead;
    @BindView(R.id.hall_hover)
    ImageView hallHover;

    private Context context;

    public HallItemView(Context context) {
        this(context, null);
    }

    public HallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v_hall_chart_item, this);
        // Binding goes through HallItemView_ViewBinding and must follow the inflate, since every
        // bound id is required.
        ButterKnife.bind(this);
        this.context=context;
    }

    public void setUserModel(final User user){
       this.user=user;
        name.setText(user.name);
        time.setText(user.fameDay);
        // A plain BitmapImageViewTarget puts the decoded bitmap on photo and also shows the
        // placeholder and error drawables.
        Glide.with(context).load(user.photoTinyUrl).asBitmap().animate(R.anim.anim_crop_image_fade)
                .placeholder(R.color.white)
                .error(R.drawable.icon_default_head_white_gray_300)
                .into(new BitmapImageViewTarget(photo));
    }
    private User user;
}
