/*
 * Runs the random video chat match flow on top of a ChatSocketClient. connectSocket opens a
 * client, and once the socket reports a bound connection the manager starts matching: it sends a
 * match request through VideoChatApi and then waits for matched, accept and skip events from the
 * socket. A private state field gates each step, so callbacks that arrive in an unexpected state
 * are ignored. A timeout Handler, armed by the caller through scheduleTimeout, skips the matched
 * user when it fires; the third timeout without a retryAccept or retryMatch in between reports
 * onStillThere and resets. reset also clears the listener, so it must be set again before the next
 * session.
 */
package com.torsavex.addf.library.chat.match;

import android.os.Handler;
import android.os.Message;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.library.chat.api.VideoChatApi;
import com.torsavex.addf.library.chat.model.RoomInfo;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.User;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import java.net.URI;

import org.json.JSONObject;

/**
 * MatchManager
 */
public class MatchManager implements Handler.Callback, ChatSocketClient.ChatSocketListener {

    private Logger logger;

    private final static int MSG_TIMEOUT = 1;

    /**
     * States: INIT is idle after reset, MATCHING means a match request is in flight,
     * FILTER_MATCHING means the match call returned onSuccess, ACCEPTING and ACCEPTED track our
     * accept call, and REMOTE_ACCEPT means an accept event arrived from the socket.
     */
    private final static int STATE_INIT = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_MATCHING = 3;
    private static final int STATE_FILTER_MATCHING = 4;
    private static final int STATE_MATCHED = 5;
    private static final int STATE_ACCEPTING = 6;
    private static final int STATE_ACCEPTED = 7;
    private static final int STATE_REMOTE_ACCEPT = 8;
    private static final int STATE_ERROR_CLOSE = 9;

    private static MatchManager instance = null;
    private ChatSocketClient socket;

    private MatchListener listener;

    private User matchedUser;
    private String videoUrl;
    private RoomInfo acceptInfo;
    /**
     * Consecutive timeouts; three in a row trigger onStillThere, and retryAccept and retryMatch
     * reset it.
     */
    private int skipCount = 0;
    private Handler timeoutHandler;
    private int state = STATE_INIT;
    /**
     * While set, startMatch returns at once; resumeMatch clears it.
     */
    private boolean paused;

    private MatchManager() {
        logger = ToastUtils.getLogger(this.getClass());
        timeoutHandler = new Handler(this);
    }

    /**
     * Lazily creates the single instance on its first call.
     */
    public static MatchManager getInstance() {

        if (instance == null) {
            synchronized (MatchManager.class) {
                instance = new MatchManager();
            }
        }

        return instance;
    }

    /**
     * Sends the match request with the saved gender filter, starting at attempt 1; a fourth
     * attempt reports error 3 and closes with failure 3 instead of calling the server.
     */
    private void retryFilterMatch(final int retryCount) {

        if (retryCount > 3){

            if (listener != null){
                listener.onError(3);
            }

            closeWithError(3);

        } else if (state != STATE_INIT){

            BaseApplication baseApp = BaseApplication.getInstance();
            int filterType =  PreferenceHelper.getInstance(baseApp).getInt("random_chat_filter_gender", 0);

            VideoChatApi.getInstance(BaseApplication.getInstance()).match(filterType, new TaggedJsonCallback() {
                @Override
                public void onSuccess(JSONObject resp) {

                    if (state == STATE_MATCHING){
                        state = STATE_FILTER_MATCHING;
                    }
                }

                @Override
                public void onSuccessWithTag(JSONObject resp, String method) {

                    int code = resp.optInt("code");

                    // Code 2000 leaves the state as it is, 2003 opens a new socket, and any other
                    // code retries; for example, attempts 1, 2 and 3 failing lead to attempt 4,
                    // which gives up.
                    if (code == 2000){
                        // nothing to do for this code
                    } else if (code == 2003){

                        if (state == STATE_MATCHING){
                            connectSocket();
                        }

                    } else {

                        if (state == STATE_MATCHING){
                            retryFilterMatch(retryCount + 1);
                        }
                    }
                }

                @Override
                public void onError(Exception err) {
                    if (state == STATE_MATCHING){
                        retryFilterMatch(retryCount + 1);
                    }
                }
            });

        }
    }

    /**
     * Filter 0 always passes; filters 1 and 2 need a coin balance of at least the matching price,
     * and any other value passes unchecked. Example: filter 1, balance 5 and videoChatMalePrice 10
     * reset the saved filter to 0 and return false.
     */
    private boolean canStartFilterMatch() {

        boolean ok = true;

        final BaseApplication baseApp = BaseApplication.getInstance();

        int filterType = PreferenceHelper.getInstance(baseApp).getInt("random_chat_filter_gender", 0);

        if (filterType != 0) {

            int userBalance = CoinsManager.getInstance(baseApp).getCoins();

            if (filterType == 1) {
                if (userBalance < GlobalParams.getInstance(baseApp).videoChatMalePrice) {
                    PreferenceHelper.getInstance(baseApp).putInt("random_chat_filter_gender", 0);
                    ok = false;
                }

            } else if (filterType == 2) {

                if (userBalance < GlobalParams.getInstance(baseApp).videoChatFemalePrice) {
                    PreferenceHelper.getInstance(baseApp).putInt("random_chat_filter_gender", 0);
                    ok = false;
                }
            }
        }

        return ok;
    }

