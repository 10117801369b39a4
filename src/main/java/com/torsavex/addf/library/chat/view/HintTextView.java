/*
 * Shows a given string, or, for the marker value "searching_text", cycles through random hints
 * every three seconds. A java.util.Timer fires on its own thread and posts each change back to the
 * view, and the volatile timerRunning flag is checked on both threads so a stop overrides pending
 * ticks. replaceText fades the text out over one second; updateText calls made meanwhile only
 * record the latest text, which is applied when the fade ends. The timer is stopped when the view
 * is detached.
 */
package com.torsavex.addf.library.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.util.AnimatorHelper;
import com.tool.common.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class HintTextView extends AppCompatTextView {

    private String[] hints;
    private String pendingText;
    private boolean animating = false;

    private Context context;

    private TimerTask timerTask;
    private Timer timer;
    /**
     * Read on the timer thread and written on the caller's thread, hence volatile.
     */
    private volatile boolean timerRunning;

    public HintTextView(Context context) {
        super(context);
        this.context = context;
    }

    public HintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void startTimer() {
        Logger.debug("hintview", "startTimer isTimerRunning = " + timerRunning);
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. When the flag is cleared this task is cancelled and
                // shows no further hint.
                if (!timerRunning) {
                    this.cancel();
                    return;
                }

                showRandomHint();
            }
        };
        timerRunning = true;
        try {
            // With zero delay, the first random hint replaces the searching message almost at
            // once, then a new one follows every 3000 ms.
            timer.schedule(timerTask, 0, 3000);
        } catch (Exception e) {
            e.printStackTrace();
            // If scheduling fails, the first hint is shown as a fixed fallback.
            setText(hints[0]);
        }
    }

    private void showText(String text) {
        loadHints();

        Logger.debug("hintview", "showSearchingText msg = " + text + " state = " + timerRunning);
        // Any other text stops the rotation and is shown as given. The marker starts a timer only
        // when none is running, so repeated searching updates leave the cycle as it is.
        if (!TextUtils.equals(text, "searching_text")) {
            Logger.debug("hintview", "showSearchingText stop timer");
            stopTimer();
            setText(text);
        } else {
            Logger.debug("hintview", "showSearchingText  state = " + timerRunning);
            if (!timerRunning) {
                setText("Searching for a new friend...");
                Logger.debug("hintview", "showSearchingText start timer");
                startTimer();
            }
        }
    }

    private void showRandomHint() {
        // The index is three random digits modulo the hint count; with five hints, 0.4567 gives
        // 456 % 5 = 1.
        final int random7 = (int) (Math.random() * 1000) % hints.length;
        Logger.debug("hintview", "startTimer random7 = " + random7 + " isTimerRunning = " + timerRunning);
        post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because stopTimer may have run between the post
                // and now.
                if (timerRunning) {
                    setText(hints[random7]);
                }
            }
        });
    }

    private void loadHints() {
        // Hints load only once, and the GlobalParams values take precedence over the bundled
        // string array.
        if (hints == null) {
            if (GlobalParams.getInstance(context).videoMatchMessage != null) {
                hints = GlobalParams.getInstance(context).videoMatchMessage;
            } else {
                hints = context.getResources().getStringArray(ChatResources.StringArray.searching_texts);
                Logger.debug("hintview", "initMessage res length = " + hints.length);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
        Logger.debug("hintview", "onDetachedFromWindow stop timer");
    }

    public void stopTimer() {
        Logger.debug("hintview", "stopTimer isTimerRunning = " + timerRunning);
        // Cancelling the task and the timer ends the timer thread; the flag is cleared afterwards
        // even when no timer exists.
        if (timerRunning && timer != null) {
            try {
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                timer.cancel();
            } catch (Exception e) {
                Logger.debug("hintview", "stopTimer fatal error");
                e.printStackTrace();
            }
            timer = null;
            timerTask = null;
        }

        timerRunning = false;
    }

    public void updateText(String text) {
        pendingText = text;
        if (!animating) {
            // Restores full opacity, because replaceText leaves the view faded to zero.
            setAlpha(1f);
            showText(pendingText);
        }
    }

    public void replaceText(String text) {
        // While animating is set, updateText only stores the text, and the end listener then
        // applies whatever was stored last.
        animating = true;

        setText(text);
        AnimatorHelper.fadeViews(1, 0, 1000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                updateText(pendingText);
            }
        }, this);
    }
}
