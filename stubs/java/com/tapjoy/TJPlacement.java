// Stand-in for Tapjoy SDK (TJPlacement): requests placeholder offerwall content and shows it in TJAdUnitActivity.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    static TJPlacement showing;
    private final Context context;
    final String name;
    final TJPlacementListener listener;
    private boolean available, ready;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.context = context.getApplicationContext();
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        // The placeholder content has no video, so no video event is ever reported.
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.connected) {
                    listener.onRequestFailure(TJPlacement.this, new TJError());
                    return;
                }
                available = true;
                listener.onRequestSuccess(TJPlacement.this);
                // Content is ready straight after the request succeeds in this stub, whereas the
                // Tapjoy SDK reports onContentReady only once the content has loaded.
                ready = true;
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void showContent() {
        if (!ready) return;
        ready = available = false;
        showing = this;
        context.startActivity(new Intent(context, TJAdUnitActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
