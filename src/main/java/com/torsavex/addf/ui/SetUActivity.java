/*
 * Settings screen. It offers links to the terms, privacy policy and help center, plus rating and
 * feedback, and for a logged-in user it adds restoring purchases, logout, account deletion and
 * connecting a Facebook or phone account. Both connect flows end in sendTokenToServer, with type 2
 * from Facebook and type 3 from phone login. On success that call refreshes the user and greys out
 * the matching row. onActivityResult is the shared return point: it forwards each result to the
 * purchase manager and to the Facebook callback manager, then handles request code 99 from the
 * phone login screen itself.
 */
package com.torsavex.addf.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.IapPurchaseManager;
import com.torsavex.addf.manager.RateManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.ShareUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class SetUActivity extends BaseSupportActivity implements View.OnClickListener {

    private TextView feedView;
    private TextView rateView;
    private TextView privacyView;
    private TextView termsView;
    private TextView logoutView;
    private TextView helpCenterView;
    private TextView restoreView;
    private TextView deleteAccountView;
    private TextView facebookView;
    private TextView phoneView;
    private HeaderView headerView;
    /**
     * Created on first use by showProgress and reused afterwards. It cannot be cancelled, so it
     * stays up until the restore callback hides it.
     */
    private KProgressHUD progressHud;
    /**
     * Null until the Facebook row is clicked, and each click creates a new one. onActivityResult
     * forwards results to it only once it exists.
     */
    private CallbackManager callbackManager;
    /**
     * Created in onCreate, given every activity result and disposed in onDestroy.
     */
    private IapPurchaseManager purchaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_set_u);
        initViews();

        initPurchaseManager();
        logDeviceInfo();
    }

    @Override
    protected void onDestroy() {
        if (purchaseManager != null) {
            purchaseManager.dispose();
        }
        super.onDestroy();
    }

    /**
     * Builds the HUD once and then shows it only when it is not already showing, so repeated calls
     * do not stack dialogs.
     */
    private void showProgress() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this);
            progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false);
        }
        if (progressHud != null) {
            if (!progressHud.isShowing()) {
                progressHud.show();
            }
        }
    }

    /**
     * Does nothing when the HUD was never created or is already hidden.
     */
    private void hideProgress() {
        if (progressHud != null) {
            if (progressHud.isShowing()) {
                progressHud.dismiss();
            }
        }
    }

    /**
     * Opens the Account Kit phone login and asks for an access token rather than an authorization
     * code. Its result comes back through onActivityResult under request code 99, where the token
     * is sent to the server with type 3.
     */
    public void onPrepared() {
        Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        // Request code 99 is handled in onActivityResult
        startActivityForResult(intent, 99);
    }

    /**
     * Binds the rows that must exist in ac_set_u, which onCreate has already set, and routes every
     * row click to this activity's onClick. updateLoginState runs last because it changes the
     * visibility and state of the rows found here.
     */
    private void initViews() {

        termsView = (TextView) findViewById(R.id.tv_setting_terms);
        privacyView = (TextView) findViewById(R.id.tv_setting_privacy);
        headerView = (HeaderView) findViewById(R.id.setting_titleview);
        restoreView = (TextView) findViewById(R.id.tv_setting_restore);
        rateView = (TextView) findViewById(R.id.setting_rate);
        logoutView = (TextView) findViewById(R.id.tv_setting_logout);
        feedView = (TextView) findViewById(R.id.setting_feed);
        deleteAccountView = (TextView) findViewById(R.id.more_delete_myaccount);
        facebookView = (TextView) findViewById(R.id.more_facebook);
        phoneView = (TextView) findViewById(R.id.more_phone);
        helpCenterView = (TextView) findViewById(R.id.setting_help_center);

        restoreView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        feedView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        rateView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        deleteAccountView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        helpCenterView.setOnClickListener(this);

        headerView.setTitle(getResources().getString(R.string.text_more));
        Button backButton = UIUtil.createBackButton(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerView.setLeftView(backButton);

        updateLoginState();
    }

    /**
     * Greys out the Facebook and phone rows for accounts the cached user has already connected. It
     * reads UserManager's user, and it is only reached when the user is logged in.
     */
    private void restoreConnectState() {
        if (UserManager.getInstance(this).user.isConnectFacebook) {
            disableFacebookView(true);
        }
        if (UserManager.getInstance(this).user.isConnectPhone) {
            disablePhoneButton(true);
        }
    }

    /**
     * When no one is logged in, the connect section and the restore, delete and logout rows are
     * hidden, so only the public links and rating remain.
     */
    private void updateLoginState() {
        if (!UserManager.getInstance(this).isLoggedIn()) {
            Logger.d("appdev", "initLoginState");
            LinearLayout connectLayout = (LinearLayout) findViewById(R.id.more_connect);
            connectLayout.setVisibility(View.GONE);
            restoreView.setVisibility(View.GONE);
            deleteAccountView.setVisibility(View.GONE);
            logoutView.setVisibility(View.GONE);
        } else {
            restoreConnectState();
        }
    }

    private void connectPhone() {
        onPrepared();
    }

    private void openTerms() {
        WebVActivity.start(this, "Terms of Service", "http://www.socialhub.example/site/terms");
    }

    private void rateApp() {
        ShareUtil.openAppStore(this);
        // The rating is marked as completed right after the store is opened, whether or not the
        // user actually leaves a rating.
        RateManager.getInstance(this).markRateCompleted(this);
        EventTracker.logEvent(this, "rate_app");
    }

    /**
     * Deletion starts only after the user confirms. The callback logs the event whatever success
     * value it receives.
     */
    private void confirmDeleteAccount() {
        DialogHelper.showPromptDialog(this, "Are you sure you want to delete your account?", null, "Delete", new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                UserManager.getInstance(SetUActivity.this).deleteAccount(SetUActivity.this, new BoolCallback() {
                    @Override
                    public void onResult(boolean success) {
                        EventTracker.logEvent(SetUActivity.this, "delete_information");
                    }
                });
            }
        });
    }

    private void openPrivacyPolicy() {
        // The app_id string resource is appended as a query parameter, as it is for the help
        // center link.
        WebVActivity.start(this, "Privacy Policy", "http://www.socialhub.example/site/privacy?app_id=" + getResources().getString(R.string.app_id));
    }

    private void openHelpCenter() {
        WebVActivity.start(this, "Help Center", "http://www.socialhub.example/site/faq?app_id=" + getResources().getString(R.string.app_id));
    }

    /**
     * Only ever greys out and disables the row. Called with false it leaves the row unchanged, and
     * nothing in this activity enables it again.
     */
    private void disableFacebookView(boolean disable) {
        if (disable) {
            facebookView.setTextColor(getResources().getColor(R.color.silver));
            facebookView.setEnabled(false);
        }
    }

    private void disablePhoneButton(boolean disable) {
        if (disable) {
            phoneView.setTextColor(getResources().getColor(R.color.silver));
            phoneView.setEnabled(false);
        }
    }

    /**
     * The server logout call is issued while the local session still exists, and only then does
     * UserManager clear the local login.
     */
    private void logout() {

        UserManager.getInstance(this).notifyServerLogout(this);
        UserManager.getInstance(this).logout(this);
        EventTracker.logEvent(this, "logout");

    }

    private void connectFacebook() {
        loginWithFacebook();
    }

    private void initPurchaseManager() {
        purchaseManager = new IapPurchaseManager(this);
        purchaseManager.setIabListener(null);
    }

    private void logDeviceInfo() {
        Logger.i("appdev", "height = " + DensityUtils.getScreenHeight(this) + " width = " + DensityUtils.getScreenWidth(this));
        Logger.i("appdev", "density = " + getResources().getDisplayMetrics().density);
    }

    /**
     * A fresh CallbackManager is registered with LoginManager before the login starts, because the
     * result arrives through onActivityResult and is passed to this callback there. On success the
     * current access token's token and user id are sent with type 2. Cancel and error do nothing.
     */
    private void loginWithFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.d("appdev", "getRecentlyGrantedPermissions = " + loginResult.getRecentlyGrantedPermissions());
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        String token = accessToken.getToken();
                        String uid = accessToken.getUserId();
                        sendTokenToServer(token, uid, 2);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
        Logger.d("appdev", "onClick logInWithReadPermissions = ");
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    /**
     * Sends the account token to the server for linking, with one of three outcomes. On plain
     * success it shows a toast, refreshes the cached user and disables the row that matches type.
     * A tagged reply shows the tag text and leaves the rows enabled. An error shows a network
     * error toast.
     */
    private void sendTokenToServer(String token, String uid, int type) {
        AppApi.getInstance(this).connectAccount(new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.d("appdev", "sendTokenToServer jsonObject = " + jsonObject);
                ToastUtils.show(SetUActivity.this, "Connect Succeed");

                UserManager.getInstance(SetUActivity.this).refreshUser(SetUActivity.this, null);

                // Type 3 comes from the phone path and type 2 from the Facebook path. Any other
                // value only shows the toast and refreshes the user.
                if (type == 3) {
                    disablePhoneButton(true);
                } else if (type == 2) {
                    disableFacebookView(true);
                }
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                Logger.d("appdev", "sendTokenToServer notice jsonObject = " + jsonObject);
                ToastUtils.show(SetUActivity.this, tag);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show(SetUActivity.this, "Network error!");
                Logger.d("appdev", "sendTokenToServer failed e = " + e.toString());
            }
        }, token, uid, type);
    }


    /**
     * Dispatches on the clicked view's id. The two connect rows log a click event before their
     * flow starts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_setting_terms) {
            openTerms();
        } else if (id == R.id.tv_setting_logout) {
            logout();
        } else if (id == R.id.tv_setting_restore) {
            restorePurchases();
        } else if (id == R.id.setting_rate) {
            rateApp();
        } else if (id == R.id.setting_feed) {
            ShareUtil.sendFeedbackEmail(this);
        } else if (id == R.id.tv_setting_privacy) {
            openPrivacyPolicy();
        } else if (id == R.id.more_delete_myaccount) {
            confirmDeleteAccount();
        } else if (id == R.id.more_facebook) {
            EventTracker.logEvent(this, "moresettings_connectfb_click");
            connectFacebook();
        } else if (id == R.id.more_phone) {
            EventTracker.logEvent(this, "moresettings_connectphone_click");
            connectPhone();
        } else if (id == R.id.setting_help_center) {
            openHelpCenter();
        }
    }

    /**
     * Only runs for a logged-in user. The HUD blocks the screen from the start of the restore
     * until onComplete, which then shows a toast for success or failure.
     */
    private void restorePurchases() {
        if (UserManager.getInstance(this).isLoggedIn()) {
            showProgress();
            purchaseManager.restorePurchases(false, 0, new IapPurchaseManager.PurchaseCallback() {
                @Override
                public void onComplete(boolean success) {
                    hideProgress();
                    if (success) {
                        ToastUtils.show(SetUActivity.this, "Your Purchases were restored.");
                    } else {
                        ToastUtils.show(SetUActivity.this, "Your restore was failed.");
                    }
                }

                @Override
                public void onAlreadyOwned() {

                }
            });
        }

    }

    /**
     * Every result first goes to the purchase manager, then to super, then to the Facebook
     * callback manager if a Facebook login was started. Request code 99 is then handled here. An
     * error shows a toast, cancelling only sets a message, and otherwise the token and account id
     * are sent with type 3. toastMessage is only logged and never shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseManager != null) {
            purchaseManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        Logger.d("appdev", "onActivityResult");
        if (requestCode == 99) {
            String toastMessage;
            AccountKitLoginResult loginResult = data.getParcelableExtra(
                    "account_kit_log_in_result");
            // The toast shows the error's full toString, while toastMessage keeps only the error
            // type's message for the log.
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
                ToastUtils.show(this, loginResult.getError().toString());
            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";
            } else {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:"
                            + loginResult.getAccessToken().getAccountId();
                } else {
                    // Keeps the first 10 characters of the authorization code for the log message,
                    // for example "Success:" followed by those 10 characters and "...".
                    toastMessage = String.format(
                            "Success:%s...",
                            loginResult.getAuthorizationCode().substring(0, 10));
                }
                String token = loginResult.getAccessToken().getToken();
                String uid = loginResult.getAccessToken().getAccountId();
                Logger.d("appdev", "uid = " + uid + " type = 3");
                sendTokenToServer(token, uid, 3);
            }

            Logger.d("appdev", "toastMessage = " + toastMessage);
        }
    }
}
