// Stand-in for Facebook LoginResult: the granted and denied permissions of a local sign-in.
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    private final Set<String> granted;
    private final Set<String> denied;

    LoginResult(Set<String> granted, Set<String> denied) {
        this.granted = granted;
        this.denied = denied;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return granted;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return denied;
    }
}
