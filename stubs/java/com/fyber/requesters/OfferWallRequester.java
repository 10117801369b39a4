// Stand-in for Fyber SDK (OfferWallRequester): hands back an intent for the placeholder offerwall on the main looper.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.OfferWallActivity;
import com.fyber.utils.FyberLogger;

public class OfferWallRequester {
    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Fyber fyber = Fyber.started;
                FyberLogger.d("offerwall request, started=" + (fyber != null));
                if (fyber == null) {
                    callback.onRequestError(new RequestError("The SDK was not started"));
                    return;
                }
                // No offers are fetched here: once the SDK is started, the placeholder intent
                // always comes back.
                callback.onAdAvailable(new Intent(context, OfferWallActivity.class)
                        .putExtra("appId", fyber.appId).putExtra("userId", fyber.userId));
            }
        });
    }
}
