// Stand-in for Facebook Account Kit AccountKit: the current phone sign-in of this process.
package com.facebook.accountkit;

public class AccountKit {
    private static AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public static void logOut() {
        current = null;
    }
}
