/*
 * Builds and shows the app's dialogs from static helpers. Some helpers wrap dedicated dialog
 * classes; others inflate a layout into a plain Dialog, wire its buttons, set the window width to
 * a fraction of the screen and show it. A dialog is shown in one of three ways: directly; through
 * showSafely, which skips a dialog that is already visible and swallows show failures; or through
 * showQueued, which uses the shared DialogStack so that queued dialogs appear one at a time, each
 * dismissal showing the next. In every custom dialog a button first dismisses and only then calls
 * its listener.
 */
package com.torsavex.addf.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.DialogStack;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.dialog.ChartRuleDialog;
import com.torsavex.addf.ui.dialog.DailyRewardDialog;
import com.torsavex.addf.ui.dialog.DebugLocaleDialog;
import com.torsavex.addf.ui.dialog.EnjoyAppDialog;
import com.torsavex.addf.ui.dialog.FbPromiseDialog;
import com.torsavex.addf.ui.dialog.FeedbackDialog;
import com.torsavex.addf.ui.dialog.RateAppDialog;
import com.torsavex.addf.ui.dialog.ReportProfileDialog;
import com.torsavex.addf.ui.dialog.SAMDialog;
import com.torsavex.addf.ui.dialog.SuperStarDialog;
import com.torsavex.addf.view.TwoButtonDialog;
import com.torsavex.addf.view.UnlockDialog;
import com.torsavex.addf.view.UnlockProfileDialog;
import com.tool.common.utils.DensityUtils;

public class DialogHelper {
    /**
     * Single-action callback, fired only after the dialog has been dismissed.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Two-action callback; every helper here that takes it accepts null and dismisses the dialog
     * before calling onOk or onCancel.
     */
    public interface TwoButtonListener {
        void onOk();

        void onCancel();
    }

    public interface ThreeButtonListener {
        void onDecline();

        void onLater();

        void onConfirm();
    }

    /**
     * Shown directly rather than through showQueued, so it can appear while a queued dialog is
     * visible.
     */
    public static void showFirstDialog(Context context) {
        RateAppDialog dialog = new RateAppDialog(context);
        dialog.show();
    }

    public static void showSecondDialog(Context context) {
        DebugLocaleDialog dialog = new DebugLocaleDialog(context);
        dialog.show();
    }

    /**
     * Goes through showQueued, so it waits behind any dialog already in DialogStack.
     */
    public static void showSamDialog(Context context) {
        SAMDialog dialog = new SAMDialog(context);
        showQueued(dialog);
    }

