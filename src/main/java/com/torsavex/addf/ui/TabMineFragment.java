/*
 * Shows the profile tab: avatar, name, visitor and like counts, and entries for likes, settings,
 * VIP, store, ad removal, boost, check-in and invites. createView binds every entry to this
 * fragment's onClick and sizes the title bar by SDK level. onStart decides whether the
 * complete-profile prompt dot shows, and onResume redraws the screen for the current login state
 * from UserManager data. onClick opens settings for everyone, but sends logged-out users to
 * sign-up before any other action.
 */
package com.torsavex.addf.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.IapPurchaseManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderCheckinView;
import com.bumptech.glide.Glide;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Locale;

public class TabMineFragment extends BaseSupportFragment implements View.OnClickListener{

    /**
     * The UserManager user read at the last updateUserInfo; it is also set while that user is
     * null.
     */
    private User user;

    private Button btnEdit;
    private TextView tvTitle;
    private ImageView ivPhoto;
    private RelativeLayout rlTitleView;
    private TextView tvVisitors;
    private TextView tvLikes;
    private LinearLayout rlBoost, llLikes, llVisitors;
    private HeaderCheckinView checkinView;
    private RelativeLayout rlMyLike, rlSetting, rlBuyVip, rlStore, rlRemoveAd, rlFreeCoins;
    private ImageView ivBoostIcon;
    private TextView tvBoostText, tvFreeLabel;
    private ImageView ivPromptCompleteProfile;

