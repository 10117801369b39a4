/*
 * Shows a non-cancelable dialog whose text view counts down, once per second, to the next EST
 * midnight. show() starts the countdown only when no timer exists: initResetTime turns the current
 * time plus a stored offset into remainingSeconds, and startCountdown runs a daemon Timer that
 * formats, decrements and posts that value. dismiss() and window detach both call stopCountdown,
 * which nulls the timer so the next show() starts fresh.
 */
package com.torsavex.addf.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsavex.addf.R;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ChartRuleDialog extends Dialog {

    @BindView(R.id.rule_reset_time)
    TextView ruleTime;

    private Timer timer;
    private TimerTask timerTask;
    private int remainingSeconds = 0;
    private Context context;

    public ChartRuleDialog(Context context) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dg_chart_rule);
        ButterKnife.bind(this);
        this.context = context;

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        // Integer math, so a 1080-pixel-wide screen gives 1080*78/100 = 842 pixels.
        params.width = DensityUtils.getScreenWidth(context) * 78/100;
        window.setAttributes(params);
        setCancelable(false);
    }



    private void startCountdown(){
        this.timer = new Timer(true);
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                // Example: 3725 seconds gives hh=1, ms=125, mm=2 and ss=5, formatted as 01:02:05.
                final int hh = remainingSeconds/3600;
                final int ms = remainingSeconds%3600;
                final int mm = ms/60;
                final int ss = ms%60;

                final String resetTime = String.format(Locale.US, "%02d:%02d:%02d", hh, mm, ss);
                // The text is formatted before the decrement, so at 1 it shows 00:00:01, the value
                // drops to 0 and is reset to 86400, and the next tick shows 24:00:00 rather than
                // 00:00:00.
                remainingSeconds--;
                if(remainingSeconds == 0){
                    remainingSeconds = 3600*24;
                }
                Logger.debug("chart", "seconds = "+remainingSeconds +"resetTime= " + resetTime);
                // The task runs on the Timer's own thread, so the TextView is only touched inside
                // the runnable that post hands to the UI thread.
                ruleTime.post(new Runnable() {
                    @Override
                    public void run() {
                       Logger.debug("chart", "setText seconds = " + remainingSeconds + "resetTime= " + resetTime);
                       ruleTime.setText(resetTime);
                    }
                });
            }
        };

        this.timer.schedule(this.timerTask, 0, 1000);
    }

    // Seconds left until the next midnight in the EST time zone
    private void initResetTime(Context context){
        long currentTimes = System.currentTimeMillis();
        // The stored "time_more" value (default 0) plus 2 is treated as seconds and added to now
        // before the EST clock time is read.
        long expiredTimes = PreferenceHelper.getInstance(context).getLong("time_more", 0) +2;
        long pTimes = currentTimes + 1000*expiredTimes;
        Date date = new Date(pTimes);
        TimeZone timeZoneUTC = TimeZone.getTimeZone("EST");
        SimpleDateFormat formatter = new SimpleDateFormat("HH-mm-ss", Locale.US);
        formatter.setTimeZone(timeZoneUTC);
        String[] hhmmss = formatter.format(date).split("-");
        int h = Integer.parseInt(hhmmss[0]);
        int m = Integer.parseInt(hhmmss[1]);
        int s = Integer.parseInt(hhmmss[2]);
        Logger.debug("chart","setResetTime h= " + h + " m= " + m + " s= " + s);
        // Example: 23:59:58 gives 86400 - 86398 = 2, and exactly 00:00:00 gives a full 86400.
        remainingSeconds = 3600*24 - (s + (m*60 + h *60*60));
        startCountdown();
    }
    /**
     * The countdown starts when the dialog is shown. After dismiss the timer is gone, and showing
     * the dialog again restarts it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        stopCountdown();
    }

    /**
     * Setting timer to null is what lets the next show() start a new countdown; a second call only
     * skips the cancel because of the null check.
     */
    private void stopCountdown() {
        if(this.timer != null){
            this.timer.cancel();
        }
        this.timerTask = null;
        this.timer = null;
    }

    @OnClick(R.id.btn_rule_ok)
    void primiseOk(){
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Keeps a repeated show() from starting a second timer while one is running.
        if(this.timer == null){
            initResetTime(context);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountdown();
    }
}
