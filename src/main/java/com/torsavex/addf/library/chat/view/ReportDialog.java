/*
 * Shows a dialog that asks which reason to report a user for. showFor stores the user and the
 * listener, sets the title, resets the options and shows the dialog. Tapping a reason hides the
 * options, shows the reported label, and sends a report for the user. When the current match has
 * no video URL, it also uploads a report for ChatMatchManager's report target. After 300 ms the
 * dialog closes, thanks the user and calls the listener, while the close button dismisses without
 * reporting.
 */
package com.torsavex.addf.library.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.library.chat.model.FrameBitmap;
import com.torsavex.addf.library.chat.model.RoomInfo;
import com.torsavex.addf.library.chat.dialog.PermissionDialog;
import com.torsavex.addf.library.chat.match.ChatMatchManager;
import com.torsavex.addf.library.chat.match.MatchManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.RxUtil;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import org.json.JSONObject;

public class ReportDialog extends Dialog implements View.OnClickListener {
    TextView titleView;
    TextView behaviorView;
    TextView languageView;
    TextView genderView;
    ImageView closeButton;
    TextView reportedLabel;
    User reportedUser;

    PermissionDialog.OnConfirmListener listener;

    FrameBitmap chatItem;


    Context context;

    public ReportDialog(Context context) {
        super(context, ChatResources.Style.dialog);
        this.context = context;
        setContentView(ChatResources.Layout.dg_report_items);
        initViews();

        Window win = getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = win.getAttributes();
        int screenWidth = DensityUtils.getScreenWidth(context);
        // Width is seven eighths of the screen in pixels, e.g. 1080 * 7 / 8 = 945.
        params.width = screenWidth * 7 / 8;
        win.setAttributes(params);
    }

    /**
     * Uploads only when accept info exists with an empty video URL and ChatMatchManager has a
     * report target; that target, not the dialog's stored item, is what gets uploaded.
     */
    private void reportPendingChat() {
        RoomInfo info = MatchManager.getInstance().getAcceptInfo();
        if (info == null || !TextUtils.isEmpty(info.videoUrl)) {
            return;

        }
        FrameBitmap chatItem = ChatMatchManager.getInstance(context).getReportTarget();
        if (chatItem == null) {
            return;
        }
        ChatMatchManager.getInstance(context).uploadReport(2,chatItem);

    }

    /**
     * Names longer than 9 characters keep the first 8 plus "...", e.g. "Alexandria" (10) becomes
     * "Alexandr...". The name must not be null.
     */
    private String truncateName(String name) {

        if (name.length() > 9) {
            name = name.substring(0, 8) + "...";
        }
        return name;
    }


    private void initViews() {
        Logger.d("chatlog", "ChatReportDialog initView");
        titleView = findViewById(ChatResources.Id.dialog_item_report_title);
        behaviorView = findViewById(ChatResources.Id.dialog_item_report_behavior);
        languageView = findViewById(ChatResources.Id.dialog_item_report_language);
        genderView = findViewById(ChatResources.Id.dialog_item_report_gender);
        closeButton = findViewById(ChatResources.Id.iv_report_close);
        reportedLabel = findViewById(ChatResources.Id.tv_reported);

        // The dialog itself handles these clicks, routing by view id in onClick.
        behaviorView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        languageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void submitReport(int reason) {
        // Hiding the reason rows stops a second reason being sent during the 300 ms delay.
        behaviorView.setVisibility(View.GONE);
        languageView.setVisibility(View.GONE);
        genderView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        reportedLabel.setVisibility(View.VISIBLE);

        reportUser(reason);
        reportPendingChat();
        RxUtil.runAfterDelay(300, new RxUtil.OnSuccessListener() {
            @Override
            public void onSuccess() {
                // The dismiss runs only if the dialog is still showing, but the toast and the
                // listener run either way.
                if (ReportDialog.this != null && ReportDialog.this.isShowing()) {
                    ReportDialog.this.dismiss();
                }
                ToastUtils.show(context, "Thanks for your report!");
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

    }

    /**
     * Resets the option layout, since a dialog reused after a report still shows the reported
     * label.
     */
    private void showOptions() {
        behaviorView.setVisibility(View.VISIBLE);
        languageView.setVisibility(View.VISIBLE);
        genderView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        reportedLabel.setVisibility(View.GONE);
    }

    /**
     * Does nothing without a user; replies are only logged and errors are ignored.
     */
    private void reportUser(int reason) {
        if (reportedUser != null) {
            AppApi.getInstance(context).reportUser(reportedUser.userId, 2,reason, new TaggedJsonCallback() {
                @Override
                public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                    Logger.d("chatlog", "reportUserId jsonObject = " + jsonObject);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Logger.d("chatlog", "reportUserId jsonObject = " + jsonObject + " reason = " + reason);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Behavior reports reason 2, language reason 1 and gender reason 3.
        int id = v.getId();
        if (id == ChatResources.Id.dialog_item_report_behavior) {
            submitReport(2);
        } else if (id == ChatResources.Id.dialog_item_report_language) {
            submitReport(1);
        } else if (id == ChatResources.Id.dialog_item_report_gender) {
            submitReport(3);
        } else if (id == ChatResources.Id.iv_report_close) {
            dismiss();
        }
    }

    /**
     * The user and its name must be non-null; for example, "Alexandria" gives the title "Report
     * Alexandr...?".
     */
    public void showFor(User user, FrameBitmap item, PermissionDialog.OnConfirmListener listener) {
        this.reportedUser = user;
        this.chatItem = item;
        this.listener = listener;

        String tempName = String.format("Report %s?", truncateName(user.name));


        titleView.setText(tempName);
        showOptions();
        show();

    }
}
