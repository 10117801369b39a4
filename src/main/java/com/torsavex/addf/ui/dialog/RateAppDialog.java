/*
 * Sets up a rate-the-app prompt on top of LikeDislikeDialog by overriding its two hooks. One
 * labels the buttons and wires their clicks. The other titles the dialog and inflates a fixed
 * content layout into the frame the base class supplies.
 */
package com.torsavex.addf.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.util.ShareUtil;
import com.tool.common.utils.DensityUtils;

public class RateAppDialog extends LikeDislikeDialog {

    public RateAppDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupButtons(Button likeButton, Button dislikeButton) {
        likeButton.setText("Ok, sure!");
        dislikeButton.setText("No, thanks");
        // Accepting opens the app store page through ShareUtil and then closes the dialog;
        // declining only closes it, so nothing is recorded about the choice.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareUtil.openAppStore(context);
                dismiss();
            }
        });

        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void setupContent(TextView titleView, FrameLayout contentView) {
        titleView.setText("Rate " + context.getResources().getString(R.string.main_app_name));
        // The inflated view gets explicit wrap-content params with dp margins converted to pixels,
        // because inflating with a null parent drops any layout params declared on the XML root.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dipToPx(context, 20);
        params.bottomMargin = DensityUtils.dipToPx(context, 25);
        params.leftMargin = DensityUtils.dipToPx(context, 20);
        params.rightMargin = DensityUtils.dipToPx(context, 20);

        View content = LayoutInflater.from(context).inflate(R.layout.v_rate_app_content, null);
        content.setLayoutParams(params);
        contentView.addView(content);
    }
}