    /**
     * Counts of 1000 or more are shown in thousands with one decimal and a K suffix. Locale.US
     * makes the decimal separator a dot: 1234 becomes 1.234, shown as "1.2K"; 999 stays "999". The
     * free label is hidden when the stored iapVipType counts as a VIP source. With a null user
     * nothing is updated.
     */
    private void updateUserInfo() {
        user = UserManager.getInstance(activity).user;
        if (user != null ) {
            tvTitle.setText(user.name);
            Glide.with(BaseApplication.getInstance()).load(user.photoTinyUrl)
                    .placeholder(R.color.white)
                    .error(R.drawable.bg_more_photo_default)
                    .into(ivPhoto);
            if (user.viewedCount >= 1000) {
                float view = user.viewedCount / 1000f;
                tvVisitors.setText(String.format(Locale.US, "%.1f", view) + "K");
            } else {
                tvVisitors.setText(String.valueOf(user.viewedCount));
            }
            if (user.likedCount >= 1000) {
                float like = user.likedCount / 1000f;
                tvLikes.setText(String.format(Locale.US, "%.1f", like) + "K");
            } else {
                tvLikes.setText(String.valueOf(user.likedCount));
            }
            if (IapPurchaseManager.isVipSource(GlobalParams.getInstance(activity)
                    .iapVipType)) {
                tvFreeLabel.setVisibility(View.GONE);
            } else {
                tvFreeLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets ActivityStack.defaultType before launching the editor. It then hides the prompt dot and
     * stores need_prompt_complete_profile as false, so checkPromptProfile keeps the dot hidden on
     * later starts.
     */
    private void onEditProfileClick() {
        ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
        startActivity(new Intent(activity, EditProfileActivity.class));
        ivPromptCompleteProfile.setVisibility(View.GONE);
        PreferenceHelper.getInstance(activity).putBoolean("need_prompt_complete_profile", false);
    }

    /**
     * Each of the visitors, likes and my-likes handlers logs its own tracking event name and opens
     * its list screen.
     */
    private void onVisitorsClick() {
        EventTracker.logEvent(activity, "user_list_profile_visitor");
        UserVisitorActivity.start(activity);
    }

    private void onMyLikesClick() {
        startActivity(new Intent(activity, MyLikesUserActivity.class));
        EventTracker.logEvent(activity, "user_list_my_like");
    }

    private void onLikesClick() {
        WhoLikedMeActivity.start(activity);
        EventTracker.logEvent(activity, "user_list_like");
    }

    /**
     * The dot shows only when the stored flag is true (false when the key is absent) and the user
     * is logged in.
     */
    private void checkPromptProfile() {
        boolean needPrompt = PreferenceHelper.getInstance(activity).getBoolean("need_prompt_complete_profile", false);
        Logger.d("jdoe", "checkPromptProfile needPrompt = " + needPrompt);
        if (needPrompt && UserManager.getInstance(activity).isLoggedIn()) {
            ivPromptCompleteProfile.setVisibility(View.VISIBLE);
        } else {
            ivPromptCompleteProfile.setVisibility(View.GONE);
        }
    }

    /**
     * The edit button and the name are shown or hidden together, and are hidden while logged out.
     */
    private void setButtonsVisible(boolean show) {
        if (show) {
            btnEdit.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            btnEdit.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
        }
    }

    private void onStoreClick() {
        AddCoinsActivity.launch(activity);
    }

    private void onCheckinClick() {
        DialogHelper.showOnceDialog(activity);
    }

    /**
     * Logged out: dash placeholders, the default photo, and the boost entry relabelled "Log In"; a
     * click on it then goes to sign-up through onClick. Logged in: restores "Boost Me" and fills
     * in real data through updateUserInfo.
     */
    private void refreshLoginState() {
        if (!UserManager.getInstance(activity).isLoggedIn()) {
            setButtonsVisible(false);
            tvVisitors.setText("--");
            tvLikes.setText("--");
            ivBoostIcon.setVisibility(View.GONE);
            tvBoostText.setText("Log In");
            ivPhoto.setImageResource(R.drawable.bg_more_photo_default);
        } else {
            setButtonsVisible(true);
            ivBoostIcon.setVisibility(View.VISIBLE);
            ivBoostIcon.setVisibility(View.VISIBLE);
            tvBoostText.setText("Boost Me");
            updateUserInfo();
        }
    }

    /**
     * The current user travels as a one-element list in the static
     * UserProfileActivity.pendingUsers field, not in the intent, so it must be set before
     * startActivity. The extras carry position 0 and lock false.
     */
    private void onPhotoClick() {
        ArrayList<User> users = new ArrayList<>();
        users.add(UserManager.getInstance(activity).user);
        Intent intent = new Intent(activity, UserProfileActivity.class);
        UserProfileActivity.pendingUsers = users;
        intent.putExtra("user_position", 0);
        intent.putExtra("lock", false);
        activity.startActivity(intent);
    }

    private void emptyHook() {
    }

    /**
     * Settings opens without a login check. Every other id first goes through
     * gotoSignUpActivityIfLogout, which returns true for logged-out users and stops the handler.
     * After that the id picks the action. Buy VIP and remove-ads both open the VIP screen, with
     * sources 1 and 9.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_me_free_coins) {
        }
        if (id == R.id.rl_me_setting) {
            startActivity(new Intent(activity, SetUActivity.class));
            return;
        }
        if (UIUtil.gotoSignUpActivityIfLogout(activity)) {
            return;
        }
        if (id == R.id.ll_me_likes) {
            onLikesClick();
        } else if (id == R.id.btn_me_edit) {
            onEditProfileClick();
        } else if (id == R.id.iv_me_photo) {
            onPhotoClick();
        } else if (id == R.id.me_checkin_view) {
            onCheckinClick();
        } else if (id == R.id.rl_me_store) {
            onStoreClick();
        } else if (id == R.id.rl_me_buyvip) {
            UIUtil.gotoBuyVip(activity, 1);
        } else if (id == R.id.ll_me_visitors) {
            onVisitorsClick();
        } else if (id == R.id.rl_me_mylike) {
            onMyLikesClick();
        }  else if (id == R.id.rl_me_boost) {
            startActivity(new Intent(activity, BoostActivity.class));
        } else if (id == R.id.rl_me_removead) {
            UIUtil.gotoBuyVip(activity, 9);
        } else if (id == R.id.rl_me_free_coins) {
            InviteFriendsActivity.start(activity);
        }
    }

    /**
     * Reads UserManager again on every resume, so the screen follows login state changes made in
     * other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLoginState();
    }

    @Override
    public void onStart() {
        super.onStart();
        checkPromptProfile();
    }

    /**
     * Every clickable entry uses this fragment as its listener, and onClick dispatches on the view
     * id.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fg_tab_me, container, false);

        checkinView = (HeaderCheckinView) rootView.findViewById(R.id.me_checkin_view);
        btnEdit = (Button) rootView.findViewById(R.id.btn_me_edit);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_me_title);

        rlBuyVip = (RelativeLayout) rootView.findViewById(R.id.rl_me_buyvip);
        rlStore = (RelativeLayout) rootView.findViewById(R.id.rl_me_store);
        rlRemoveAd = (RelativeLayout) rootView.findViewById(R.id.rl_me_removead);

        ivPhoto = (ImageView) rootView.findViewById(R.id.iv_me_photo);
        rlTitleView = (RelativeLayout) rootView.findViewById(R.id.rl_me_titleview);
        tvVisitors = (TextView) rootView.findViewById(R.id.tv_me_visitors);
        tvLikes = (TextView) rootView.findViewById(R.id.tv_me_likes);
        rlSetting = (RelativeLayout) rootView.findViewById(R.id.rl_me_setting);
        rlBoost = (LinearLayout) rootView.findViewById(R.id.rl_me_boost);
        rlMyLike = (RelativeLayout) rootView.findViewById(R.id.rl_me_mylike);
        llVisitors = (LinearLayout) rootView.findViewById(R.id.ll_me_visitors);
        llLikes = (LinearLayout) rootView.findViewById(R.id.ll_me_likes);
        tvFreeLabel = (TextView) rootView.findViewById(R.id.tv_free_label);
        ivBoostIcon = (ImageView) rootView.findViewById(R.id.iv_boostme_icon);
        tvBoostText = (TextView) rootView.findViewById(R.id.tv_boostme_text);
        rlFreeCoins = (RelativeLayout) rootView.findViewById(R.id.rl_me_free_coins);
        ivPromptCompleteProfile = (ImageView) rootView.findViewById(R.id.iv_prompt_complete_profile);


        rlBoost.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        rlMyLike.setOnClickListener(this);
        checkinView.setOnClickListener(this);
        rlSetting.setOnClickListener(this);
        llLikes.setOnClickListener(this);
        llVisitors.setOnClickListener(this);
        rlBuyVip.setOnClickListener(this);
        rlStore.setOnClickListener(this);
        rlRemoveAd.setOnClickListener(this);
        rlFreeCoins.setOnClickListener(this);

        //for status bar translucent effect
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // The title bar is 48dp below KitKat and 73dp from KitKat on, converted to pixels by
            // DensityUtils.dp2px; the extra 25dp leaves room for the status bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 48));
            rlTitleView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 73));
            rlTitleView.setLayoutParams(params);
        }
        emptyHook();
        return rootView;
    }
}
