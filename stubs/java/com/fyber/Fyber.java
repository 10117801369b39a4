// Stand-in for Fyber SDK (Fyber): with(appId, activity).withUserId(..).withSecurityToken(..).start().
package com.fyber;

import android.app.Activity;

public class Fyber {
    public static Fyber started;
    public final String appId;
    public String userId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * The security token is dropped in this stub, whereas the Fyber SDK keeps it.
     */
    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public void start() {
        started = this;
    }
}
