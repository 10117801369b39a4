/*
 * Pop-up that features the stored "today super star" user with a photo passed in by the caller.
 * The constructor binds views with ButterKnife, sets a transparent full-width window, starts a
 * spinning light and a BombView animation, and stores the server date as the day it appeared.
 * Name, fame day and boost count come from a JSON string in preferences. Tapping the photo opens
 * that user's profile, and dismiss() stops the bomb animation before closing.
 */
package com.torsavex.addf.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsavex.addf.R;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.util.DateUtil;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.view.animate.BombView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.PreferenceHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class SuperStarDialog extends Dialog {

    private User user;
    private Context context;
    @BindView(R.id.chart_top_name)
    TextView mName;
    @BindView(R.id.chart_top_photo)
    RoundedImageView mPhoto;
    @BindView(R.id.chart_top_cover)
    ImageView mCover;
    @BindView(R.id.iv_sunshine)
    ImageView ivSunshine;
    @BindView(R.id.ll_sunshine_reference)
    LinearLayout llSunshineReference;
    @BindView(R.id.chart_top_boost_count_text)
    TextView boostCount;
    @BindView(R.id.super_fame_day)
    TextView fameDay;

    private BombView bombView;

    public SuperStarDialog(Context context, Bitmap photoBitmap) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dg_super_star);
        // Must follow setContentView, because binding looks the views up in the dialog's content.
        ButterKnife.bind(this);
        this.context = context;
        EventTracker.logEvent(this.context, "yesterday_superstar_showup_v26");

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = DensityUtils.getScreenWidth(context);
        // Eight eighths, so the window is as wide as the screen.
        lp.width = 8 * screenWidth / 8;

        window.setAttributes(lp);
        setCancelable(true);
        initView(photoBitmap);
        // Uses the server date rather than the device date to record the day the dialog was shown.
        PreferenceHelper.getInstance(this.context).setString("day_super_start_dialog_pop", DateUtil.getServerDate());
    }

    private void rotateSunshine() {
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One 6000 ms turn about the view's center at constant speed, restarted up to 1000 times,
        // so it keeps spinning while the dialog is open.
        rotateAnim.setDuration(6000);
        rotateAnim.setRepeatCount(1000);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setInterpolator(new LinearInterpolator());
        ivSunshine.startAnimation(rotateAnim);
    }

    private void initView(Bitmap photoBitmap) {
        //设置光束旋转
        rotateSunshine();
        showTodayStar(photoBitmap);

        // Assigned during construction, which dismiss() relies on when it calls stop().
        bombView = (BombView) findViewById(R.id.v_bomb);
        bombView.start();
    }

    private void showTodayStar(Bitmap photoBitmap) {
        mPhoto.setImageBitmap(photoBitmap);
        // An empty stored string skips parsing, leaving user null and the text views with their
        // layout defaults.
        String superStarUserStr = PreferenceHelper.getInstance(context).getString("today_super_star_user", "");
        if (!TextUtils.isEmpty(superStarUserStr)) {
            try {
                JSONObject jsonObject = new JSONObject(superStarUserStr);
                user = new User(jsonObject);
                fameDay.setText(user.fameDay);
                boostCount.setText(String.valueOf(user.dailyBoostCount));
                mName.setText(user.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.chart_top_photo)
    void clickPhoto(View v) {
        EventTracker.logEvent(context, "yesterday_superstar_click_v26");
        openProfile(user);
    }

    @OnClick(R.id.iv_chart_close)
    void close(View v) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Stops the BombView animation before the window is removed.
        bombView.stop();
        super.dismiss();
    }

    protected void openProfile(User user) {
        // The user is handed over through a static list on UserProfileActivity, and position 0
        // selects it.
        ArrayList<User> list = new ArrayList<>(1);
        list.add(user);
        Intent intent = new Intent(context, UserProfileActivity.class);
        UserProfileActivity.pendingUsers = list;
        intent.putExtra("user_position", 0);
        intent.putExtra("lock", true);
        context.startActivity(intent);
        // The profile activity is started first, then the dialog closes and its animation stops.
        dismiss();
    }
}
