// Stand-in for Fyber SDK (offerwall activity): a plain placeholder offerwall; tap or back closes it.
package com.fyber.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class OfferWallActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("Offers for " + getIntent().getStringExtra("userId") + " (" + getIntent().getStringExtra("appId") + ")");
        view.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
