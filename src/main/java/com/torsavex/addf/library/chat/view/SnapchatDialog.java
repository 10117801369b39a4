/*
 * Runs a fixed-width dialog that collects a Snapchat username and sends it to the server. While
 * the user types, the submit button's background switches between two drawables depending on
 * whether the field is empty. On submit, a non-cancellable spinner is shown during the request. A
 * plain success closes the dialog, refreshes the user and reports true to the listener; a tagged
 * success only shows the server's message and leaves the dialog open. The context must be an
 * Activity, because show() casts it to open the keyboard.
 */
package com.torsavex.addf.library.chat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.manager.UserManager;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.ClipboardUtil;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.ToastUtils;

import org.json.JSONObject;

public class SnapchatDialog extends Dialog implements
        TextWatcher, View.OnClickListener {
    private EditText input;
    private Button submitButton;

    private KProgressHUD progressHud;

    private BoolCallback listener;
    private Context context;

    public SnapchatDialog(Context context) {
        super(context);

        this.context = context;

        setContentView(ChatResources.Layout.randomchat_dg_random_chat_snapchat);

        input = (EditText) findViewById(ChatResources.Id.randomchat_snapchat_edittext);
        submitButton = (Button) findViewById(ChatResources.Id.randomchat_snapchat_btn);

        input.addTextChangedListener(this);
        submitButton.setOnClickListener(this);

        // A transparent window background and a width of 295dp give the dialog its size and let
        // the layout draw its own frame.
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 295);
        window.setAttributes(params);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses the same emptiness test as submit, except that the text here is not trimmed, so
        // input made only of spaces still gets the non-empty background.
        if (TextUtils.isEmpty(s)) {
            submitButton.setBackgroundResource(R.drawable.bg_btn_specialoffer_p);
        } else {
            submitButton.setBackgroundResource(R.drawable.bg_btn_specialoffer);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ChatResources.Id.randomchat_snapchat_btn) {
            // Trimmed, so input made only of whitespace makes the click do nothing.
            String name = input.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                // The spinner is created once and reused on later submits; it cannot be cancelled
                // by the user, so it closes only from the request callbacks.
                if (progressHud == null) {
                    progressHud = KProgressHUD.create(context);
                    progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false);
                }
                if (progressHud != null && !progressHud.isShowing()) {
                    progressHud.show();
                }
                AppApi.getInstance(context).setSnapchatUsername(name, new TaggedJsonCallback() {
                    @Override
                    public void onError(Exception e) {
                        if (progressHud != null && progressHud.isShowing()) {
                            progressHud.dismiss();
                        }
                        ToastUtils.show(context, "Request failed");
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (progressHud != null && progressHud.isShowing()) {
                            progressHud.dismiss();
                        }
                        // The listener is called with true only on this path; errors and tagged
                        // replies never notify it.
                        dismiss();
                        UserManager.getInstance(getContext()).refreshUser(getContext(), null);

                        if (listener != null) {
                            listener.onResult(true);
                        }
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject result, String info) {
                        if (progressHud != null && progressHud.isShowing()) {
                            progressHud.dismiss();
                        }
                        if (!TextUtils.isEmpty(info)) {
                            ToastUtils.show(context, info);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The 200 ms delay gives the window time to appear before the keyboard is requested for
        // the input.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipboardUtil.showKeyboard((Activity) context, input);
            }
        }, 200);
    }

    public void setListener(BoolCallback listener) {
        this.listener = listener;
    }
}
