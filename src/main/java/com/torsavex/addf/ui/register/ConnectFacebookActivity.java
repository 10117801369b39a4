/*
 * Shows a prompt during registration that offers to connect a social account, with a close button
 * and a connect button. Connect logs an event and starts SignManager's login-and-send-token flow.
 * When that reports done, the user is refreshed, and if UserManager then reports a logged-in user,
 * the upload-photos screen opens. onActivityResult hands results to SignManager's session.
 */
package com.torsavex.addf.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.SignManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.ui.BaseSupportActivity;

public class ConnectFacebookActivity extends BaseSupportActivity implements View.OnClickListener {
    private Button closeButton;
    private Button facebookButton;

    private void goToUploadPhotos() {
        // If no user is logged in at this point, nothing happens and the prompt stays open.
        if (UserManager.getInstance(this).isLoggedIn()) {
            Intent intent = new Intent(this, RegisterUploadPhotosActivity.class);
            // Launches the upload screen with source 2, then finish() removes this prompt so back
            // does not return to it.
            intent.putExtra("source", 2);
            startActivity(intent);
            finish();
        }
    }

    private void signInWithFacebook() {
        SignManager.getInstance().loginAndSendToken(this, new SignManager.SendCallback() {
            @Override
            public void onDone() {
                // The refresh is started with a null callback, and goToUploadPhotos is then called
                // directly and checks login state itself.
                UserManager.getInstance(ConnectFacebookActivity.this).refreshUser(ConnectFacebookActivity.this, null);
                goToUploadPhotos();
            }
        });
    }

    private void onPrepared() {
        setContentView(R.layout.ac_signin_facebook);
        this.closeButton = (Button) findViewById(R.id.btn_signin_facebook_close);
        this.facebookButton = (Button) findViewById(R.id.btn_signin_facebook);
        this.closeButton.setOnClickListener(this);
        this.facebookButton.setOnClickListener(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to SignManager's session after the base class has handled it.
        SignManager.getInstance().getSession().onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin_facebook_close:
                onBackPressed();
                return;
            case R.id.btn_signin_facebook:
                EventTracker.logEvent(this, "recommendconnect_fb_click");
                signInWithFacebook();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.logEvent(this, "recommendconnect_present");
        onPrepared();
        // Pairs with removeActivity in onDestroy, so ActivityStack holds this screen only while it
        // exists.
        ActivityStack.addActivity(this);
    }

    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }
}
