/*
 * Lets a user request a password reset by email. The address comes from one field and is submitted
 * either by the header's Next button or by pressing Enter in that field, and both paths go through
 * submitEmail. An accepted address shows a spinner and calls AppApi.resetPassword. Success opens
 * SuccessSendPasswordActivity and closes this screen, while a tagged reply or an error leaves the
 * user here with a toast.
 */
package com.torsavex.addf.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.util.StringUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.ToastUtils;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseSupportActivity implements View.OnKeyListener {

    private EditText emailInput;
    private HeaderView header;

    /**
     * Created lazily on the first submit and reused afterwards, so repeated submissions share one
     * HUD.
     */
    private KProgressHUD progressHud;
    private void dismissProgress() {
        // The null and showing checks let every callback call this whether or not the HUD was ever
        // shown.
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    private void showProgress() {
        if (progressHud == null) {
            // Not cancellable, so the user cannot dismiss the spinner while the request is
            // pending.
            progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false);
        }
        // Avoids calling show on a HUD that is already up when a second submit arrives.
        if (progressHud != null && !progressHud.isShowing()) {
            progressHud.show();
        }
    }

    private void submitEmail() {
        String email = emailInput.getText().toString().trim();
        // Only addresses accepted by StringUtil.isValidEmail reach the server; anything else gets
        // the fixed toast below.
        if (StringUtil.isValidEmail(email)) {
            showProgress();
            AppApi.getInstance(this).resetPassword(new TaggedJsonCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Intent intent = new Intent(ResetPasswordActivity.this, SuccessSendPasswordActivity.class);
                    startActivity(intent);
                    dismissProgress();
                    // Closes this screen after starting the success screen, so going back from
                    // there skips the reset form.
                    onBackPressed();
                }

                @Override
                public void onError(Exception e) {
                    dismissProgress();
                    ToastUtils.showToast(ResetPasswordActivity.this, R.string.please_check_network);
                }

                @Override
                public void onSuccessWithTag(JSONObject json, String msg) {
                    dismissProgress();
                    ToastUtils.showToast(ResetPasswordActivity.this, msg);
                }
            }, email);
        } else {
            ToastUtils.showToast(this, "Please enter a valid email address.");
        }
    }

    private void onPrepared() {
        setContentView(R.layout.ac_forget_password);
        emailInput = (EditText) findViewById(R.id.et_email_receive);
        emailInput.setOnKeyListener(this);
        header = (HeaderView) findViewById(R.id.reset_password_titleview);

        header.setTitle("Reset Password");
        Button backBtn = UIUtil.createBackButton(this);
        TextView confirmBtn = UIUtil.createTitleTextView(this, "Next", R.color.titleMenuColorEdit);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });

        header.setLeftView(backBtn);
        header.setRightView(confirmBtn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepared();
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed from ActivityStack before super.onDestroy, the reverse of the order the social
        // account screen uses.
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter sends both a down and an up event; acting only on ACTION_DOWN submits once per
        // press, and returning true consumes it. Other keys return false and are handled normally.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            submitEmail();
            return true;
        } else {
            return false;
        }
    }
}
