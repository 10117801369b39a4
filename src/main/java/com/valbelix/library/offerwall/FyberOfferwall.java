/*
 * Keeps one shared offerwall controller that requests an offerwall from the Fyber SDK, caches the
 * returned intent and launches it. loadOffers either reports the cached intent at once or starts a
 * request through requestOffers. That request's callback stores the intent, moves state to READY
 * and notifies the most recently passed listener. showOffers launches the cached intent and marks
 * it shown, so the next loadOffers requests a fresh one. The static init configures the SDK with
 * app, user and token and does not touch the shared instance.
 */
package com.valbelix.library.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.utils.FyberLogger;

/**
 * Fyber Offerwall
 */
public class FyberOfferwall {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile FyberOfferwall instance = null;

    /**
     * Holds one of the OfferwallState values and decides whether loadOffers reuses the cached
     * intent or requests again.
     */
    private int state;

    /**
     * Replaced on every loadOffers call, so only the latest caller receives request results.
     */
    private OfferwallCallback listener;

    private Intent intent;

    private FyberOfferwall() {
        state = OfferwallState.OFFERWALL_STATE_NONE;
        listener = null;
        intent = null;
    }

    public static FyberOfferwall getInstance() {
        if (instance == null) {
            synchronized (FyberOfferwall.class) {
                if (instance == null) {
                    instance = new FyberOfferwall();
                }
            }
        }

        return instance;
    }

    /**
     * Initialize fyber sdk
     * @param appId application id
     * @param activity activity
     * @param securityToken offerwall token
     */
    public static void init(String appId, Activity activity, String userId, String securityToken) {
        FyberLogger.enableLogging(false);
        Fyber.with(appId, activity)
                .withUserId(userId)
                .withSecurityToken(securityToken)
                .start();
    }

    /**
     * show fyber offerwall
     * @param activity activity used to request result
     */
    public void showOffers(Activity activity) {
        if (intent != null) {
            // Request code 100 identifies this launch in the activity's onActivityResult.
            activity.startActivityForResult(intent, 100);

            // change state
            state = OfferwallState.OFFERWALL_STATE_SHOWED;
        }
    }

    /**
     * load offerwall
     * @param context context
     * @param listener callback
     */
    public void loadOffers(Context context, OfferwallCallback listener) {
        this.listener = listener;

        // Reuse needs both READY and a stored intent; after SHOWED or ERROR the else branch
        // requests again.
        if (state == OfferwallState.OFFERWALL_STATE_READY && intent != null) {
            if (this.listener != null) {
                this.listener.onOffersReady();
            }
        } else {
            requestOffers(context);
        }
    }

    private void requestOffers(Context context) {
        // While a request is in flight (REQUIRED), further calls do nothing; the pending callback
        // still reaches the listener set most recently.
        if (state != OfferwallState.OFFERWALL_STATE_REQUIRED) {
            state = OfferwallState.OFFERWALL_STATE_REQUIRED;
            OfferWallRequester.create(requestListener).request(context);
        }
    }

    private final RequestCallback requestListener = new RequestCallback() {
        @Override
        public void onAdAvailable(Intent intent) {
            // Qualified with FyberOfferwall.this because the parameter shadows the field.
            FyberOfferwall.this.intent = intent;
            // change state
            state = OfferwallState.OFFERWALL_STATE_READY;
            if (listener != null) listener.onOffersReady();
        }

        @Override
        public void onRequestError(RequestError requestError) {
            // ERROR differs from REQUIRED, so the next loadOffers issues a new request instead of
            // waiting.
            state = OfferwallState.OFFERWALL_STATE_ERROR;
            intent = null;

            if (listener != null) listener.onError(requestError.getDescription());
        }
    };

    public interface OfferwallCallback {
        public void onOffersReady();
        public void onError(String errorMessage);
    }

    private interface OfferwallState {
        // none
        public static final int OFFERWALL_STATE_NONE = 0;
        // loading
        public static final int OFFERWALL_STATE_REQUIRED = 1;
        // data ready to show
        public static final int OFFERWALL_STATE_READY = 2;
        // data loading error
        public static final int OFFERWALL_STATE_ERROR = 4;
        // offer showed
        public static final int OFFERWALL_STATE_SHOWED = 5;
    }
}
