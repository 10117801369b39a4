// Stand-in for AppLovin SDK (AppLovinIncentivizedInterstitial): loads a placeholder rewarded ad and shows it full-screen.
package com.applovin.adview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.applovin.sdk.a_2;
import com.applovin.sdk.b_2;
import com.applovin.sdk.d;
import com.applovin.sdk.j;
import com.applovin.sdk.p;

public class c {
    private a_2 ad;
    private String zoneId;

    public static c ʎ(Context context) {
        return new c();
    }

    public void ʎ(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Preloads an ad; the result is posted to the main looper. */
    public void ʎ(final d listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!p.initialized) {
                    listener.ʎ(-1);
                    return;
                }
                ad = new a_2();
                listener.ʎ(ad);
            }
        });
    }

    public boolean ʎ() {
        return ad != null;
    }

    public void ʎ(Context context, Object rewardListener, final j video, final com.applovin.sdk.c display, final b_2 click) {
        final a_2 shown = ad;
        if (shown == null) return;
        ad = null;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText("Ad" + (zoneId == null ? "" : " " + zoneId));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.ʎ(shown);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                video.ʎ(shown, 100d, true);
                display.a_(shown);
            }
        });
        dialog.show();
        display.ࢫ(shown);
        video.b_(shown);
    }
}
