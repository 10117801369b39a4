/*
 * Runs Facebook login and links the account to the app server. loginAndSendToken builds a
 * BoolCallback and keeps it in pendingLoginCallback, because startFacebookLogin holds the callback
 * only through a WeakReference. On success it reads the current access token and sends the token,
 * user id and mode 2 through connectLogin. startFacebookLogin logs out any existing token, creates
 * a new CallbackManager stored as session, and registers the result handler. The hosting Activity
 * must pass its activity results to getSession() for that handler to run. isPhotoPermissionGranted
 * checks the current token for "user_photos".
 */
package com.torsavex.addf.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.util.ProgressHudUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;

public class SignManager {
    public int loginMode;
    /**
     * The weak reference does not keep the caller's callback alive; loginAndSendToken keeps its
     * own callback alive through pendingLoginCallback.
     */
    private WeakReference<BoolCallback> boolCallbackRef;
    private CallbackManager session;
    /** Strong reference to the pending login callback created by loginAndSendToken. */
    private BoolCallback pendingLoginCallback;

    private SignManager() {
    }

    private static volatile SignManager instance = null;


    public interface SendCallback {
        void onDone();
    }

    public static SignManager getInstance() {
        if (instance == null) {
            synchronized (SignManager.class) {
                if (instance == null) {
                    instance = new SignManager();
                }
            }
        }
        // Return instance.
        return instance;
    }

    /**
     * SendCallback runs only on a plain success; tagged and error replies show a message and
     * dismiss the HUD without calling it, and every branch dismisses the HUD.
     */
    private void sendTokenToServer(final Context context, String token, String userId, final int loginMode, final SendCallback callback) {
        Logger.log("applog", "sendTokenToServer");
        AppApi.getInstance(context)
                .connectLogin(new TaggedJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Logger.log("applog", "sendTokenToServer jsonObject = " + jsonObject);
                        ToastUtils.show(context, "Connect Succeed");
                        if (callback != null) {
                            callback.onDone();
                        }
                        ProgressHudUtil.dismiss();
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject jsonObject, String notice) {
                        Logger.log("applog", "sendTokenToServer notice jsonObject = " + jsonObject);
                        ToastUtils.show(context, notice);
                        ProgressHudUtil.dismiss();
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastUtils.show(context, "Network error!");
                        Logger.log("applog", "sendTokenToServer failed e = " + e.toString());
                        ProgressHudUtil.dismiss();
                    }
                }, token, userId, loginMode);
    }

    /**
     * Returns the CallbackManager from the latest startFacebookLogin, or null before any login has
     * started.
     */
    public CallbackManager getSession() {
        CallbackManager sealeCachedSession = session;
        if (sealeCachedSession != null) {
            return sealeCachedSession;
        }

        return null;
    }

    // 从sdk 获取数据，回调送server
    public void loginAndSendToken(final Context context, final SendCallback callback) {
        final BoolCallback loginCallback = new BoolCallback() {
            @Override
            public void onResult(boolean isConnected) {
                // The reference is cleared only if it still points to this callback, so a callback
                // from a newer login stays held.
                if (pendingLoginCallback == this) {
                    pendingLoginCallback = null;
                }
                // Cancel and error report false, which ends the flow here without a server call.
                if (isConnected) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    String token = accessToken.getToken();
                    String userId = accessToken.getUserId();

                    sendTokenToServer(context, token, userId, 2, callback);
                }
            }
        };
        pendingLoginCallback = loginCallback;
        startFacebookLogin(context, loginCallback);

    }


    /**
     * @param permissions read permissions to request; "public_profile" when none are given
     */
    public void startFacebookLogin(final Context context, BoolCallback callback, String... permissions) {
        // This replaces any earlier reference, so an older login's handler now reports to this
        // callback.
        boolCallbackRef = new WeakReference<>(callback);

        // Any existing token is logged out so each login starts from a fresh session.
        if (AccessToken.getCurrentAccessToken() != null) {
            Logger.log("applog", "SignManager.startFacebookLogin fatal error");
            LoginManager.getInstance().logOut();
        }
        // Toasts use the application context so the handler does not hold the Activity.
        final Context appContext = context.getApplicationContext();

        // A new CallbackManager is created on every call, so activity results must reach the
        // latest session.
        session = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(session, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Logger.log("applog", "onCancel");
                ToastUtils.show(appContext, "Please Login");
                if (null != boolCallbackRef && boolCallbackRef.get() != null) {
                    boolCallbackRef.get().onResult(false);
                }


            }

            @Override
            public void onError(FacebookException exception) {
                Logger.log("applog", "SignManager FacebookException error = " + exception.getLocalizedMessage());
                exception.printStackTrace();
                if (null != boolCallbackRef && boolCallbackRef.get() != null) {
                    boolCallbackRef.get().onResult(false);
                }
                ToastUtils.show(appContext, "Please try again");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {


                Logger.log("applog", "loginResult: accessToken received = "
                        + !TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getToken()));

                // Denied permissions are only logged; the login is still reported as successful.
                Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();
                for (String permission : deniedPermissions) {
                    Logger.log("applog", "deniedPermission: " + permission);
                }

                if (null != boolCallbackRef && boolCallbackRef.get() != null) {
                    boolCallbackRef.get().onResult(true);

                }


            }
        });
        Logger.log("applog", "onClick logInWithReadPermissions = ");

        // With no permissions given, only "public_profile" is requested.
        if (permissions == null || permissions.length == 0) {
            permissions = new String[]{"public_profile"};
        }
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList(permissions));

    }

    /**
     * Returns false when there is no token, when its permission set is null, or when "user_photos"
     * is not in that set.
     */
    public boolean isPhotoPermissionGranted() {
        boolean photoPermission = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Set<String> permissions = accessToken.getPermissions();
            if (permissions == null) {
                return false;
            }
            for (String permission : permissions) {
                Logger.log("applog", "isFbPhotoPermissionGranted permission = " + permission);
                if (TextUtils.equals(permission, "user_photos")) {
                    return true;
                }
            }
        }
        return photoPermission;
    }


}
