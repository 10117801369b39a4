/*
 * Fills the lower half of a user profile from a User and lets the viewer like or unlike that user.
 * setUser stores the User, writes name, gender, age, bio, VIP styling, boost badge, tags and city,
 * then calls refreshLikeView. toggleLike, reached from onClick on the like icon, calls the server
 * and on success edits the same stored User before redrawing the like count. setUser must
 * therefore run before the icon can be tapped.
 */
package com.torsavex.addf.view.profile;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.StringUtil;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ProfileBottomView extends RelativeLayout implements View.OnClickListener {

    private TextView nameText, ageText;
    private TextView descText;
    private TextView likeCountText;
    private TextView vipView;
    private TextView cityText;
    private TextView boostCountText;
    private ViewGroup boostLayout;
    private ImageView genderView;
    private ImageView likeIcon;
    private ProfileBottomTagView tagView;
    private LinearLayout locationLayout;

    private Context context;
    private User user;

    public ProfileBottomView(Context context) {
        super(context);
        initViews(context);
    }

    public ProfileBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * A null or empty city hides the whole location row; otherwise the row is shown with the city
     * text.
     */
    private void setCityName(User user) {
        if (user.cityName != null && !user.cityName.equals("")) {
            int len = user.cityName.length() + user.name.length();
            locationLayout.setVisibility(VISIBLE);
            cityText.setText(user.cityName);
        } else {
            locationLayout.setVisibility(GONE);
        }
    }

    /**
     * Counts of 1000 or more are divided by 1000 and printed with one decimal and a K, using the
     * US locale so the separator is a dot; for example 1234 becomes 1.234 and shows 1.2K, while
     * 999 shows 999. The icon follows isLike.
     */
    private void refreshLikeView() {
        if (user.likedCount >= 1000) {
            float kCount = user.likedCount / 1000f;
            String countStr = String.format(Locale.US, "%.1f", kCount);
            likeCountText.setText(countStr + "K");
        } else
            likeCountText.setText(String.valueOf(user.likedCount));

        if (user.isLike) {
            likeIcon.setImageResource(R.drawable.ic_profile_like_selected);
        } else {
            likeIcon.setImageResource(R.drawable.ic_profile_like_default);
        }
    }

    private void initViews(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.v_user_profile_bottom, this, true);

        this.nameText = (TextView) findViewById(R.id.profile_name);
        this.ageText = (TextView) findViewById(R.id.profile_age);
        this.descText = (TextView) findViewById(R.id.profile_desc);
        this.likeCountText = (TextView) findViewById(R.id.profile_like_number_tv);
        this.genderView = (ImageView) findViewById(R.id.profile_gender);
        this.likeIcon = (ImageView) findViewById(R.id.profile_like_iv);
        this.tagView = (ProfileBottomTagView) findViewById(R.id.profile_tag);
        this.locationLayout = findViewById(R.id.ll_profile_location);
        this.cityText = findViewById(R.id.tv_profile_city);
        this.vipView = findViewById(R.id.tv_viewed_vip);
        this.boostLayout = (ViewGroup) findViewById(R.id.user_boost);
        this.boostCountText = (TextView) findViewById(R.id.user_boost_count);

        likeIcon.setOnClickListener(this);
        // Registering this view as its own click listener makes the whole panel clickable, but
        // onClick acts only on the like icon's id, so other taps do nothing here.
        setOnClickListener(this);
    }

    /**
     * Logged-out viewers are sent to sign-up instead; a logged-in viewer's tap picks the request
     * from the current isLike value.
     */
    private void toggleLike() {
        if (!UserManager.getInstance(context).isLoggedIn()) {
            // The static ActivityStack.defaultType is changed before sign-up is launched and stays
            // changed for any later reader.
            ActivityStack.defaultType = ActivityStack.TYPE_SECOND;
            context.startActivity(new Intent(context, SignUpActivity.class));
        } else if (user.isLike) {
            AppApi.getInstance(context).removeUserLike(user.userId, new TaggedJsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Local state changes only after the server confirms, so a failed request
                    // leaves the count and icon untouched; a tagged success shows the tag as a
                    // toast and changes nothing.
                    user.isLike = false;
                    user.likedCount--;
                    refreshLikeView();
                    Map<String, String> params = new HashMap<>();
                    params.put("like", "dislike");
                    EventTracker.logEventWithParams(context, "profile_like", params);
                }

                @Override
                public void onSuccessWithTag(JSONObject response, String tag) {
                    ToastUtils.show(context, tag);
                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.show(context, "Request failed");
                }
            });
        } else {
            // The opposite branch adds a like and on success raises the count by one, so a count
            // of 999 then reads 1.0K.
            AppApi.getInstance(context).getUserLikes(user.userId, new TaggedJsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    user.isLike = true;
                    user.likedCount++;
                    refreshLikeView();
                    Map<String, String> params = new HashMap<>();
                    params.put("like", "like");
                    EventTracker.logEventWithParams(context, "profile_like", params);
                }

                @Override
                public void onSuccessWithTag(JSONObject response, String tag) {
                    ToastUtils.show(context, tag);
                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.show(context, "Request failed");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_like_iv) {
            toggleLike();
        }
    }

    public void setUser(User user) {
        this.user = user;

        // Logged-out viewers see the name through StringUtil.mask.
        if (UserManager.getInstance(context).isLoggedIn()) {
            nameText.setText(user.name);
        } else {
            nameText.setText(StringUtil.mask(user.name));
        }
        // Gender values other than 1 and 2 leave the icon unchanged, so a reused view can keep a
        // previous user's icon.
        if (user.gender == 1) {
            genderView.setImageResource(R.drawable.ic_sex_male);
        } else if (user.gender == 2) {
            genderView.setImageResource(R.drawable.ic_sex_female);
        }
        ageText.setText(String.valueOf(user.age));
        descText.setText(user.bio);

        // Both branches set color and bold, so rebinding from a VIP to a non-VIP user resets the
        // styling.
        if (user.isVip) {
            vipView.setVisibility(VISIBLE);
            nameText.setTextColor(context.getResources().getColor(R.color.waterMelon));
            nameText.getPaint().setFakeBoldText(true);
        } else {
            vipView.setVisibility(GONE);
            nameText.setTextColor(context.getResources().getColor(R.color.white));
            nameText.getPaint().setFakeBoldText(false);
        }

        // Boost badge: 0 or less hides it, 1 shows the badge without a number, 2 to 999 show the
        // number, and anything above 999 shows 999+.
        if (user.boostCount > 0) {
            boostLayout.setVisibility(VISIBLE);
            if (user.boostCount == 1) {
                boostCountText.setVisibility(GONE);
            } else {
                if (user.boostCount > 999) {
                    boostCountText.setVisibility(VISIBLE);
                    boostCountText.setText("999+");
                } else {
                    boostCountText.setVisibility(VISIBLE);
                    boostCountText.setText(String.valueOf(user.boostCount));
                }
            }
        } else {
            boostLayout.setVisibility(GONE);
        }

        // Tags are handed to the tag view only when there is at least one; null and empty arrays
        // hide it.
        if (user.tags == null || user.tags.length == 0) {
            tagView.setVisibility(GONE);
        } else {
            tagView.setVisibility(VISIBLE);
            tagView.setUser(user);
        }

        setCityName(user);
        refreshLikeView();
    }
}
