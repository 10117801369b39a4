// Stand-in for AdMob AdActivity: a plain full-screen placeholder interstitial; tap or back closes it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdActivity extends Activity implements View.OnClickListener {
    static AdListener showing;
    private AdListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = showing;
        showing = null;
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("Ad");
        view.setOnClickListener(this);
        setContentView(view);
        if (listener != null) listener.onAdOpened();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isFinishing check keeps a configuration-change teardown from reporting the ad as
        // closed.
        if (listener != null && isFinishing()) listener.onAdClosed();
    }
}
