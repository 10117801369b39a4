/*
 * Shows the top three users of a boost chart, each with a photo, a name and a daily boost count.
 * The views are bound through ButterKnife after the layout is inflated. setRankUsers records the
 * chart mode and fills up to three ranks from a list. Tapping a rank's photo calls
 * openUserProfile, which logs an event chosen by the mode and opens UserProfileActivity for that
 * one user. Tapping a rank that has no user yet does nothing.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsavex.addf.R;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.util.EventTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ChartHeaderView extends RelativeLayout {

    private Context context;
    /**
     * Written by every setRankUsers call, even when the list is empty, and read later when a photo
     * is tapped.
     */
    private int mode;

    @BindView(R.id.rank1_boost_count)
    TextView rank1Count;

    @BindView(R.id.rank2_boost_count)
    TextView rank2Count;

    @BindView(R.id.rank3_boost_count)
    TextView rank3Count;

    @BindView(R.id.rank1_photo)
    RoundedImageView rank1Photo;

    @BindView(R.id.rank2_photo)
    RoundedImageView rank2Photo;

    @BindView(R.id.rank3_photo)
    RoundedImageView rank3Photo;

    @BindView(R.id.rank1_name)
    TextView rank1Name;

    @BindView(R.id.rank2_name)
    TextView rank2Name;

    @BindView(R.id.rank3_name)
    TextView rank3Name;

    /**
     * Stay null until a list long enough to reach that rank arrives. A later, shorter list does
     * not clear them, so the earlier user stays on screen and can still be tapped.
     */
    private User rank1User;
    private User rank2User;
    private User rank3User;

    /**
     * Delegates with null attributes, so both constructors run initViews.
     */
    public ChartHeaderView(Context context) {
        this(context, null);
    }

    public ChartHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(R.layout.v_chart_header, this);
        // Binding must come after inflation, because the binding looks up each annotated id among
        // the inflated children and throws if one is missing.
        ButterKnife.bind(this);

        this.context = context;
    }

    private void openUserProfile(User user) {
        if (user != null) {
            // mode 0 is today's chart, anything else yesterday's
            if (this.mode == 0) {
                EventTracker.logEvent(this.context, "topcharts_today_click_v26");

            } else {
                EventTracker.logEvent(this.context, "topcharts_yesterday_click_v26");
            }
            // The user reaches the activity through the static pendingUsers list, not through the
            // intent. The extras only select index 0 of that one-element list and set the lock
            // flag.
            ArrayList<User> mUsers = new ArrayList<>();
            mUsers.add(user);
            Intent intent = new Intent(this.context, UserProfileActivity.class);
            UserProfileActivity.pendingUsers = mUsers;
            intent.putExtra("user_position", 0);
            intent.putExtra("lock", true);
            this.context.startActivity(intent);
        }
    }

    /**
     * Using the application context ties the load to the application's lifecycle rather than to
     * the hosting activity's.
     */
    private void loadPhoto(final RoundedImageView imageView, String photoUrl) {

        // The bitmap is loaded straight into the view, which also shows the placeholder and error images.
        Glide.with(this.context.getApplicationContext())
                .load(photoUrl)
                .asBitmap()
                .animate(R.anim.anim_crop_image_fade)
                .placeholder(R.drawable.shape_placeholder_white_radius_27)
                .error(R.drawable.icon_default_head_white_gray_300)
                .into(imageView);

    }

    /**
     * click event case
     */
    @OnClick(R.id.rank1_photo)
    void gotoRank1User() {
        openUserProfile(rank1User);
    }

    @OnClick(R.id.rank2_photo)
    void gotoRank2User() {
        openUserProfile(rank2User);
    }

    @OnClick(R.id.rank3_photo)
    void gotoRank3User() {
        openUserProfile(rank3User);
    }

    /**
     * Fills ranks in order and stops at the list's end. With two users, ranks 1 and 2 are updated
     * and rank 3 keeps its earlier views and user. Entries past the third are ignored. A null or
     * empty list changes only the mode.
     */
    public void setRankUsers(List<User> users, int mode) {

        this.mode = mode;
        if (users == null || users.size() == 0) {
            return;
        }

        rank1User = users.get(0);

        loadPhoto(rank1Photo, rank1User.photoTinyUrl);
        rank1Name.setText(rank1User.name);
        rank1Count.setText(String.valueOf(rank1User.dailyBoostCount));

        if (users.size() == 1) {
            return;
        } else {
            rank2User = users.get(1);
            loadPhoto(rank2Photo, rank2User.photoTinyUrl);
            rank2Name.setText(rank2User.name);
            rank2Count.setText(String.valueOf(rank2User.dailyBoostCount));

            if (users.size() == 2) {
                return;
            } else {
                rank3User = users.get(2);
                loadPhoto(rank3Photo, rank3User.photoTinyUrl);
                rank3Name.setText(rank3User.name);
                rank3Count.setText(String.valueOf(rank3User.dailyBoostCount));

            }
        }

    }
}
