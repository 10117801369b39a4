/*
 * Manages one chat WebSocket through a state machine: onConnected starts a connect attempt,
 * SocketConnection callbacks report the result, and each failed attempt is replaced by a fresh
 * socket until MAX_RETRY_TIMES is passed. When the server sends connect_success, its client id is
 * bound through VideoChatApi.bindClientId with its own retry count, and only a successful bind
 * tells the listener onConnected. The connect, close, retry, bind and lost steps re-post
 * themselves to the main-looper SocketHandler when called from another thread. socketId is bumped
 * for each attempt, and each SocketConnection keeps the id it was built with, so callbacks from a
 * replaced socket are ignored or close that socket.
 */
package com.torsavex.addf.library.chat.match;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.library.chat.api.VideoChatApi;
import com.torsavex.addf.library.chat.model.RoomInfo;
import com.torsavex.addf.model.User;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * Chat WebSocket connection with reconnect and client id binding.
 */
public class ChatSocketClient {

    private Logger logger;

    /**
     * Message codes for SocketHandler; each one routes to a step method, and those steps post
     * their own code when they are called off the main thread.
     */
    private static final int MSG_CONNECT = 1;
    private static final int MSG_RETRY_CONNECT = 2;
    private static final int MSG_ON_LOST = 3;
    private static final int MSG_POLL_MATCH_STATUS = 4;
    private static final int MSG_CLOSE = 5;


    /**
     * Main path is UNKNOWN, CONNECTING, MATCHING, POLLING_MATCH_STATUS, BOUND; onConnected can
     * start a new attempt only from UNKNOWN, CONNECT_LOST or MATCH_LOST.
     */
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_MATCHING = 2;//socket open, waiting for connect_success

    private static final int STATE_POLLING_MATCH_STATUS = 3;//binding the client id
    private static final int STATE_BOUND = 4;//client id bound

    private static final int STATE_MATCH_LOST = 5;//binding the client id failed
    private static final int STATE_CONNECT_LOST = 6;//connect failed or connection lost

    /**
     * Shared by connecting and binding; counts start at 1 and the give-up check is retryCount >
     * MAX_RETRY_TIMES, so each phase gets at most three attempts.
     */
    private static final int MAX_RETRY_TIMES = 3;

    /**
     * Read and written by SocketConnection callbacks on the socket's own thread as well as by the
     * main-thread steps.
     */
    private int state;

    private URI uri;

    /**
     * Current connection; replaced on every retry and nulled by onClosed.
     */
    private SocketConnection socket;

    private ChatSocketListener listener;
    private SocketHandler handler;
    /**
     * Random starting value in 0..9999, incremented before each new SocketConnection so older
     * sockets no longer match it.
     */
    private int socketId;
    /**
     * Set from connect_success, sent to bindClientId and closeChat, and cleared by onClosed so
     * in-flight bind results are dropped.
     */
    private String clientId;


    public ChatSocketClient(URI uri) {

        if (uri == null) {
            throw new NullPointerException("uri can not be null");
        }

        this.uri = uri;
        this.state = STATE_UNKNOWN;
        // Casting Math.random() * 10000 to int gives a value from 0 to 9999.
        this.socketId = (int) (Math.random() * 10000);
        this.logger = ToastUtils.getLogger(this.getClass());
        // Created here so later off-thread calls have a main-thread target to post to.
        this.handler = new SocketHandler(this);
    }

    /**
     * SocketHandler
     */
    private static final class SocketHandler extends Handler {

        /**
         * Weak reference so a queued message does not keep the client alive; messages for a
         * collected client are dropped.
         */
        private WeakReference<ChatSocketClient> owner;

        public SocketHandler(ChatSocketClient client) {
            // Bound to the main looper, so every step it dispatches runs on the main thread
            // whatever thread posted it.
            super(Looper.getMainLooper());

            this.owner = new WeakReference<>(client);
        }

        @Override
        public void handleMessage(Message msg) {

            ChatSocketClient client = owner.get();
            if (client != null) {

                switch (msg.what) {
                    case MSG_CONNECT:
                        client.onConnected();
                        break;

                    case MSG_CLOSE:
                        client.onClosed();
                        break;

                    case MSG_ON_LOST:
                        client.onLost();
                        break;

                    case MSG_POLL_MATCH_STATUS: {
                        // Payload is Object[]{retryCount, checkId}, the layout pollMatchStatus
                        // builds when it posts itself.
                        Object[] arr = (Object[]) msg.obj;
                        client.pollMatchStatus((Integer) arr[0], (String) arr[1]);
                        break;
                    }

                    case MSG_RETRY_CONNECT:
                        // Payload is Object[]{retryCount}, as built by onConnectFailed.
                        client.onConnectFailed((Integer) ((Object[]) msg.obj)[0]);
                        break;
                }

            }
        }
    }

