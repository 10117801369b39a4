/*
 * Asks the user for feedback, built on the LikeDislikeDialog template. The content hook places a
 * text layout under a "Feedback" title. "Ok, sure!" starts a feedback email through ShareUtil and
 * closes the dialog. "No, thanks" only closes it.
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

public class FeedbackDialog extends LikeDislikeDialog {

    public FeedbackDialog(Context context) {
        super(context);
    }

    /**
     * Called from the parent constructor after the buttons are looked up, so both arguments are
     * the views from dg_like_dislike.
     */
    @Override
    protected void setupButtons(Button yesButton, Button noButton) {
        yesButton.setText("Ok, sure!");
        noButton.setText("No, thanks");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is started before dismiss, using the context stored by the parent
                // class.
                ShareUtil.sendFeedbackEmail(context);
                FeedbackDialog.this.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void setupContent(TextView titleView, FrameLayout contentLayout) {
        titleView.setText("Feedback");

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // All four margins are 20 dp converted to pixels for the current screen density.
        layoutParams.topMargin = DensityUtils.dp2px(context, 20);
        layoutParams.bottomMargin = DensityUtils.dp2px(context, 20);
        layoutParams.leftMargin = DensityUtils.dp2px(context, 20);
        layoutParams.rightMargin = DensityUtils.dp2px(context, 20);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent so the hand-built FrameLayout params apply when it is added to
        // the content frame.
        View enjoyImageView = inflater.inflate(R.layout.v_feedback_app_textview, null);
        enjoyImageView.setLayoutParams(layoutParams);
        contentLayout.addView(enjoyImageView);
    }
}
