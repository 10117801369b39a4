/*
 * Runs the reward animations in a reward dialog: a coin count-up, a multiplier count-up to 5.0x,
 * and a ribbon that slides down. After the count-ups, a Timer keeps the multiplier text flickering
 * among five values near 5.0 until stopFloatTimer is called. The constructor looks up the dialog's
 * views and reads the sign-in coin amount. When the reward was already claimed, the constructor
 * jumps straight to the final state. Otherwise the caller triggers the sequence with getReward.
 */
package com.torsavex.addf.ui.manager;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.util.RxUtil;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class DailyRewardManager {

    private ImageView coinIcon, viewIcon, ribbonView;
    private TextView coinText, viewText;
    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    /**
     * Read once in the constructor from GlobalParams, so a later change to taskCoinsSignIn does
     * not reach an existing manager.
     */
    private int addCoins;

    /**
     * Counts consecutive timer ticks that left "5.0x" untouched; it is reset to 0 every time a
     * random multiplier is written.
     */
    private int floatCount = 0;
    private static final float[] multipliers = new float[]{4.9f, 5.0f, 5.1f, 5.2f, 5.3f};
    private boolean showRewarded;
    /**
     * Set by stopFloatTimer and cleared by getReward, so a stop that arrives during getReward's
     * 750 ms wait cancels the pending timer restart.
     */
    private boolean floatStopped;

    /**
     * With showRewarded false the views stay as the dialog laid them out until getReward is
     * called.
     */
    public DailyRewardManager(Dialog dialog, Context context, boolean showRewarded){
        this.context = context;
        this.showRewarded = showRewarded;

        coinIcon = (ImageView)dialog.findViewById(R.id.iv_reward_coin);
        viewIcon = (ImageView)dialog.findViewById(R.id.iv_reward_view);
        coinText = (TextView)dialog.findViewById(R.id.tv_reward_coin);
        viewText = (TextView)dialog.findViewById(R.id.tv_reward_view);
        ribbonView = (ImageView)dialog.findViewById(R.id.iv_reward_ribbon);

        addCoins = GlobalParams.getInstance(this.context).taskCoinsSignIn;
        // 1.渲染界面
        refreshView();
        Logger.d("trace", "DailyRewardManager addCoins = " + addCoins);
    }

    private void refreshView(){
        if(showRewarded) {
            showTextViews();
            setRewardedView();
        }
    }

    private void setRewardedView(){
        Logger.d("trace", "setRewardedView addCoins = " + addCoins);
        coinText.setText("+" + addCoins);
        // Same text that animateViews ends on and that updateFloatText holds before switching to a
        // random value.
        viewText.setText("5.0x");
        startFloatTimer();
        showRibbonAnimation(0, 100);
    }

    private void showTextViews(){
        coinIcon.setVisibility(View.GONE);
        viewIcon.setVisibility(View.GONE);
        coinText.setVisibility(View.VISIBLE);
        viewText.setVisibility(View.VISIBLE);
    }

    public void getReward(){
        Logger.d("trace", "getReward");
        floatStopped = false;
        showTextViews();

        // 动画
        animateCoins(750);
        animateViews(750);
        // The 750 ms delay matches the count-up duration, so the flickering multiplier starts only
        // after the count-up has finished writing viewText.
        RxUtil.runAfterDelay(750, new RxUtil.OnSuccessListener() {
            @Override
            public void onSuccess() {
                if(!floatStopped)
                    startFloatTimer();
            }
        });
        showRibbonAnimation(750, 500);
    }

    private void animateCoins(int duration){
        Logger.d("trace", "increaceCoin addCoins = " + addCoins);
        // Example: addCoins 20 shows "+0" rising to "+20", fast at first and slowing near the end.
        ValueAnimator valueValueAnimator = ValueAnimator.ofInt(0, addCoins);
        valueValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (Integer) animation.getAnimatedValue();
                Logger.d("trace", "increaceCoin onAnimationUpdate curValue = " + curValue);
                coinText.setText("+" + curValue);
            }
        });
        valueValueAnimator.setDuration(duration);
        valueValueAnimator.setInterpolator(new DecelerateInterpolator());
        valueValueAnimator.start();
    }

    private void startFloatTimer(){
        // 开启倍率动画
        if(timer == null)
            timer = new Timer();
        // Cancelling the previous task keeps one task ticking, so repeated starts do not stack
        // updates.
        if(timerTask != null)
            timerTask.cancel();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                RxUtil.waitForSignal(new RxUtil.OnDoneListener() {
                    @Override
                    public void onDone() {
                        updateFloatText();
                    }
                });
            }
        };
        // The first run comes after 100 ms and then every 100 ms on the Timer's own thread; the
        // text change is handed to RxUtil.waitForSignal instead of being made here.
        timer.schedule(timerTask, 100, 100);
    }

    private void updateFloatText(){
        // Math.random()*100 lies in [0,100), % 5 leaves [0,5), and the cast gives an index of 0 to
        // 4; e.g. 0.437 gives 43.7, then 3.7, then 3, which is "5.2x". Index 1 picks 5.0 again,
        // which restarts the hold.
        int x3 = (int) ((Math.random() * 100) % multipliers.length);
        Logger.d("trace", "floatView x3 = " + x3);
        // "5.0x" is held for up to four ticks before switching to a random multiplier
        if(TextUtils.equals(viewText.getText().toString().trim(), "5.0x") && floatCount < 4){
            Logger.d("trace", "floatView text = 5.0x");
            floatCount++;
        }else{
            floatCount = 0;
            viewText.setText(multipliers[x3] + "x");
            Logger.d("trace", "floatView text = " + multipliers[x3] + "x");
        }
    }

    private void animateViews(int duration){
        Logger.d("trace", "increaceView");
        // Counts 0 to 50 and divides by 10, so 25 shows "2.5x" and the last value shows "5.0x".
        ValueAnimator valueValueAnimator = ValueAnimator.ofInt(0, 50);
        valueValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (Integer) animation.getAnimatedValue();
                Logger.d("trace", "increaceView onAnimationUpdate curValue = " + curValue);
                viewText.setText((curValue/10.0f) + "x");
            }
        });
        valueValueAnimator.setDuration(duration);
        valueValueAnimator.setInterpolator(new DecelerateInterpolator());
        valueValueAnimator.start();
    }

    public void stopFloatTimer(){
        floatStopped = true;
        // A cancelled Timer drops its tasks and cannot schedule again, so the field is nulled and
        // startFloatTimer builds a fresh one.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public void showRibbonAnimation(int delayTime, final int animateDuration){
        RxUtil.runAfterDelay(delayTime, new RxUtil.OnSuccessListener() {
            @Override
            public void onSuccess() {
                ribbonView.setVisibility(View.VISIBLE);
                // Animates translationY from the ribbon's current getY() value to 40 dp converted
                // to pixels. The constructor path uses a 100 ms drop with no delay, and getReward
                // a 500 ms drop after 750 ms.
                ObjectAnimator ribbonAnimator = ObjectAnimator.ofFloat(ribbonView, "translationY",
                        ribbonView.getY(), DensityUtils.dp2px(context, 40.0F));
                ribbonAnimator.setDuration(animateDuration);
                ribbonAnimator.setInterpolator(new DecelerateInterpolator());
                ribbonAnimator.start();
            }
        });

    }

}