    /**
     * ChatSocketListener
     */
    public interface ChatSocketListener {

        /**
         * Called only after the client id is bound, when the state becomes BOUND.
         */
        void onConnected() ;

        /**
         * Receives 1 when connect attempts run out and 2 when bind attempts run out.
         */
        void onConnectFailed(int socketId);

        void onAccepted(RoomInfo info);

        void onMatched(User user, String url);

        void onRequestUsername(String uid);

        /**
         * Called when the current socket closes abnormally or errors after the connecting phase.
         */
        void onLost();

        void onClosed();

        void onSkip();

    }

    /**
     * WebSocketClient
     */
    private class SocketConnection extends WebSocketClient implements Handler.Callback {

        /**
         * Fixed at construction and compared with the outer socketId in every callback to tell
         * whether this socket is still current.
         */
        private final int socketId;
        /**
         * Attempt number of this socket, starting at 1; a failure requests attempt retryCount + 1.
         */
        private final int retryCount;
        /**
         * Set by close() so scheduleHeartbeat stops re-arming the heartbeat.
         */
        private boolean closed;

        private final Handler handler;

        public SocketConnection(URI uri,int socketId,int retryCount) {
            super(uri);
            this.socketId = socketId;
            this.retryCount = retryCount;
            // Uses the creating thread's looper; onConnectFailed builds sockets only in its
            // main-thread branch, so heartbeats are handled on the main thread.
            this.handler = new Handler(this);
            this.closed = false;
        }

