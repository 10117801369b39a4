/*
 * Shows the daily check-in dialog and drives one sign-in per calendar day. The constructor reads
 * the stored check-in date and sets up one of two button states. If the user has not checked in
 * yet, pressing the button sends the sign-in request, or first asks for a profile photo and
 * resumes through a local broadcast once the upload finishes. A successful sign-in credits coins,
 * plays the reward through DailyRewardManager, stores today's date and closes the dialog after a
 * delay. The static isShowing flag lets other code see whether an instance is open.
 */
package com.torsavex.addf.ui.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.manager.DailyRewardManager;
import com.torsavex.addf.ui.register.RegisterUploadPhotosActivity;
import com.torsavex.addf.util.DateUtil;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.RxUtil;
import com.torsavex.addf.util.StringUtil;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import org.json.JSONObject;

public class DailyRewardDialog extends Dialog {

    private Context context;
    private TextView rewardButton;
    private ImageView closeButton;
    private UploadPhotoReceiver uploadReceiver;
    private DailyRewardManager rewardManager;
    /**
     * Set to true in the constructor, not when show() is called, and cleared in dismiss(), so it
     * reflects a constructed, undismissed instance.
     */
    public static boolean isShowing;
    /**
     * Decides once, at construction, which button behaviour initView installs; it is not refreshed
     * after a successful check-in.
     */
    private boolean checkedInToday;
    /**
     * Re-entry guard for the touch listener; it stays true from ACTION_DOWN until a sign-in
     * callback clears it.
     */
    private boolean checkingIn;
    /**
     * Kept so dismiss() can cancel a sign-in that is still in flight.
     */
    private StringRequest checkInRequest;

