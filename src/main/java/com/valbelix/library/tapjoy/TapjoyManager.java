/*
 * Connects the app to Tapjoy once, then loads and shows content for a named placement, tracking
 * connection and placement progress in two separate state fields. showPlacement records the
 * placement name and listener, then either reports content that is already ready or calls
 * requestPlacement. If the SDK is not connected yet, the request is marked pending, and it runs
 * once onConnectSuccess fires. The placement listener advances placementState through loading,
 * loaded and ready and notifies the listener, after which showContent displays the content. init
 * must supply the app key and user ID before any connection is attempted.
 */
package com.valbelix.library.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyManager {
    private static volatile TapjoyManager instance = null;
    private String appKey;
    private String userId;

    /**
     * Application context taken in getInstance, used both for connecting and for creating
     * placements.
     */
    private Context context;

    private int connectState;

    private String placementName;

    private TJPlacement placement;
    private int placementState;

    /**
     * Set when a placement is wanted before the connection is up; checked on connect success and
     * on later connect attempts.
     */
    private boolean pendingRequest;

    // 回调
    private TapjoyListener listener;

    private TapjoyManager(Context context) {
        this.context = context;
        this.connectState = State.STATE_NONE;

        this.placementState = State.STATE_NONE;

        this.pendingRequest = false;
    }

    public static TapjoyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TapjoyManager.class) {
                if (instance == null) {
                    // Only the first caller's context is kept, converted to the application
                    // context so the singleton does not hold an activity.
                    instance = new TapjoyManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * stop Tapjoy session
     * @param activity
     */
    public static void stopSession(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    /**
     * start Tapjoy session
     * @param activity
     */
    public static void startSession(Activity activity) {
        Tapjoy.onActivityStart(activity);
    }

    public interface TapjoyListener {
        void onContentReady2();
        void onRequestFailed(int error);
        void onContentDismissed();
    }

    public void init(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;

        // Clears any request queued before init, so connecting does not load a placement until one
        // is asked for.
        pendingRequest = false;
        connectTapjoy();
    }

    private void connectTapjoy() {
        // Both values are required; without them nothing connects and a queued request stays
        // queued.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userId)) return ;

        if (connectState == State.STATE_CONNECTING) return ;

        // Already connected: only a queued request is run.
        if (connectState == State.STATE_CONNECTED) {
            if (pendingRequest) {
                requestPlacement();
            }
            return ;
        }

        // Reached from NONE or CONNECT_FAILED, so a failed connection is retried on the next
        // request.
        connectState = State.STATE_CONNECTING;

        // Resets placement progress so that requestPlacement creates a new placement once
        // connected.
        placementState = State.STATE_NONE;

        Tapjoy.setDebugEnabled(false);

        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");

        Tapjoy.connect(context, appKey, connectFlags, connectListener);

        if (!TextUtils.isEmpty(userId)) {
            Tapjoy.setUserID(userId);
        }
    }

    private final TJConnectListener connectListener = new TJConnectListener() {

        @Override
        public void onConnectFailure() {
            // pendingRequest is left as it is, so the next requestPlacement call retries the
            // connection.
            connectState = State.STATE_CONNECT_FAILED;
        }

        @Override
        public void onConnectSuccess() {
            if (!TextUtils.isEmpty(userId)) {
                Tapjoy.setUserID(userId);
            }
            connectState = State.STATE_CONNECTED;
            if (pendingRequest) {
                requestPlacement();
            }
        }

    };

    private void requestPlacement() {
        if (connectState != State.STATE_CONNECTED) {
            pendingRequest = true;
            connectTapjoy();
        } else {
            // Skips while a request is loading, or has loaded and awaits its ready callback. Any
            // other state, including READY, SHOWED and the failure states, creates a new
            // placement.
            if (placementState != State.STATE_LOADING && placementState != State.STATE_LOADED) {
                placementState = State.STATE_LOADING;
                placement = new TJPlacement(context, placementName, placementListener);
                placement.setVideoListener(videoListener);
                placement.requestContent();
            }
        }
    }

    private final TJPlacementListener placementListener = new TJPlacementListener() {

        @Override
        public void onContentDismiss(TJPlacement placement) {
            if (listener != null) listener.onContentDismissed();
            // dismiss
            placementState = State.STATE_NONE;
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            // Only a request that succeeded without ready content (LOADED) is promoted here, so
            // readiness is reported once per request.
            if (placementState == State.STATE_LOADED) {
                placementState = State.STATE_READY;
                if (listener != null) listener.onContentReady2();
            }
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            // shown
            placementState = State.STATE_SHOWED;
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            placementState = State.STATE_REQUEST_FAILED;
            // Error code 2 means the request failed; code 1, below, means no content was
            // available.
            if (listener != null) listener.onRequestFailed(2);
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            // Content that is available and ready gives READY; available but not yet ready gives
            // LOADED and waits for onContentReady; unavailable gives NOT_AVAILABLE.
            if (placement.isContentAvailable()) {
                if (placement.isContentReady()) {
                    placementState = State.STATE_READY;
                    if (listener != null) listener.onContentReady2();
                } else {
                    placementState = State.STATE_LOADED;
                }
            } else {
                placementState = State.STATE_NOT_AVAILABLE;
                if (listener != null) listener.onRequestFailed(1);
            }
        }

        @Override
        public void onRewardRequest(TJPlacement placement, final TJActionRequest request, String itemId, final int quantity) {
        }

    };

    private final TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {

        @Override
        public void onVideoComplete(TJPlacement placement) {

        }

        @Override
        public void onVideoError(TJPlacement placement, String error) {

        }

        @Override
        public void onVideoStart(TJPlacement placement) {

        }

    };

    public void showPlacement(String placementName, TapjoyListener listener) {
        this.placementName = placementName;
        this.listener = listener;

        // Ready content is reported at once; READY whose content is no longer ready falls through
        // and requests again.
        if (placementState == State.STATE_READY && placement != null) {
            if (placement.isContentReady()) {
                if (this.listener != null) this.listener.onContentReady2();
                return ;
            }
        }

        requestPlacement();
    }

    public void showContent() {
        // ready
        if (placementState == State.STATE_READY && placement != null) {
            // Does nothing unless content is ready, so callers must wait for onContentReady2 after
            // showPlacement.
            if (placement.isContentReady()) {
                placement.showContent();
            }
        }
    }

    /**
     * Connection and placement constants share values, e.g. STATE_CONNECTED and STATE_LOADED are
     * both 2, so each is compared only with its own field.
     */
    private interface State {
        int STATE_NONE = 0;

        // connection states
        int STATE_CONNECTING = 1;
        int STATE_CONNECTED = 2;
        int STATE_CONNECT_FAILED = 3;

        // placement states
        int STATE_LOADING = 1;
        int STATE_LOADED = 2;
        int STATE_READY = 3;
        int STATE_NOT_AVAILABLE = 4;
        int STATE_REQUEST_FAILED = 5;
        int STATE_SHOWED = 6;
    }
}