    /**
     * Sends our accept for uid, starting at attempt 1; onSuccess moves ACCEPTING to ACCEPTED,
     * while onSuccessWithTag and errors retry, and a fourth attempt reports error 4 and starts a
     * new match.
     */
    private void sendAccept(final String uid, final int retryCount) {

        if (retryCount > 3) {

            if (listener != null) {
                listener.onError(4);
            }

            startMatch();
        } else {

            // Nothing is sent after reset, when the state is INIT.
            if (state != STATE_INIT) {

                VideoChatApi.getInstance(BaseApplication.getInstance()).acceptChat(uid, new TaggedJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject resp) {

                        // Each callback acts only while still ACCEPTING, so a result arriving
                        // after a skip or reset is ignored.
                        if (state == STATE_ACCEPTING) {
                            state = STATE_ACCEPTED;
                        }
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject resp, String method) {

                        if (state == STATE_ACCEPTING) {
                            sendAccept(uid, retryCount + 1);
                        }
                    }

                    @Override
                    public void onError(Exception err) {
                        if (state == STATE_ACCEPTING) {
                            sendAccept(uid, retryCount + 1);
                        }
                    }
                });
            }
        }
    }

    private void cancelTimeout() {
        timeoutHandler.removeMessages(MSG_TIMEOUT);
    }

    private void closeWithError(int errorCode) {

        // reset sets the state to INIT, so ERROR_CLOSE does not outlast this call.
        state = STATE_ERROR_CLOSE;
        logger.e("onError close : "+errorCode);
        // Copied first because reset nulls the listener field, which would otherwise lose the
        // onFailed report.
        MatchListener currentListener = listener;
        reset();

        if (currentListener != null) {
            currentListener.onFailed(errorCode);
        }
    }

    /**
     * Tells the server that uid was skipped; onSuccess is silent, while onSuccessWithTag and
     * errors report error 5.
     */
    private void sendSkip(String uid) {
        VideoChatApi.getInstance(BaseApplication.getInstance()).skipMatch(uid, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject resp) {

            }

            @Override
            public void onSuccessWithTag(JSONObject resp, String method) {

                if (listener != null) {
                    listener.onError(5);
                }
            }

            @Override
            public void onError(Exception err) {

                if (listener != null) {
                    listener.onError(5);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == MSG_TIMEOUT) {
            logger.d("timeout");
            // Ignored when idle, closed with error, or after an accept event has arrived.
            if (state != STATE_INIT && state != STATE_ERROR_CLOSE && state != STATE_REMOTE_ACCEPT) {
                skipCount++;
                // The first two timeouts skip the user and match again; the third calls
                // onStillThere, and reset then drops the listener.
                if (skipCount >= 3) {
                    logger.d("still there");
                    skipCount = 0;
                    if (listener != null) {
                        listener.onStillThere();
                    }
                    reset();
                } else {
                    logger.d("skip");
                    if (listener != null) {
                        listener.onSkipped(matchedUser, true, videoUrl);
                    }
                    startMatch();
                }
            }
        }

        return false;
    }

    /**
     * Only logs; the close is handled through reset and connectSocket.
     */
    @Override
    public void onClosed() {
        logger.d("onSocketClose");
    }

    public void retryAccept() {

        skipCount = 0;

        // Only works from MATCHED with a known user; the accept starts at attempt 1.
        if (state == STATE_MATCHED && matchedUser != null) {
            state = STATE_ACCEPTING;
            sendAccept(String.valueOf(matchedUser.userId), 1);
        }
    }

    public void resumeMatch() {

        paused = false;

        // A connection in progress or bound, as reported by onSkip, is reused for a new match;
        // otherwise a new socket is opened.
        if (socket != null && socket.onSkip()) {
            logger.d("resumeMatch startMatch");
            startMatch();
        } else {
            logger.d("resumeMatch connect");
            connectSocket();
        }
    }

    public void pauseMatch() {
        logger.d("pauseMatch");
        paused = true;
    }

    public User getMatchedUser() {
        return matchedUser;
    }

    /**
     * Clears the state, matched user and listener, then closes the socket, which also sends
     * closeChat; videoUrl, acceptInfo, skipCount and paused are kept.
     */
    public void reset() {
        state = STATE_INIT;
        matchedUser = null;
        listener = null;

        if (socket != null) {
            socket.onClosed();
            // Detached so later events from the closing socket no longer reach this manager.
            socket.setListener(null);
            socket = null;
        }
    }

    @Override
    public void onConnected() {

        logger.d("onSocketConnected");
        // CONNECTED is not one of the states that block startMatch, so matching starts here.
        state = STATE_CONNECTED;
        startMatch();
    }

    /**
     * The argument is ChatSocketClient's reason code: 1 when connect attempts ran out and 2 when
     * binding ran out; each is sent as both onFailed and onError, and the state is left unchanged.
     */
    @Override
    public void onConnectFailed(int socketId) {
        logger.d("onSocketConnectFailed");

        if (listener != null){

            if (socketId == 1){
                listener.onFailed(1);
                listener.onError(1);
            }else if (socketId == 2){
                listener.onFailed(2);
                listener.onError(2);
            }
        }
    }

    public void setListener(MatchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccepted(RoomInfo info) {
        logger.d("onSocketAccept");

        // Only relevant after our own accept has been sent; it also stops the pending timeout so
        // the user is not skipped.
        if (state == STATE_ACCEPTED || state == STATE_ACCEPTING) {
            state = STATE_REMOTE_ACCEPT;
            cancelTimeout();
            acceptInfo = info;

            if (listener != null) {
                listener.onAccepted(info);
            }
        }
    }

    @Override
    public void onMatched(User matchedUser, String videoUrl) {
        logger.d("onSocketMatched");
        // Matches that arrive outside matching are ignored; user and url are kept for later skip
        // and timeout reports.
        if (state == STATE_MATCHING || state == STATE_FILTER_MATCHING) {
            state = STATE_MATCHED;
            this.matchedUser = matchedUser;
            this.videoUrl = videoUrl;

            if (listener != null) {
                listener.onMatched(this.matchedUser,videoUrl);
            }
        }
    }

    @Override
    public void onRequestUsername(String uid) {
        logger.d("onSocketRequestUsername");
        if (listener != null) {
            listener.onRequestUsername(uid);
        }
    }

    /**
     * CONNECTING blocks startMatch until the new socket reports onConnected.
     */
    public void connectSocket() {

        state = STATE_CONNECTING;

        if (listener != null) {
            listener.onRemoteSkip();
        }

        GlobalParams params = GlobalParams.getInstance(BaseApplication.getInstance());
        String ip = params.videoChatIp;
        logger.d("ip=" + ip);

        // The old client is detached before it is closed so its events do not reach this manager.
        if (socket != null) {
            socket.setListener(null);
            socket.onClosed();
        }

        // URI.create throws IllegalArgumentException if videoChatIp is not a valid URI.
        socket = new ChatSocketClient(URI.create(ip));
        socket.setListener(this);
        socket.onConnected();
    }

    public void retryMatch() {

        skipCount = 0;

        // Skips the current user on the server before asking for a new match.
        if (matchedUser != null) {
            sendSkip(String.valueOf(matchedUser.userId));
        }

        startMatch();
    }

    @Override
    public void onLost() {
        logger.d("onSocketLost");
        // Timeouts ignore ERROR_CLOSE; the listener hears reason 1 through both onFailed and
        // onError.
        state = STATE_ERROR_CLOSE;

        if (listener != null) {
            listener.onFailed(1);
            listener.onError(1);
        }
    }

    public void startMatch() {

        // Returns when paused, idle, still connecting or already matching, so repeated calls do
        // not send duplicate requests.
        if (paused || state == STATE_INIT || state == STATE_CONNECTING || state == STATE_MATCHING){
            return;
        }

        state = STATE_MATCHING;
        matchedUser = null;

        if (listener != null) {
            listener.onRemoteSkip();
        }

        boolean canFilterMatch = canStartFilterMatch();

        // When the filter check fails, no match request is sent here; the listener only gets
        // onMatching.
        if (canFilterMatch){

            retryFilterMatch(1);

        } else {
            if (listener != null){
                listener.onMatching();
            }
        }
    }

    public String getMatchVideoUrl() {
        return videoUrl;
    }

    public RoomInfo getAcceptInfo() {
        return acceptInfo;
    }

    @Override
    public void onSkip() {
        logger.d("onSocketSkip");
        if (matchedUser != null && listener != null) {
            listener.onSkipped(matchedUser, false, videoUrl);
        }
        // startMatch runs even without a matched user; its own guard decides whether anything
        // happens.
        startMatch();
    }

    public void scheduleTimeout(int seconds) {

        // Replaces any pending timeout; values below 1 are clamped, so 0 gives a 1000 ms delay.
        cancelTimeout();
        if (seconds < 1) {
            seconds = 1;
        }
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, seconds * 1000L);
    }

    /**
     * The interface Match listener.
     */
    public interface MatchListener {

        /**
         * On still there.
         */
        void onStillThere();

        /**
         * On Matching.
         */
        void onMatching();

        /**
         * On failed.
         *
         * @param reason the reason
         */
        void onFailed(int reason);

        /**
         * On accepted.
         *
         * @param info the info
         */
        void onAccepted(RoomInfo info);

        /**
         * On matched.
         *
         * @param matchedUser the matched user
         * @param url     the url
         */
        void onMatched(User matchedUser, String url);

        /**
         * On skipped.
         *
         * @param user     the user
         * @param timedOut the timed out
         * @param url      the url
         */
        void onSkipped(User user, boolean timedOut, String url);

        /**
         * On request username.
         *
         * @param uid the uid
         */
        void onRequestUsername(String uid);

        /**
         * On error.
         *
         * @param errorCode the error code
         */
        void onError(int errorCode);

        /**
         * On remote skip.
         */
        void onRemoteSkip();
    }
}
