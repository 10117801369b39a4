/*
 * Collects three usernames during sign-up, checks them with the server, then hands the filled form
 * on to the profile setup screen. onCreate reads the parcelable form from the "userform" extra and
 * onPrepared builds the views. Each text change rewrites the form's fields and toggles the Next
 * button. Tapping Next copies the trimmed fields into the form again and calls verifyAccount,
 * whose callback either opens RegisterProfileSetupV24Activity or shows a toast. The form is shared
 * state and must be set before onPrepared runs, because updateNextButtonState writes into it
 * straight away.
 */
package com.torsavex.addf.ui.register;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.ProgressHudUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.ClipboardUtil;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as the TextWatcher for all three inputs, so an edit to any field re-evaluates the
 * Next button.
 */
public class RegisterSocialAccountV24Activity extends BaseSupportActivity implements TextWatcher {
    /**
     * Received from the previous screen and passed on, with only the three fields this screen
     * writes changed.
     */
    private ThirdPartySignUpForm signUpForm;

    private EditText kikInput;
    private EditText scInput;
    private EditText igInput;

    private Button nextButton;

    /**
     * Forwards the form, now holding the entered usernames, under the same "userform" key this
     * screen read it from.
     */
    private void startProfileSetup() {
        Intent intent = new Intent(this, RegisterProfileSetupV24Activity.class);
        intent.putExtra("userform", signUpForm);
        startActivity(intent);
    }

    private HeaderView header;
    private void setupHeader() {
        header = (HeaderView) findViewById(R.id.signup_title_v24);

        header.setTitle("");
        Button backBtn = UIUtil.createBackButton(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header.setLeftView(backBtn);
    }

    /**
     * Shows the progress HUD and logs a "start" event before the request; each callback dismisses
     * the HUD and logs its outcome under the same event name.
     */
    private void verifyAccount() {
        ProgressHudUtil.show(this);
        // One map is shared by the start log and whichever callback fires, so each later log
        // overwrites the "result" key rather than adding a second one.
        final Map<String, String> params = new HashMap<>();
        params.put("result", "start");
        EventTracker.logEventWithParams(this, "register_social_account_v25", params);
        // The form's nickname, email and password fields carry the sc, ig and kik inputs
        // respectively, as copied in the Next click handler.
        AppApi.getInstance(this).validateSns(signUpForm.nickname, signUpForm.email, signUpForm.password, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {

                Logger.debug("RegisterSocial", "verifyAccount json = " + json);

                params.put("result", "success");
                EventTracker.logEventWithParams(RegisterSocialAccountV24Activity.this, "register_social_account_v25", params);

                // The next screen is launched before the HUD is dismissed, and this screen stays
                // on the back stack behind it.
                startProfileSetup();
                ProgressHudUtil.dismiss();
            }

            @Override
            public void onSuccessWithTag(JSONObject json, String msg) {

                Logger.debug("RegisterSocial", "verifyAccount notice json = " + json);
                params.put("result", "input_invalid");
                EventTracker.logEventWithParams(RegisterSocialAccountV24Activity.this, "register_social_account_v25", params);
                ProgressHudUtil.dismiss();
                ToastUtils.showToast(RegisterSocialAccountV24Activity.this, msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.debug("RegisterSocial", "verifyAccount failed e = " + e.getLocalizedMessage());
                params.put("result", "input_invalid");
                EventTracker.logEventWithParams(RegisterSocialAccountV24Activity.this, "register_social_account_v25", params);
                ProgressHudUtil.dismiss();
                ToastUtils.showToast(RegisterSocialAccountV24Activity.this, R.string.please_check_network);
            }
        });
    }

    // Right-align the Kik field for Arabic locales
    private void adjustRtlGravity() {
        // The locale check runs only on API 17 and above, and it matches any language code
        // starting with "ar".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Locale.getDefault().getLanguage().startsWith("ar")) {
                kikInput.setGravity(Gravity.RIGHT | Gravity.CENTER);
            }
        }
    }

    /**
     * Must run after signUpForm is set, since the final updateNextButtonState call writes into it.
     */
    private void onPrepared() {
        setContentView(R.layout.ac_register_social_account_v24);

        scInput = (EditText) findViewById(R.id.et_username_sc);
        igInput = (EditText) findViewById(R.id.et_username_ig);
        nextButton = (Button) findViewById(R.id.btn_social_next);
        kikInput = (EditText) findViewById(R.id.et_username_kik);

        scInput.addTextChangedListener(this);
        igInput.addTextChangedListener(this);
        kikInput.addTextChangedListener(this);

        adjustRtlGravity();
        setupHeader();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardUtil.hideKeyboard(RegisterSocialAccountV24Activity.this, scInput);
                ClipboardUtil.hideKeyboard(RegisterSocialAccountV24Activity.this, igInput);
                ClipboardUtil.hideKeyboard(RegisterSocialAccountV24Activity.this, kikInput);

                // Re-read at tap time even though afterTextChanged keeps these fields in sync, so
                // the request uses exactly the text shown when Next was pressed.
                signUpForm.password = kikInput.getText().toString().trim();
                signUpForm.nickname = scInput.getText().toString().trim();
                signUpForm.email = igInput.getText().toString().trim();

                verifyAccount();
            }
        });

        // Sets the initial state; with all three fields empty the button starts disabled with the
        // empty background.
        updateNextButtonState();
    }

    /**
     * Overwrites the three form fields on every call rather than only reading the inputs.
     */
    private void updateNextButtonState() {
        signUpForm.password = kikInput.getText().toString().trim();
        signUpForm.nickname = scInput.getText().toString().trim();
        signUpForm.email = igInput.getText().toString().trim();

        // One non-empty field is enough to enable Next: with only the ig field holding "abc",
        // email is "abc", password and nickname are empty, and the button is enabled. Input made
        // only of spaces trims to empty and counts as blank.
        if (!TextUtils.isEmpty(signUpForm.password) || !TextUtils.isEmpty(signUpForm.nickname)
                || !TextUtils.isEmpty(signUpForm.email)) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.bg_btn_boostred);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.bg_btn_social_empty);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.logEvent(this, "register_social_account_show_v25");
        Intent intent = getIntent();
        // getParcelableExtra returns null when the extra is absent, and onPrepared would then fail
        // on its first write into the form.
        signUpForm = intent.getParcelableExtra("userform");
        onPrepared();
        // Added to ActivityStack only after the UI is built, and removed again in onDestroy.
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this callback does work; the other two are required by TextWatcher and left empty.
        updateNextButtonState();
    }
}
