/*
 * Skip button that can run a per-second countdown. startCountdown switches to a dimmed style,
 * shows the seconds left and starts a timer; the timer rewrites the label on each tick and reports
 * true to the BoolCallback when time runs out. applyDefaultStyle sets the plain Skip look and is
 * applied at construction.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.torsavex.addf.R;
import com.torsavex.addf.http.BoolCallback;

import java.util.Locale;

public class SkipButton extends AppCompatButton
{
    private BoolCallback callback;
    private SkipCountDownTimer countDownTimer;

    public SkipButton(Context context) {
        super(context);
        init(context);
    }

    public SkipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        applyDefaultStyle();
    }

    public void applyDefaultStyle() {
        setTextColor(getContext().getResources().getColor(R.color.white));
        setText("Skip");
        setBackgroundResource(R.drawable.bg_btn_skip);
    }

    public void startCountdown(int countDown, BoolCallback callback) {
        // Cancelling first keeps only one timer alive, so a restart never lets an old timer fire
        // the callback or overwrite the label.
        cancelCountdown();
        this.callback = callback;
        countDownTimer = new SkipCountDownTimer(countDown);
        countDownTimer.start();
        setTextColor(getContext().getResources().getColor(R.color.halfWhite));
        setText(String.format(Locale.US, "%ds", countDown));
        setBackgroundResource(R.drawable.shape_skip_bg_default);
    }

    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    class SkipCountDownTimer extends CountDownTimer
    {

        public SkipCountDownTimer(long seconds) {
            // Converts seconds to milliseconds with a one-second tick interval; for example, 5
            // gives a 5000 ms timer.
            super(seconds * 1000, 1000);
        }

        @Override
        public void onFinish() {
            if (callback != null) {
                callback.onResult(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 2500 ms left shows as 2s.
            setText(String.format(Locale.US, "%ds", millisUntilFinished / 1000));
        }
    }
}
