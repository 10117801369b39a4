/*
 * Shows a final yes/no offer and reports the choice through a BoolCallback. The constructor binds
 * the buttons, then makes the window transparent and 78% of the screen width. Each button logs its
 * own tracking event, passes true or false to the callback, then dismisses. Touches outside do not
 * close it, but Back closes it without calling the callback.
 */
package com.torsavex.addf.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.torsavex.addf.R;
import com.torsavex.addf.listener.BoolCallback;
import com.torsavex.addf.util.EventTracker;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;

public class LastOfferDialog extends Dialog {

    protected Button yesButton;
    protected Button noButton;
    protected Activity activity;

    /**
     * Required: both button handlers call it without a null check.
     */
    private BoolCallback offerListener;

    public LastOfferDialog(Activity activity, BoolCallback callback) {
        super(activity, R.style.dialogTheme);
        setContentView(R.layout.dg_last_offer);
        this.activity = activity;
        offerListener = callback;
        // Needs setContentView to have run first, since it looks up the buttons in that layout.
        bindButtons();

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = DensityUtils.getScreenWidth(activity);
        // Integer arithmetic, e.g. a 1080 px screen gives 78 * 1080 / 100 = 842 px.
        lp.width = 78 * screenWidth / 100;

        window.setAttributes(lp);
        setCancelable(false);
    }

    private void bindButtons() {
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(activity, "register_vip_tryit");
                // The result is delivered before dismiss, so the callback runs while the dialog is
                // still attached.
                offerListener.onResult(true);
                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(activity, "register_vip_giveup");
                offerListener.onResult(false);
                dismiss();
            }
        });
    }

    /**
     * Overriding this lets Back close the dialog even though setCancelable(false) is set; the
     * callback gets no result in that case.
     */
    @Override
    public void onBackPressed() {
        Logger.debug("jdoe", "LastOfferDialog onBackPressed");
        dismiss();
    }
}
