// Stand-in for Tapjoy SDK (content activity): a plain placeholder offerwall; tap or back closes it.
package com.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TJAdUnitActivity extends Activity implements View.OnClickListener {
    private TJPlacement placement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placement = TJPlacement.showing;
        // A centered label stands in for the offer content, while Tapjoy's activity shows the
        // placement's web content.
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(placement == null ? "Offers" : "Offers: " + placement.name);
        view.setOnClickListener(this);
        setContentView(view);
        if (placement != null && savedInstanceState == null) placement.listener.onContentShow(placement);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (placement != null && isFinishing()) {
            TJPlacement.showing = null;
            placement.listener.onContentDismiss(placement);
        }
    }
}
