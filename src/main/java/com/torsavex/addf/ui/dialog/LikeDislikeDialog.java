/*
 * Base two-button dialog with a title and a content frame. The constructor inflates the layout,
 * stores the context, looks up the views, then calls setupContent and setupButtons, which
 * subclasses override to fill them in. Last, the window is made transparent and 78% of the screen
 * width.
 */
package com.torsavex.addf.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.tool.common.utils.DensityUtils;

/**
 * 带标题、内容区和两个按钮的弹框，由子类填充内容和按钮
 */
public class LikeDislikeDialog extends Dialog {
    protected TextView titleView;
    protected FrameLayout contentLayout;
    protected Button yesButton;
    protected Button noButton;
    /**
     * Assigned before initViews, so overridden hooks can use it even though they run during
     * construction.
     */
    protected Context context;

    public LikeDislikeDialog(Context context) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dg_like_dislike);
        this.context = context;
        // The hooks run here, while a subclass's own field initializers have not yet run, so
        // overrides should use only these protected fields.
        initViews();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = DensityUtils.getScreenWidth(context);
        // E.g. a 720 px screen gives 78 * 720 / 100 = 561 px.
        lp.width = 78 * screenWidth / 100;

        window.setAttributes(lp);
    }

    /**
     * Empty by default, so the buttons keep their layout text and have no click handlers unless a
     * subclass fills them in.
     */
    protected void setupButtons(Button yesButton, Button noButton) {
    }

    protected void setupContent(TextView titleView, FrameLayout contentLayout) {
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.like_title);
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        contentLayout = (FrameLayout) findViewById(R.id.like_content);
        //绘制标题和内容
        setupContent(titleView, contentLayout);
        //绘制按钮
        setupButtons(yesButton, noButton);
    }
}
