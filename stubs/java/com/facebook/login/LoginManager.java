// Stand-in for Facebook LoginManager: signs in a local identity and hands its AccessToken to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        manager.setCallback(callback);
        callbackManager = manager;
    }

    /** The local user id is made once per install; each sign-in gets a fresh token "id|secret" with the asked permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences prefs = activity.getSharedPreferences("facebook_local_identity", Activity.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + (new Random().nextLong() & Long.MAX_VALUE) % 900000000000000L);
            prefs.edit().putString("user_id", userId).apply();
        }
        // Every requested permission is granted and none is declined, unlike the Facebook SDK,
        // whose login screen lets the user decline permissions or cancel.
        Set<String> granted = new HashSet<>(permissions);
        AccessToken token = new AccessToken(userId + "|" + UUID.randomUUID().toString().replace("-", ""), userId, granted);
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken.setCurrentAccessToken(token);
            if (manager != null) manager.deliver(new LoginResult(granted, Collections.<String>emptySet()));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
