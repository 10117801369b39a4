package com.torsavex.addf.ui;

import android.content.Intent;
import android.os.Bundle;

import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.util.UIUtil;

/**
 * Launcher. A logged-out user goes to sign-up when registration is enforced; everyone else goes to
 * the main tabs, which refresh the global params.
 */
public class SplashActivity extends BaseSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserManager.getInstance(this).isLoggedIn() && GlobalParams.getInstance(this).registerEnforced > 0) {
            UIUtil.gotoSignup(this);
        } else {
            Intent intent = UIUtil.getMainTabIntent(this);
            intent.putExtra("update_global", true);
            startActivity(intent);
        }
        finish();
    }
}
