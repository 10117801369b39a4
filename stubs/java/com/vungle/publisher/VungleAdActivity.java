// Stand-in for Vungle Publisher SDK (full-screen ad activity): a plain placeholder; tap or back closes it.
package com.vungle.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class VungleAdActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a label is shown and no video plays, while Vungle's ad activity plays the ad video
        // itself.
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        String user = getIntent().getStringExtra("userId");
        view.setText(getIntent().getBooleanExtra("incentivized", false) && user != null ? "Rewarded ad for " + user : "Ad");
        view.setOnClickListener(this);
        setContentView(view);
        if (savedInstanceState == null) VunglePub.getInstance().onStart();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) VunglePub.getInstance().onEnd();
    }
}
