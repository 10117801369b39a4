/*
 * Maps four buttons of dg_login_type to a DialogHelper.ThreeButtonListener: facebook goes to
 * onConfirm, phone to onDecline and email to onLater.
 */
package com.torsavex.addf.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsavex.addf.R;
import com.torsavex.addf.util.DialogHelper;

public class LoginTypeDialog extends Dialog {
    @OnClick({R.id.btn_facebook, R.id.btn_phone, R.id.btn_email, R.id.login_type_cancel})
    void login(View view){
        // With a null listener no button does anything, not even cancel, because dismiss() sits
        // inside this check.
        if (listener != null) {
            dismiss();
            // login_type_cancel has no case here, so it only dismisses.
            switch (view.getId()) {
                case R.id.btn_facebook:
                    listener.onConfirm();
                    break;
                case R.id.btn_phone:
                    listener.onDecline();
                    break;
                case R.id.btn_email:
                    listener.onLater();
                    break;
            }
        }
    }

    private DialogHelper.ThreeButtonListener listener;
    public LoginTypeDialog(Context context, DialogHelper.ThreeButtonListener listener) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dg_login_type);
        ButterKnife.bind(this);
        this.listener = listener;
    }
}
