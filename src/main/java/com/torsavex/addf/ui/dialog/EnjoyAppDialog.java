/*
 * Asks whether the user enjoys the app, built on the LikeDislikeDialog template. The parent
 * constructor calls both hooks. The content hook adds an image under a title that includes the app
 * name. The button hooks open one follow-up dialog from DialogHelper for "Yes!" and another for
 * "Not really...", then close this one.
 */
package com.torsavex.addf.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.util.DialogHelper;
import com.tool.common.utils.DensityUtils;

public class EnjoyAppDialog extends LikeDislikeDialog {

    public EnjoyAppDialog(Context context) {
        super(context);
    }

    /**
     * Runs from the parent constructor; it can use context because the parent assigns it before
     * calling the hooks.
     */
    @Override
    protected void setupButtons(Button yesButton, Button noButton) {
        yesButton.setText("Yes!");
        noButton.setText("Not really...");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The follow-up dialog is shown before this one is dismissed, so there is no gap
                // with neither on screen.
                DialogHelper.showFirstDialog(context);
                EnjoyAppDialog.this.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showCustomDialog(context);
                EnjoyAppDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void setupContent(TextView titleView, FrameLayout contentLayout) {
        titleView.setText("Enjoying " + context.getResources().getString(R.string.main_app_name));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are given in dp and converted to pixels, so the spacing around the image is the
        // same on any screen density.
        layoutParams.topMargin = DensityUtils.dp2px(context, 17);
        layoutParams.bottomMargin = DensityUtils.dp2px(context, 15);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout params are set by hand before the view is added
        // to the frame.
        View enjoyImageView = inflater.inflate(R.layout.v_enjoy_app_image, null);
        enjoyImageView.setLayoutParams(layoutParams);
        contentLayout.addView(enjoyImageView);
    }
}