    public DailyRewardDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dg_daily_reward);
        isShowing = true;
        this.context = context;
        // Must run after the context field is assigned and before initView, which passes this
        // value to DailyRewardManager and branches on it.
        checkedInToday = hasCheckedInToday();
        Logger.debug("jdoe", "DailyRewardDialog todayHasCheckin = " + checkedInToday);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = DensityUtils.getScreenWidth(context);
        // Dialog width is seven eighths of the screen width with integer division, e.g. a 1080 px
        // screen gives 7 * 1080 / 8 = 945 px.
        lp.width = 7 * screenWidth / 8;

        window.setAttributes(lp);
        setCancelable(false);

        initView();

        // The delay gives the layout time to measure the button, since getHeight() returns 0
        // before layout; the result is only logged.
        RxUtil.runAfterDelay(100, new RxUtil.OnSuccessListener() {
            @Override
            public void onSuccess() {
                int px = rewardButton.getHeight();
                Logger.debug("jdoetest", "px = " + px + " dp = " + DensityUtils.px2dp(context, px));
            }
        });
    }

    /**
     * Returns true and shows a prompt when a logged-in user has no tiny photo URL; with no user it
     * returns false and sign-in goes ahead.
     */
    private boolean shouldUploadPhoto() {
        boolean ret = false;
        User user = UserManager.getInstance(context).user;
        if (user != null && StringUtil.isEmpty(user.photoTinyUrl)) {
            ret = true;
            DialogHelper.showGotoDialog(context, new DialogHelper.TwoButtonListener() {
                @Override
                public void onOk() {
                    Intent intent = new Intent(context, RegisterUploadPhotosActivity.class);
                    intent.putExtra("source", 3);
                    context.startActivity(intent);
                    // The receiver is registered only after the upload screen opens, so the
                    // pending sign-in resumes when that screen broadcasts a first upload.
                    registerUploadReceiver();
                }

                @Override
                public void onCancel() {
                    // Declining the upload closes the whole reward dialog, not only the prompt.
                    dismiss();
                }
            }, "Please upload a photo first!", "No, thanks", "Upload");
        }
        return ret;
    }

    /**
     * Follow-up request after a successful sign-in; its responses are only logged and errors are
     * ignored.
     */
    private void requestImproveRank() {
        AppApi.getInstance(context).getMyRankInfo(new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.debug("jdoe","simpleImprove improveRank jsonObject = " + jsonObject);
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String noticeMsg) {
                Logger.debug("jdoe","simpleImprove improveRank notice jsonObject = " + jsonObject);

            }
        });
    }

    /**
     * Does nothing unless the user is logged in; the callbacks reset the pressed state and
     * checkingIn so the button can be used again.
     */
    private void requestDailySignIn() {
        Logger.debug("jdoe", "processDailySignIn");
        if (UserManager.getInstance(context).isLoggedIn()) {
            checkInRequest = AppApi.getInstance(context).signIn(new TaggedJsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Logger.debug("jdoe", "processDailySignIn checkIn jsonObject = " + jsonObject);
                    // Coins and message are read from the nested data object; a missing key gives
                    // 0 or an empty string.
                    int coins = jsonObject.optJSONObject("data").optInt("coins");
                    String message = jsonObject.optJSONObject("data").optString("message");
                    //需要签到成功后，才将领取到的金币添加到余额
                    if (coins != 0 && message.length() > 0) {
                        CoinsManager.getInstance(context).changeCoins(context, coins, 1);
                    }

                    onCheckInSuccess();
                    // Cleared only after onCheckInSuccess has scheduled the close, so no new touch
                    // can start a second request meanwhile.
                    checkingIn = false;
                    requestImproveRank();
                }

                @Override
                public void onError(Exception e) {
                    // Releasing the pressed state lets the touch listener accept a retry.
                    rewardButton.setPressed(false);
                    checkingIn = false;
                }

                @Override
                public void onSuccessWithTag(JSONObject jsonObject, String noticeMsg) {
                    rewardButton.setPressed(false);
                    checkingIn = false;
                }
            });
        }
    }

    /**
     * A null stored date (never checked in) compares unequal to today's date, so it returns false.
     */
    private boolean hasCheckedInToday() {
        String currentDate = PreferenceHelper.getInstance(context).getString("daily_click_checkin_date", null);
        return TextUtils.equals(currentDate, DateUtil.getDate());
    }

    private void unregisterUploadReceiver() {
        if (uploadReceiver != null) {
            BaseApplication.unregisterLocalReceiver(uploadReceiver);
        }
    }

    /**
     * The receiver instance is reused across registrations, and unregisterUploadReceiver uses the
     * same instance.
     */
    private void registerUploadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torsavex.addf.First_Upload_Photo");
        if (uploadReceiver == null) {
            uploadReceiver = new UploadPhotoReceiver();
        }
        BaseApplication.registerLocalReceiver(uploadReceiver, intentFilter);
    }

    /**
     * Shows the reward, then after 2250 ms releases the button and closes the dialog; the date is
     * stored at once, so a dialog built later today takes the already-checked-in branch.
     */
    private void onCheckInSuccess() {
        rewardManager.getReward();

        RxUtil.runAfterDelay(2250, new RxUtil.OnSuccessListener() {
            @Override
            public void onSuccess() {
                rewardButton.setPressed(false);
            }
        });
        RxUtil.runAfterDelay(2250, new RxUtil.OnSuccessListener() {
            @Override
            public void onSuccess() {
                DailyRewardDialog.this.dismiss();
            }
        });
        PreferenceHelper.getInstance(context).setString("daily_click_checkin_date", DateUtil.getDate());
    }

    private void initView() {

        // Created first because both button branches and dismiss() rely on it.
        rewardManager = new DailyRewardManager(this, context, checkedInToday);

        rewardButton = (TextView) findViewById(R.id.btn_reward_get);
        closeButton = (ImageView) findViewById(R.id.iv_reward_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("jdoe", "DailyRewardDialog onClick");
                dismiss();
            }
        });

        if (!checkedInToday) {
            // Returning true consumes every event, so the view's own touch handling never changes
            // the pressed state; the pressed state is set only by this code.
            rewardButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Logger.debug("jdoe", "initView onTouch");
                    if (!checkingIn) {
                        checkingIn = true;
                        // A pressed button means a sign-in is already running, so the touch is
                        // swallowed.
                        if (rewardButton.isPressed()) {
                            Logger.debug("jdoe", "initView onTouch isPressed");
                            checkingIn = false;
                            return true;
                        }
                        // Only ACTION_DOWN starts a sign-in; other actions fall through and
                        // release the guard.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            Logger.debug("jdoe", "initView onTouch ACTION_DOWN");
                            if (shouldUploadPhoto()) {
                                Logger.debug("jdoe", "shouldUploadPhoto return true");
                                checkingIn = false;
                                return true;
                            }
                            requestDailySignIn();
                            // The pressed look marks the request as in progress until a callback
                            // or the delayed close releases it.
                            rewardButton.setPressed(true);
                            return true;
                        }
                        checkingIn = false;
                    }
                    return true;
                }
            });
        } else {
            // Already checked in today: the button is restyled and only closes the dialog.
            rewardButton.setBackgroundColor(context.getResources().getColor(R.color.white));
            rewardButton.setText("Check In Tomorrow");
            rewardButton.setTextColor(context.getResources().getColor(R.color.charcoalGrey));
            rewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("jdoe", "DailyRewardDialog mGetReward onClick");
                    dismiss();
                }
            });
        }
    }

    @Override
    public void dismiss() {

        // Records the date the dialog was last closed, under a different key from the check-in
        // date.
        PreferenceHelper.getInstance(context).setString("daily_current_date", DateUtil.getDate());
        rewardManager.stopFloatTimer();
        isShowing = false;
        unregisterUploadReceiver();
        super.dismiss();
        // Cancelling stops Volley from delivering the response after the dialog is gone.
        if (checkInRequest != null) {
            checkInRequest.cancel();
        }
    }

    /**
     * Called when the first-photo-upload broadcast arrives; it repeats the ACTION_DOWN path,
     * starting sign-in and marking the button pressed.
     */
    private class UploadPhotoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("jdoe", "RankImprovingReceiver upload Photo Success");
            requestDailySignIn();
            rewardButton.setPressed(true);
        }
    }
}
