/*
 * Signs a user in with email and password, and can finish a third-party sign-up passed in as a
 * ThirdPartySignUpForm under the "userform" extra. Login starts from the header's right button or
 * from Enter on the password field. Input is checked, then UserManager.login runs. Its callback
 * first tries to link the third-party account through AppApi.connectAccount, then logs an event
 * and routes by ActivityStack.defaultType. The forgot-password link opens ResetPasswordActivity.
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
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.SignManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.StringUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.view.HeaderView;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.ToastUtils;
import com.tool.common.utils.ClipboardUtil;
import com.tool.common.utils.Logger;

import org.json.JSONObject;

public class LoginActivity extends BaseSupportActivity implements View.OnClickListener, View.OnKeyListener {
    /**
     * Null when the launching intent carried no "userform" extra; read once in onCreate before the
     * views are built.
     */
    private ThirdPartySignUpForm userForm;
    private TextView forgetPasswordView;
    private HeaderView headerView;
    private EditText passwordEdit;
    private EditText usernameEdit;

    /**
     * Does nothing when no form arrived. Mode 2 links only if isConnectFacebook is false. Mode 3 links
     * only if isConnectPhone is false. Any other mode links nothing.
     */
    private void bindThirdPartyAccount() {
        if (this.userForm != null) {
            if (this.userForm.signUpMode == 2 && !UserManager.getInstance(this).user.isConnectFacebook) {
                // The form's userId is passed as the token argument and its lastName as uid.
                sendTokenToServer(this.userForm.userId, this.userForm.lastName, this.userForm.signUpMode);
                Logger.debug("jdoe", "bindAccount");
                // Only the mode 2 branch copies the user id into SignManager.
                SignManager.getInstance().loginMode = UserManager.getInstance(this).user.userId;
            } else if (this.userForm.signUpMode == 3 && !UserManager.getInstance(this).user.isConnectPhone) {
                sendTokenToServer(this.userForm.userId, this.userForm.lastName, this.userForm.signUpMode);
            }
        }
    }

    /**
     * The result is only logged, except that success refreshes the user through UserManager with a
     * null callback; failures are not shown to the user.
     */
    private void sendTokenToServer(String token, String uid, int type) {
        Logger.info("jdoe", "LoginActivity sendTokenToServer uid = " + uid + " type = " + type);
        AppApi.getInstance(this).connectAccount(new TaggedJsonCallback() {
            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                Logger.debug("jdoe", "LoginActivity sendTokenToServer notice jsonObject = " + jsonObject);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.debug("jdoe", "LoginActivity sendTokenToServer jsonObject = " + jsonObject);
                UserManager.getInstance(LoginActivity.this).refreshUser(LoginActivity.this, null);
            }

            @Override
            public void onError(Exception e) {
                Logger.debug("jdoe", "LoginActivity sendTokenToServer failed e = " + e.toString());
            }
        }, token, uid, type);
    }

    private void login() {
        // The keyboard is hidden before validation, so it is gone even when a toast reports bad
        // input.
        ClipboardUtil.hideSoftInput(this, this.passwordEdit);
        String name = this.usernameEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();
        // Email format is checked before the password, so when both are invalid only the email
        // prompt shows; a valid email with an empty password gives the password prompt.
        if (!StringUtil.isValidEmail(name)) {
            ToastUtils.show(this, getString(R.string.text_please_enter_email));
        } else if (StringUtil.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.text_please_enter_password));
        } else {
            UserManager.getInstance(this).login(this, name, password, new BoolCallback() {
                @Override
                public void onResult(boolean isOK) {
                    // Linking is started before routing, so its request goes out before finishAll
                    // may close the registered screens.
                    LoginActivity.this.bindThirdPartyAccount();
                    EventTracker.logEvent(LoginActivity.this, "login");
                    Logger.debug("jdoe", "loginType = " + ActivityStack.defaultType);
                    // TYPE_FIRST opens the main tab screen with isLogin = true and then clears the
                    // stack; TYPE_SECOND only clears it; any other type leaves this screen open.
                    if (ActivityStack.defaultType == ActivityStack.TYPE_FIRST) {
                        Intent intent = UIUtil.getMainTabIntentByName(LoginActivity.this);
                        intent.putExtra("isLogin", true);
                        LoginActivity.this.startActivity(intent);
                        ActivityStack.finishAll();
                    } else if (ActivityStack.defaultType == ActivityStack.TYPE_SECOND) {
                        ActivityStack.finishAll();
                    }
                }
            });
        }
    }

    private void onPrepared() {
        setContentView(R.layout.ac_login);
        this.passwordEdit = (EditText) findViewById(R.id.tv_login_password);
        this.usernameEdit = (EditText) findViewById(R.id.tv_login_username);
        this.headerView = (HeaderView) findViewById(R.id.login_titleview);
        this.forgetPasswordView = (TextView) findViewById(R.id.tv_forget_passswork);
        // Key events from the password field go to onKey, so Enter there submits the form.
        this.passwordEdit.setOnKeyListener(this);
        this.forgetPasswordView.setOnClickListener(this);
        this.headerView.setTitle(getResources().getString(R.string.log_in));
        Button btnLeft = UIUtil.createBackButton(this);
        // The right header item reuses the log-in title text and acts as the submit button.
        TextView btnRight = UIUtil.createTitleTextView(this, getResources().getString(R.string.log_in), R.color.titleMenuColorEdit);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginActivity.this.onBackPressed();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginActivity.this.login();
            }
        });
        this.headerView.setLeftView(btnLeft);
        this.headerView.setRightView(btnRight);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_passswork:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParcelableExtra returns null when the extra is absent, which bindThirdPartyAccount
        // treats as nothing to link.
        this.userForm = (ThirdPartySignUpForm) getIntent().getParcelableExtra("userform");
        onPrepared();
        ActivityStack.addActivity(this);
    }

    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 66 is KeyEvent.KEYCODE_ENTER and 0 is ACTION_DOWN, so only the press of Enter submits;
        // the release and all other keys return false and fall through to default handling.
        if (keyCode != 66 || event.getAction() != 0) {
            return false;
        }
        login();
        // Returning true consumes the Enter press so the field does not also handle it.
        return true;
    }
}
