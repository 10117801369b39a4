/*
 * Holds the signed-in user and the OAuth token, and restores both from preferences when created.
 * Login, third-party sign-up, profile edits and refreshes keep them current, and logout clears
 * them. A user counts as logged in only when both a User and a non-empty token are held.
 * Successful logins and sign-ups go through saveUserData, then prompt BoostManager and
 * CoinsManager to update and send a local broadcast. Logout wipes memory, many preference keys and
 * third-party sessions. Every request goes through AppApi, whose TaggedJsonCallback separates
 * plain successes, tagged responses (shown as toasts here) and errors.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.FacebookTokenHelper;
import com.torsavex.addf.util.UIUtil;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    private static volatile UserManager instance = null;
    /**
     * A missing or malformed "k_user_str" leaves user null, so isLoggedIn is false even if a token
     * is stored.
     */
    private UserManager(Context context) {
        PreferenceHelper sp = PreferenceHelper.getInstance(context);
        String userStr = sp.getString("k_user_str", null);

        if (!TextUtils.isEmpty(userStr)) {
            try {
                user = new User(new JSONObject(userStr));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        oauthToken = sp.getString("oauth", null);
    }
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Public and written by the request callbacks. It is always replaced by a new User, never
     * patched field by field.
     */
    public User user;
    /**
     * Holds the access token, a dash and the user ID, as built in saveUserData.
     */
    public String oauthToken;

    public void deleteAccount(final Context context, final BoolCallback callback) {
        // The request sent is getMyProfile, and only its plain success leads to local sign-out.
        // Tagged responses and errors just show a toast and never call the callback, so a caller
        // waiting on it gets no result.
        AppApi.getInstance(context).getMyProfile(new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {


                // The Facebook token is checked before logout, which clears state and opens the
                // signup screen.
                checkFacebookToken();
                logout(context);
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                ToastUtils.show(context, tag);
            }

            @Override
            public void onError(Exception ex) {
                ToastUtils.show(context, "Request failed, please try again.");
            }
        });
    }

    public void login(final Context context, String email, String pwd, final BoolCallback callback) {
        // The spinner cannot be cancelled and is dismissed first in each of the three outcomes.
        final KProgressHUD pd = KProgressHUD.create(context);
        pd.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .show();

        AppApi.getInstance(context).login(email, pwd, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                pd.dismiss();
                // onLoginSuccess runs before the callback, so the caller already sees the saved
                // user and token.
                onLoginSuccess(context, jsonObject);
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            // Tagged responses and errors show a toast but never call the callback.
            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                pd.dismiss();
                ToastUtils.show(context, tag);
            }

            @Override
            public void onError(Exception ex) {

                pd.dismiss();
                ToastUtils.show(context, "Login Failed");
            }
        });
    }

    public void editUser(Context context, ThirdPartySignUpForm form, BoolCallback callback) {
        AppApi.getInstance(context).updateProfile(form, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {



                JSONObject data = jsonObject.optJSONObject("data");
                Logger.d("jdoe", "editUser data = " + data);
                // Without a data object the user stays as it was, yet coins are still refreshed
                // and the callback still gets true.
                if (data != null) {
                    User tmpUser = new User(data);
                    user = tmpUser;

                    //save user info in disk.
                    PreferenceHelper.getInstance(context).putString("k_user_str", data.toString());
                }

                CoinsManager.getInstance(context).refreshCoins(context);

                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                ToastUtils.show(context, tag);
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onError(Exception ex) {
                ToastUtils.show(context, "Request failed, please try again.");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    public void registerThirdParty(final Context context, ThirdPartySignUpForm form, BoolCallback callback) {


        AppApi.getInstance(context).connectRegister(new TaggedJsonCallback() {


            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {

                Logger.w("jdoe", "registerThirdParty notice jsonObject = " + jsonObject);



                ToastUtils.show(context, tag);

                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                Logger.d("=================", jsonObject.toString());
                onSignUpSuccess(context, jsonObject);


                // The flags are written after onSignUpSuccess has stored the new account.
                PreferenceHelper.getInstance(context).putBoolean("should_prompt_rank", true);


                // "should_show_fake_rank" is set only when the new user's boostTime is 0. Both
                // flags are removed again in logout.
                if(user.boostTime == 0){
                    PreferenceHelper.getInstance(context).putBoolean("should_show_fake_rank", true);
                }


                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onError(Exception ex) {

                ToastUtils.show(context, "Request failed, please try again.");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }, form);
    }

    public void onLoginSuccess(Context context, JSONObject jsonObject) {
        // Saved first, so the isLoggedIn check in syncServerVersion and the boost and coin
        // refreshes all see the new account.
        saveUserData(context, jsonObject);
        AppUpdateManager.getInstance().syncServerVersion(context);

        BoostManager.getInstance(context).cacheRankInit(context, null, null);
        CoinsManager.getInstance(context).refreshCoins(context);
        BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Login"));
    }

    /**
     * Same as onLoginSuccess, except it skips the version record and sends a different broadcast
     * action.
     */
    public void onSignUpSuccess(Context context, JSONObject jsonObject) {
        saveUserData(context, jsonObject);

        BoostManager.getInstance(context).cacheRankInit(context, null,null);
        CoinsManager.getInstance(context).refreshCoins(context);
        BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Sign_Up"));
    }

    public void saveUserData(Context context, JSONObject jsonObject) {

        JSONObject data = jsonObject.optJSONObject("data");//user data
        if (data != null) {
            User tmpUser = new User(data);
            // Example: access_token "abc" and userId 42 give "abc-42". A missing access_token
            // gives "-42", because optString returns an empty string.
            oauthToken = data.optString("access_token") + "-" + tmpUser.userId;
            user = tmpUser;
            PreferenceHelper.getInstance(context).putString("oauth", oauthToken);
            //save user info in disk.
            PreferenceHelper.getInstance(context).putString("k_user_str", data.toString());
        }
        // Runs even without a data object, using the user already held.
        BoostManager.getInstance(context).saveBoost(context, user.boostTime,user.boostCount);

    }

    public boolean isVipUser() {
        if (!isLoggedIn()) {
            return false;
        }
        // A logged-out state always yields false, whatever the last user had.
        return user.isVip;
    }

    public boolean isLoggedIn() {
        // A blank token counts as logged out even when a user is present.
        return (user != null && oauthToken != null && oauthToken.length() > 0);
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public StringRequest refreshUser(Context context, final BoolCallback callback) {
        // The application context is captured for the callback instead of the caller's context.
        final Context appContext = context.getApplicationContext();
        // When logged out, the callback gets false at once and null is returned instead of a
        // request.
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return null;
        }

        StringRequest requestHandle = AppApi.getInstance(appContext).getCurrentUser(new TaggedJsonCallback() {

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");


                Logger.d("jdoe refreshUser", "data = " + data);
                if (data != null) {
                    User tmpUser = new User(data);


                    Logger.d("jdoe refreshUser", "usermodel init end");

                    user = tmpUser;
                    PreferenceHelper.getInstance(appContext).putString("k_user_str", data.toString());
                }

                // Coins and boost are set from the held user, which is the previous one if the
                // reply had no data. The balance is overwritten with user.coins as a total.
                if (user != null) {
                    CoinsManager.getInstance(appContext).changeCoins(appContext, user.coins, 3);
                    BoostManager.getInstance(appContext).saveBoost(appContext, user.boostTime, user.boostCount);
                }
                // Sent on every plain success, whether or not data came back.
                BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.RefreshMe"));

                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onError(Exception ex) {

                Logger.d("=============", ex.toString());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        // The request object is returned so the caller can hold on to it.
        return requestHandle;
    }

    public void checkFacebookToken() {
        if (AccessToken.getCurrentAccessToken() != null) {
            // The Facebook login session ends only when the token check reports success. A failed
            // check leaves it in place.
            FacebookTokenHelper.checkToken(new FacebookTokenHelper.TokenCallback() {
                @Override
                public void onComplete(boolean success, JSONObject jsonObject) {
                    if (success) {
                        LoginManager.getInstance().logOut();
                    }
                }
            });
        }
    }

    public void logout(Context context) {
        // In-memory state is cleared first, so the navigation and broadcast that follow already
        // see isLoggedIn as false. The stored user and token are removed just after.
        user = null;
        oauthToken = null;
        ProfileCompletion.getInstance(context).resetCompletion(context);
        PreferenceHelper.getInstance(context).remove("k_user_str");
        PreferenceHelper.getInstance(context).remove("oauth");
        UIUtil.gotoSignup(context);
        BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Logout"));
        BoostManager.getInstance(context).resetBoost(context);
        // These removals include "should_prompt_rank" and "should_show_fake_rank" from
        // registerThirdParty and "json_share_info". The "coins" preference and the
        // AppUpdateManager version record are not among them, so both survive logout.
        PreferenceHelper.getInstance(context).remove("updated_profile_visitor");
        PreferenceHelper.getInstance(context).remove("updated_liked_me");
        PreferenceHelper.getInstance(context).remove("number_profile_visitor");
        PreferenceHelper.getInstance(context).remove("number_liked_me");
        PreferenceHelper.getInstance(context).remove("first_startup_main");
        PreferenceHelper.getInstance(context).remove("json_match_users");
        PreferenceHelper.getInstance(context).remove("has_popup_connect_facebook");
        PreferenceHelper.getInstance(context).remove("rank_str");
        PreferenceHelper.getInstance(context).remove("should_prompt_rank");
        PreferenceHelper.getInstance(context).remove("should_show_fake_rank");
        PreferenceHelper.getInstance(context).remove("city_json");
        PreferenceHelper.getInstance(context).remove("daily_current_date");
        PreferenceHelper.getInstance(context).remove("daily_request_date");
        PreferenceHelper.getInstance(context).remove("user_like_me_last");
        PreferenceHelper.getInstance(context).remove("user_random_chat_last");
        PreferenceHelper.getInstance(context).remove("daily_click_checkin_date");
        PreferenceHelper.getInstance(context).remove("user_matchme_unread");
        PreferenceHelper.getInstance(context).remove("user_likedme_unread");
        PreferenceHelper.getInstance(context).remove("is_app_update");
        PreferenceHelper.getInstance(context).remove("json_message_likeme");
        PreferenceHelper.getInstance(context).remove("json_message_matchme");
        PreferenceHelper.getInstance(context).remove("json_share_info");
        PreferenceHelper.getInstance(context).remove("instagram_add_coin_week");
        PreferenceHelper.getInstance(context).remove("snapchat_add_coin_week");
        PreferenceHelper.getInstance(context).remove("message_add_coin_week");
        PreferenceHelper.getInstance(context).remove("day_activity_dialog_pop");
        PreferenceHelper.getInstance(context).remove("day_super_start_dialog_pop");
        // Third-party sign-out comes last, after local state is gone.
        logoutThirdParty();
    }

    public void notifyServerLogout(Context context) {
        // Every outcome is only logged and no local state changes, so clearing local state is left
        // to logout.
        AppApi.getInstance(context).logout(new TaggedJsonCallback() {

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {

                Logger.d("jdoe", "logoutNofifyServer jsonObject = " + jsonObject);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                Logger.d("jdoe", "logoutNofifyServer jsonObject = " + jsonObject);
            }

            @Override
            public void onError(Exception ex) {

                Logger.d("jdoe", "logoutNofifyServer e = " + ex.getLocalizedMessage());
            }
        });
    }

    private void logoutThirdParty() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();

            // The token is read again after logOut, and a value still present is only logged.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                Logger.d("jdoe", "logoutThirdPartyAccount fail token = " + accessToken.getToken());
            }
        }

        // The AccountKit session is ended separately from Facebook login, and only when one
        // exists.
        if (AccountKit.getCurrentAccessToken() != null) {
            AccountKit.logOut();
        }
    }
}
