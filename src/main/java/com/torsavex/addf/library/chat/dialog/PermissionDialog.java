/*
 * Shows a permission-request dialog from an inflated layout. The confirm button notifies the
 * caller's listener, and the close icon only dismisses. Before show is called, the window is made
 * transparent and sized relative to the screen. Nothing is kept once show returns.
 */
package com.torsavex.addf.library.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsavex.addf.library.chat.ChatResources;
import com.tool.common.utils.DensityUtils;

public class PermissionDialog {
    public static void show(final Context context, final OnConfirmListener listener) {
        final Dialog dialog = new Dialog(context, ChatResources.Style.dialogTheme);
        View view = LayoutInflater.from(context).inflate(ChatResources.Layout.randomchat_dg_request_permission, null);
        LinearLayout llMatchOk = (LinearLayout) view.findViewById(ChatResources.Id.btn_match_ok);
        llMatchOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If listener is null, tapping confirm neither notifies nor dismisses, so the
                // dialog stays open until it is closed another way.
                if (dialog != null && dialog.isShowing() && listener != null) {
                    listener.onConfirm();
                    dialog.dismiss();
                }
            }
        });
        ImageView ivMatchClose = (ImageView) view.findViewById(ChatResources.Id.dg_match_close);
        ivMatchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 78% of the screen width plus the pixel size DensityUtils gives for 40dp. On a
        // 1080px screen, 1080*78/100 gives 842 after integer division, before the 40dp is added.
        lp.width = DensityUtils.getScreenWidth(context) * 78 / 100 + DensityUtils.dp2px(context, 40.0F);
        window.setAttributes(lp);
        dialog.show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