    /**
     * Does nothing for a null dialog or one that is already visible. Any exception thrown by show
     * is discarded, so a failed show leaves the dialog hidden and reports no error to the caller.
     */
    public static void showSafely(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The static DailyRewardDialog.isShowing flag stops a second reward dialog from being built or
     * queued while the flag is set.
     */
    public static void showOnceDialog(Context context) {
        if (!DailyRewardDialog.isShowing) {
            DailyRewardDialog dialog = new DailyRewardDialog(context);
            showQueued(dialog);
        }
    }

    public static void showReportProfileDialog(Context context, int callCase) {
        ReportProfileDialog dialog = new ReportProfileDialog(context, callCase);
        dialog.show();
    }

    public static void showViewDialog(Context context, int titleRes, int messageRes, int imgRes) {
        showViewDialogWithListener(context, titleRes, messageRes, imgRes, null);
    }

    /**
     * The three resource ids go straight to TwoButtonDialog. showSafely means a show that throws
     * is silently dropped.
     */
    public static void showViewDialogWithListener(Context context, int titleRes, int messageRes, int imgRes,
            TwoButtonListener listener) {
        TwoButtonDialog dialog = new TwoButtonDialog(context, titleRes, messageRes, imgRes);
        dialog.setListener(listener);
        showSafely(dialog);
    }

    public static void showSuperStarDialog(Context context, Bitmap bitmap) {
        SuperStarDialog dialog = new SuperStarDialog(context, bitmap);
        dialog.show();
    }

    /**
     * Inflates dg_special_offer. The yes button dismisses and then calls listener.onConfirm; the
     * no text only dismisses and gives no callback.
     */
    public static void showSpecialOfferDialog(Context context, final ConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialogTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dg_special_offer, null);

        Button btnSpecialYes = (Button) view.findViewById(R.id.btn_special_yes);
        btnSpecialYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        final TextView btnSpecialNo = (TextView) view.findViewById(R.id.btn_special_no);
        // Dims the no text to half opacity while it is pressed and restores it on release.
        // Returning false leaves the event unconsumed, so the click listener below still fires.
        btnSpecialNo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnSpecialNo.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnSpecialNo.setAlpha(1f);
                }
                return false;
            }
        });

        btnSpecialNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Replaces the theme's window background with a fully transparent color, so only the
        // inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0x0000));
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 78% of the screen in integer math: a 1080 px screen gives 1080*78/100 = 842.
        params.width = DensityUtils.getScreenWidth(context) * 78 / 100;
        window.setAttributes(params);
        showSafely(dialog);
    }

    /**
     * Cancel and ok each dismiss first, then call onCancel or onOk on a non-null listener.
     */
    public static void showGotoDialog(Context context, final TwoButtonListener listener, String... params) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dg_goto_no_yes, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.dg_goto_title);
        final TextView tvCancel = (TextView) view.findViewById(R.id.dg_goto_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        final TextView tvOk = (TextView) view.findViewById(R.id.dg_goto_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onOk();
                }
            }
        });

        // The labels are overridden only when exactly three strings are passed, in the order
        // title, cancel, ok. Zero, two or four strings leave all three layout defaults in place.
        if (params != null && params.length == 3) {
            tvTitle.setText(params[0]);
            tvCancel.setText(params[1]);
            tvOk.setText(params[2]);
        }

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x0000));
        WindowManager.LayoutParams params1 = window.getAttributes();
        // Seven eighths of the screen width, truncated: 1080 px gives 945 and 720 px gives 630.
        params1.width = DensityUtils.getScreenWidth(context) * 7 / 8;
        window.setAttributes(params1);
        showSafely(dialog);
    }

    /**
     * Binding and showing are left to UnlockDialog.bindAndShow, which receives user, source,
     * reportType and the listener unchanged.
     */
    public static void showUserReportDialog(Context context, User user, int source, int reportType,
            UnlockDialog.UnlockListener unlockListener) {
        UnlockDialog unlockDialog = new UnlockDialog(context);
        unlockDialog.bindAndShow(user, source, reportType, unlockListener);
    }

    /**
     * UnlockProfileDialog.showUnlock does the display and receives the callback as given.
     */
    public static void showUserDialog(Context context, User user, int source, BoolCallback callback) {
        UnlockProfileDialog unlockDialog = new UnlockProfileDialog(context);
        unlockDialog.showUnlock(user, source, callback);
    }

    /**
     * Single-button alert: the message fills the title view, and ok only dismisses, so the caller
     * gets no callback.
     */
    public static void showMessageDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dg_alert_message, null);
        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_message_title);
        dialogMessage.setText(message);

        final TextView tvOk = (TextView) view.findViewById(R.id.dialog_message_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x0000));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.getScreenWidth(context) * 7 / 8;
        window.setAttributes(params);
        showSafely(dialog);
    }

    /**
     * Fills dg_confirm with title and body. Each button dismisses and then calls the matching
     * listener method, the same wiring showYesNoDialog uses.
     */
    public static void showConfirmDialog(Context context, String title, String body,
            final TwoButtonListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dg_confirm, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.dg_goto_title);
        tvTitle.setText(title);

        final TextView tvContent = (TextView) view.findViewById(R.id.dg_goto_content);
        tvContent.setText(body);

        ((TextView) view.findViewById(R.id.dg_goto_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        ((TextView) view.findViewById(R.id.dg_goto_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onOk();
                }
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x0000));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.getScreenWidth(context) * 7 / 8;
        window.setAttributes(params);
        showSafely(dialog);
    }

    /**
     * Cancel only dismisses and never reaches listener. The ok button, labelled with confirmBtn,
     * dismisses and then calls onConfirm.
     */
    public static void showPromptDialog(Context context, String title, String message, String confirmBtn,
            final ConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dg_confirm_content, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.dialog_prompt_title);
        final TextView tvContent = (TextView) view.findViewById(R.id.dialog_prompt_content);
        final TextView tvCancel = (TextView) view.findViewById(R.id.dialog_prompt_cancel);
        final TextView tvOk = (TextView) view.findViewById(R.id.dialog_prompt_ok);

        tvTitle.setText(title);
        // An empty message hides the content view entirely, leaving a title-only prompt.
        if (StringUtil.isEmpty(message)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(message);
            tvContent.setVisibility(View.VISIBLE);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        tvOk.setText(confirmBtn);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x0000));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.getScreenWidth(context) * 7 / 8;
        window.setAttributes(params);
        showSafely(dialog);
    }

    /**
     * The next button logs rate_us_next and reports onCancel; the rate area logs rate_us_now and
     * reports onOk, each after dismissing. Unlike the other inflated dialogs, this one goes
     * through showQueued, so it waits behind queued dialogs.
     */
    public static void showRateAppDialog(final Context context, boolean showTaskCoins,
            final DialogHelper.TwoButtonListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dg_rate_app, null);

        Button btnNext = (Button) view.findViewById(R.id.btn_next_rate);
        View llRate = view.findViewById(R.id.ll_rate);
        TextView tvRate = (TextView) view.findViewById(R.id.tv_rate_add_coins);

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventTracker.logEvent(context, "rate_us_next");

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        int taskCoins = GlobalParams.getInstance(context).taskCoinsRate;
        // The coin label appears only when showTaskCoins is true and the global taskCoinsRate is
        // positive; 50, for example, shows "+50". A rate of zero or below hides the label.
        if (taskCoins > 0 && showTaskCoins) {
            tvRate.setText("+" + taskCoins);
            tvRate.setVisibility(View.VISIBLE);
        } else {
            tvRate.setVisibility(View.GONE);
        }

        llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(context, "rate_us_now");

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onOk();
                }
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x0000));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.getScreenWidth(context) * 7 / 8;
        window.setAttributes(params);
        showQueued(dialog);
    }

    public static void showChartRuleDialog(Context context) {
        ChartRuleDialog dialog = new ChartRuleDialog(context);
        dialog.show();
    }

    public static void showFbPromiseDialog(Context context) {
        FbPromiseDialog dialog = new FbPromiseDialog(context);
        dialog.show();
    }

    /**
     * Shows a FeedbackDialog directly, outside the queue.
     */
    public static void showCustomDialog(Context context) {
        FeedbackDialog feedbackDialog = new FeedbackDialog(context);
        feedbackDialog.show();
    }

    // Shows the dialog now if none is queued, otherwise after the queued ones are dismissed
    public static void showQueued(final Dialog dialog) {
        try {
            // A null dialog or one that is already visible is ignored, so it is never added to the
            // stack twice while showing. The outer catch swallows any error from the stack or the
            // listener setup.
            if (dialog != null && !dialog.isShowing()) {
                // Replaces any dismiss listener the dialog already had. On dismissal the dialog
                // leaves DialogStack and the new first dialog, if any, is shown.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DialogStack.removeDialog((Dialog) dialog);
                        Dialog dialogNext = DialogStack.getFirstDialog();

                        if (dialogNext != null) {
                            dialogNext.show();
                        }
                    }
                });

                // The dialog is always added to the stack, but it is shown at once only if the
                // stack was empty. Example: A is queued and showing, then B arrives and only
                // waits; dismissing A removes it and shows B. If show throws, the dialog is taken
                // off the stack again, and the next one is not started.
                if (DialogStack.getDialogCount() == 0) {
                    DialogStack.addDialog(dialog);
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        DialogStack.removeDialog(dialog);
                    }
                } else {
                    DialogStack.addDialog(dialog);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Queued like the SAM dialog, so it waits its turn behind dialogs already in DialogStack.
     */
    public static void showWatchVideoOfferDialog(Context context) {
        EnjoyAppDialog dialog = new EnjoyAppDialog(context);
        showQueued(dialog);
    }

    /**
     * Reuses the special-offer layout but swaps in the watch-video logo, text and button label.
     * Yes dismisses and then calls onConfirm, no only dismisses, and the window is 78% of the
     * screen width.
     */
    public static void showWatchVideoDialog(Context context, final ConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialogTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dg_special_offer, null);

        ImageView imgSpecial = (ImageView) view.findViewById(R.id.image_view_special_logo);
        imgSpecial.setImageResource(R.drawable.logo_special_watch_video);

        TextView tvSpecialContent = (TextView) view.findViewById(R.id.text_content_special);
        tvSpecialContent.setText("Watch a short video, download the app, unlock the profile for free!");

        Button btnSpecialYes = (Button) view.findViewById(R.id.btn_special_yes);
        btnSpecialYes.setText("Watch & Download");
        btnSpecialYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        final TextView btnSpecialNo = (TextView) view.findViewById(R.id.btn_special_no);
        // Same press dimming as in the special-offer dialog; returning false keeps the click
        // handler below firing.
        btnSpecialNo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnSpecialNo.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnSpecialNo.setAlpha(1f);
                }
                return false;
            }
        });

        btnSpecialNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x0000));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.getScreenWidth(context) * 78 / 100;
        window.setAttributes(params);
        showSafely(dialog);
    }

    /**
     * Same layout and wiring as showConfirmDialog: each button dismisses, then calls onCancel or
     * onOk.
     */
    public static void showYesNoDialog(Context context, String title, String body,
            final TwoButtonListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dg_confirm, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.dg_goto_title);
        tvTitle.setText(title);

        final TextView tvContent = (TextView) view.findViewById(R.id.dg_goto_content);
        tvContent.setText(body);

        ((TextView) view.findViewById(R.id.dg_goto_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        ((TextView) view.findViewById(R.id.dg_goto_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onOk();
                }
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x0000));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.getScreenWidth(context) * 7 / 8;
        window.setAttributes(params);
        showSafely(dialog);
    }
}