        /**
         * Sends "ack" as a binary frame only while the socket is open, then re-arms for the next
         * 10 seconds; if send throws, the exception is printed and no new heartbeat is scheduled.
         */
        private void sendHeartbeat() {
            try {
                if (isOpen()) {
                    byte[] bytes = "ack".getBytes();
                    send(bytes);
                    scheduleHeartbeat();
                    logger.d("sent heart beat");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void scheduleHeartbeat() {
            // Cancelling first keeps at most one heartbeat message pending.
            cancelHeartbeat();
            if (!closed) {
                handler.sendEmptyMessageDelayed(1, 10 * 1000L);
            }
        }

        private void cancelHeartbeat() {
            handler.removeMessages(1);
        }

        /**
         * Parses the frame as JSON and branches on its "type" field; unknown types are ignored,
         * and parse errors are caught and printed.
         */
        private void dispatchMessage(String msg) {

            try {

                JSONObject json = new JSONObject(msg);
                String type = json.optString("type");
                if ("connect_success".equals(type)) {

                    // Acted on only while CONNECTING or MATCHING, so a repeated connect_success
                    // after binding has started is ignored.
                    if (state == STATE_CONNECTING || state == STATE_MATCHING){
                        clientId = json.optString("client_id");
                        // Despite its name, onLost starts binding here: it sets
                        // POLLING_MATCH_STATUS and calls pollMatchStatus(1, clientId), posting to
                        // the main thread first because this runs on the socket thread.
                        onLost();
                    }


                } else if ("matched".equals(type)) {

                    JSONObject userJson = json.optJSONObject("user");
                    // A matched message without a user object is dropped.
                    if (userJson != null) {

                        User matchedUser = new User(userJson);
                        if (listener!=null){
                            // optString returns an empty string, not null, when video_url is
                            // absent.
                            String url = json.optString("video_url");
                            listener.onMatched(matchedUser,url);
                        }
                    }

                } else if ("accept".equals(type)) {
                    RoomInfo info = new RoomInfo(json);

                    if (listener!=null){
                        listener.onAccepted(info);
                    }
                } else if ("request_username".equals(type)) {

                    String uid = json.optString("from_uid");
                    if (listener!=null){
                        listener.onRequestUsername(uid);
                    }
                } else if ("skip".equals(type)) {

                    if (listener!=null){
                        listener.onSkip();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public boolean handleMessage(Message msg) {

            // A heartbeat goes out only from MATCHING, POLLING_MATCH_STATUS or BOUND; in any other
            // state nothing is re-armed, so the heartbeat chain stops.
            if (msg.what == 1) {
                if (state == STATE_MATCHING || state == STATE_POLLING_MATCH_STATUS || state == STATE_BOUND){
                    sendHeartbeat();
                }
            }

            return false;
        }

        @Override
        public void close() {
            logger.e("socketId=" + socketId + ", close");
            // Flag is set before cancelling so a heartbeat that runs during the close cannot
            // schedule another.
            closed = true;
            cancelHeartbeat();
            super.close();

        }

        @Override
        public void onClose(int code, String desc, boolean remote) {
            logger.d("socketId=" + socketId+ ", mSocketId=" + ChatSocketClient.this.socketId+", onClose: code=" + code + ", desc=" + desc);
            // A socket replaced by a newer attempt ignores its own close.
            if (ChatSocketClient.this.socketId == socketId) {
                cancelHeartbeat();
                // A normal close (code 1000) returns the client to UNKNOWN; abnormal close (1006)
                // is handled below, and any other code changes nothing.
                if (code == CloseFrame.NORMAL) {
                    state = STATE_UNKNOWN;
                    if (listener!=null){
                        listener.onClosed();
                    }
                } else if (code == CloseFrame.ABNORMAL_CLOSE) {
                    // While connecting, a drop counts as a failed attempt: attempts 1, 2 and 3
                    // request 2, 3 and 4, and 4 exceeds MAX_RETRY_TIMES, so the client gives up.
                    if(state == STATE_CONNECTING){
                        logger.e("failed connect times: "+retryCount);
                        onConnectFailed(retryCount+1);
                    }else {
                        state = STATE_CONNECT_LOST;
                        if (listener!=null){
                            listener.onLost();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Exception e) {
            logger.e("socketId=" + socketId+ ", mSocketId=" + ChatSocketClient.this.socketId+", onError");
            e.printStackTrace();
            // Same handling as an abnormal close: a retry while connecting, otherwise CONNECT_LOST
            // and listener.onLost.
            if (ChatSocketClient.this.socketId == socketId) {
                cancelHeartbeat();
                if(state == STATE_CONNECTING){
                    logger.e("failed connect times: "+retryCount);
                    onConnectFailed(retryCount+1);
                }else {
                    state = STATE_CONNECT_LOST;
                    if (listener!=null){
                        listener.onLost();
                    }
                }
            }
        }

        @Override
        public void onMessage(String s) {
            logger.d("socketId=" + socketId+ ", mSocketId=" + ChatSocketClient.this.socketId+", message=" + s);
            // A frame arriving on a replaced socket closes that socket instead of being
            // dispatched.
            if (ChatSocketClient.this.socketId != socketId){
                close();
            }else {
                dispatchMessage(s);
            }
        }

        @Override
        public void onOpen(ServerHandshake handShakeData) {
            logger.d("socketId=" + socketId+ ", mSocketId=" + ChatSocketClient.this.socketId+", onConnect");
            // Only the current socket moves CONNECTING to MATCHING; the client id then arrives in
            // a connect_success message.
            if (ChatSocketClient.this.socketId == socketId && state == STATE_CONNECTING ) {
                state = STATE_MATCHING;
                scheduleHeartbeat();
            }
        }

    }

    /**
     * Also starts the first attempt, because onConnected calls it with 1; called off the main
     * thread, it posts MSG_RETRY_CONNECT and returns.
     */
    private void onConnectFailed(int retryCount) {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            Message msg = new Message();
            msg.what = MSG_RETRY_CONNECT;
            msg.obj = new Object[]{retryCount};
            this.handler.sendMessage(msg);
        } else {

            // A failure that arrives after the state has left CONNECTING, for example after
            // onClosed, does nothing.
            if (state == STATE_CONNECTING){

                if (retryCount > MAX_RETRY_TIMES) {

                    // Gives up after the third failed attempt and reports reason 1.
                    state = STATE_CONNECT_LOST;
                    if (listener != null){
                        listener.onConnectFailed(1);
                    }

                } else {
                    // Incremented before the new socket is built, so callbacks from the socket
                    // closed below no longer match and are ignored.
                    socketId++;

                    if (this.socket != null){
                        this.socket.close();
                        this.socket = null;
                    }

                    logger.d("Connect SocketId:" + socketId);
                    this.socket = new SocketConnection(uri,socketId,retryCount);
                    this.socket.connect();
                }
            }
        }
    }

    /**
     * Binds clientId on the server; checkId is the client id this retry chain started for, and
     * results for any other id are ignored.
     */
    private void pollMatchStatus(int retryCount,String checkId){

        if (Looper.getMainLooper() != Looper.myLooper()) {

            Message msg = new Message();
            msg.what = MSG_POLL_MATCH_STATUS;
            msg.obj = new Object[]{retryCount,checkId};
            this.handler.sendMessage(msg);

        } else {

            // Any state other than POLLING_MATCH_STATUS ends the chain, for example after onClosed
            // has reset it.
            if (state == STATE_POLLING_MATCH_STATUS){

                if (retryCount > MAX_RETRY_TIMES){

                    state =STATE_MATCH_LOST;
                    // onClosed runs synchronously here on the main thread, so the final state is
                    // UNKNOWN, not MATCH_LOST, before reason 2 is reported.
                    onClosed();

                    if (listener != null){
                        listener.onConnectFailed(2);
                    }

                } else {

                    final int retry = retryCount;
                    final String expectedClientId = checkId;

                    VideoChatApi.getInstance(BaseApplication.getInstance()).bindClientId(this.clientId, new TaggedJsonCallback() {
                        @Override
                        public void onSuccess(JSONObject resp) {
                            // Each callback checks that binding is still in progress and that
                            // clientId is still the one this chain was started for, so results for
                            // a closed or replaced connection are dropped.
                            if (state == STATE_POLLING_MATCH_STATUS && !TextUtils.isEmpty(clientId) && clientId.equals(expectedClientId)) {
                                state = STATE_BOUND;

                                if (listener != null){
                                    listener.onConnected();
                                }

                            }
                        }

                        @Override
                        public void onSuccessWithTag(JSONObject resp, String method) {
                            if (state == STATE_POLLING_MATCH_STATUS && !TextUtils.isEmpty(clientId) && clientId.equals(expectedClientId)) {
                                // Setting CONNECT_LOST lets onConnected pass its state check and
                                // start a new connection from attempt 1.
                                state = STATE_CONNECT_LOST;
                                onConnected();
                            }
                        }

                        @Override
                        public void onError(Exception err) {

                            if (state == STATE_POLLING_MATCH_STATUS && !TextUtils.isEmpty(clientId) && clientId.equals(expectedClientId)) {
                                // Failed binds retry with the next count: 1, 2 and 3 lead to 4,
                                // and 4 ends binding through the give-up branch above.
                                pollMatchStatus(retry + 1, expectedClientId);
                            }
                        }
                    });

                }

            }
        }
    }

    /**
     * Can be called from any thread; off the main thread it posts MSG_CLOSE and returns.
     */
    public void onClosed() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Message msg = new Message();
            msg.what = MSG_CLOSE;
            this.handler.sendMessage(msg);
        } else {

            // UNKNOWN, together with the cleared clientId below, stops any pending bind callbacks
            // from acting.
            state = STATE_UNKNOWN;

            if (socket != null){
                socket.close();
                socket = null;
            }

            // The id is captured before it is cleared so closeChat still receives it; it may be
            // null if no connect_success arrived, and the closeChat result is ignored.
            String cid = clientId;
            clientId = null;

            VideoChatApi.getInstance(BaseApplication.getInstance()).closeChat(cid, new TaggedJsonCallback() {
                @Override
                public void onSuccess(JSONObject resp) {

                }

                @Override
                public void onSuccessWithTag(JSONObject resp, String method) {

                }

                @Override
                public void onError(Exception err) {
                }
            });
        }
    }

    public void onConnected() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Message msg = new Message();
            msg.what = MSG_CONNECT;
            this.handler.sendMessage(msg);
        } else {

            // Calls made while connecting, binding or bound do nothing.
            if (state == STATE_UNKNOWN || state == STATE_CONNECT_LOST || state == STATE_MATCH_LOST){

                state = STATE_CONNECTING;
                // Starts attempt 1 through the retry path, which builds and connects the first
                // SocketConnection.
                onConnectFailed(1);
            }
        }
    }


    public void setListener(ChatSocketListener listener) {
        this.listener = listener;
    }

    private void onLost() {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            Message msg = new Message();
            msg.what = MSG_ON_LOST;
            this.handler.sendMessage(msg);
        } else {
            // Begins binding the client id at attempt 1.
            state = STATE_POLLING_MATCH_STATUS;
            pollMatchStatus(1,clientId);
        }

    }

    /**
     * True when the state is CONNECTING, MATCHING, POLLING_MATCH_STATUS or BOUND;
     * MatchManager.resumeMatch uses this to choose between reusing this connection and
     * reconnecting.
     */
    public boolean onSkip(){
        return state != STATE_UNKNOWN && state != STATE_CONNECT_LOST && state != STATE_MATCH_LOST;
    }

}
