/*
 * Shows a non-cancelable dialog 78% of the screen wide that logs an analytics event on every
 * show(). Both of its buttons dismiss it: contact-us also opens the feedback email through
 * ShareUtil and then logs a click event, while OK logs its own event before dismissing.
 */
package com.torsavex.addf.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsavex.addf.R;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.ShareUtil;
import com.tool.common.utils.DensityUtils;

public class FbPromiseDialog extends Dialog {
    protected Context context;

    public FbPromiseDialog(Context context) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dg_fb_promise);
        ButterKnife.bind(this);
        this.context = context;

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.getScreenWidth(context) * 78/100;
        window.setAttributes(params);
        // The back key can't cancel it, so it closes through its two buttons or a dismiss() call
        // from outside.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Logged after super.show(), so the event counts each display rather than each
        // construction.
        EventTracker.logEvent(this.context,"register_alert_show_v25");
    }

    @OnClick(R.id.tv_contact_us)
    void contactUs(){

        // The dialog is dismissed before the email step starts, and the click event is logged only
        // after sendFeedbackEmail returns.
        dismiss();
        ShareUtil.sendFeedbackEmail(this.context);
        EventTracker.logEvent(this.context,"register_alert_contact_click_v25");
    }

    @OnClick(R.id.btn_promise_ok)
    void primiseOk(){
        EventTracker.logEvent(this.context,"register_alert_ok_click_v25");
        dismiss();
    }
}
