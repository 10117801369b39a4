/*
 * Shows a profile-completion screen pairing the signed-in user with the user from the launching
 * intent, plays an entrance animation 500 ms after each resume, and closes when either button is
 * tapped. Without a "user" extra the activity finishes before any layout is set.
 */
package com.torsavex.addf.ui;

import android.os.Bundle;
import android.view.View;

import com.torsavex.addf.R;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.view.profile.ProfileCompletionAnimateView;

public class UserProfileSuccessActivity extends BaseSupportActivity implements View.OnClickListener {

    private ProfileCompletionAnimateView animateView;
    private User user;

    /**
     * Starts the entrance animation; the result passed to the callback is ignored.
     */
    private void onPrepared() {
        animateView.playEntranceAnimation(new BoolCallback() {
            @Override
            public void onResult(boolean success) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_1) {
            finish();
        } else if (id == R.id.btn_2) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = getIntent().getParcelableExtra("user");
        // Returning here skips setContentView, so no views are looked up for a missing user.
        if (user == null) {
            finish();
            return;
        }

        setContentView(R.layout.ac_user_profile_completion);
        animateView = (ProfileCompletionAnimateView) findViewById(R.id.profile_complete_animate_view);
        animateView.loadAvatars(UserManager.getInstance(this).user, user);
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting on the view runs the animation on the UI thread 500 ms later, and it repeats on
        // every resume.
        animateView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPrepared();
            }
        }, 500);
    }
}
