/*
 * Process-wide facade over RtcWorkerThread for joining and leaving rooms, controlling local
 * preview and pre-processing, and reporting outcomes through one Callback. Any accessor starts the
 * worker lazily and blocks until it is ready. joinRoom registers this object as the event
 * listener, requests the join and arms a one-shot timeout that calls onHeartbeat only if joined is
 * still true. A first remote frame or a join failure clears joined and cancels the timer, and a
 * user going offline leaves the channel and clears joined. A room's recordingKey starts recording
 * on the first remote frame and stops it on leave.
 */
package com.torsavex.addf.library.chat.match;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.library.chat.model.FrameBitmap;
import com.torsavex.addf.library.chat.model.RoomInfo;
import com.torsavex.addf.library.chat.preprocessing.PreProcessing;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class RtcManager implements Handler.Callback, RtcStateListener,
        PreProcessing.OnVideoFrameDecodeListener {
    public static interface Callback {
        void onHeartbeat();

        void onFrame(FrameBitmap frame);

        void onRetry(int joinSuccessUid);

        void onPeerChange(int joinSuccessUid, int errorCode);

        void onRemoteUserJoined(int joinSuccessUid);
    }

    private static volatile RtcManager instance = null;

    /**
     * Created on first use by startWorker and dropped by release; preview is non-null whenever a
     * renderer view exists, and previewOn remembers the last state pushed to PreProcessing.
     */
    private RtcWorkerThread workerThread;
    private Handler timeoutHandler;
    private Callback callback;
    private RoomInfo roomInfo;

    private boolean joined;
    private SurfaceView preview;
    private PreProcessing preProcessor;
    private boolean previewOn;

    private RtcManager() {
        // Bound to the looper of the thread that first calls getInstance, which must therefore
        // have one.
        timeoutHandler = new Handler(this);
    }

    /**
     * Values below 1 are raised to 1: startTimer(0) fires after 1000 ms and startTimer(15) after
     * 15000 ms. Any pending timeout is cancelled first, and the long multiply keeps large delays
     * from overflowing an int.
     */
    private void startTimer(int delaySecond) {
        cancelTimer();
        if (delaySecond < 1) {
            delaySecond = 1;
        }
        timeoutHandler.sendEmptyMessageDelayed(1, delaySecond * 1000L);
    }

    private void cancelTimer() {
        timeoutHandler.removeMessages(1);
    }

    /**
     * Built once and wired back to this object for decoded frames; the same instance serves every
     * later toggle.
     */
    private PreProcessing getPreProcessor() {
        if (preProcessor == null) {
            preProcessor = new PreProcessing();
            preProcessor.setVideoFrameDecodeListener(this);
        }
        return preProcessor;
    }

    public static RtcManager getInstance() {
        if (instance == null) {
            synchronized (RtcManager.class) {
                if (instance == null) {
                    instance = new RtcManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fires once per startTimer. If a first remote frame or a join failure arrived earlier, joined
     * is false and the timer has been removed, so no heartbeat is sent.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (joined && callback != null) {
            callback.onHeartbeat();
        }
        return false;
    }

    @Override
    public void onRemoteFrameDecode(int[] data, int width, int height, int sendTime, int receivedTime) {
        if (callback != null) {
            FrameBitmap frame = new FrameBitmap(data, width, height, sendTime, receivedTime);
            callback.onFrame(frame);
        }
    }


    /**
     * Any call through here may start the worker thread and block the caller until the worker is
     * ready.
     */
    public RtcWorkerThread getWorkerThread() {
        startWorker();
        return workerThread;
    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * Off the worker thread both calls are queued, the recording stop before the leave, so they
     * run in that order.
     */
    public void leaveChannel() {
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.recordingKey)) {
            getWorkerThread().stopRecord(roomInfo.recordingKey);
        }
        getWorkerThread().leaveChannel2();
    }


    public boolean isPreviewing() {
        return preview != null;
    }

    @Override
    public void onJoinFailed(int errorCode, int joinSuccessUid) {
        joined = false;
        if (callback != null) {
            callback.onRetry(errorCode);
        }
        cancelTimer();
    }

    /**
     * Clearing joined and cancelling the timer means this join sends no heartbeat once the peer's
     * video has arrived; recording starts only if the room carries a key.
     */
    @Override
    public void onFirstVideoDecoded(int uid, int codec, int width, int height) {
        if (callback != null) {
            callback.onRemoteUserJoined(uid);
        }
        joined = false;
        cancelTimer();
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.recordingKey)) {
            getWorkerThread().startRecord(roomInfo.recordingKey);
        }
    }

    @Override
    public void onStreamMessage(int uid, Object... args) {

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void joinRoom(RoomInfo roomInfo, int joinSuccessUid, int timeout) {
        this.roomInfo = roomInfo;
        getWorkerThread().getEventHandler().setListener(this);
        // The join may only be queued at this point, so joined records that a join was requested,
        // not that the engine confirmed it. The timeout is armed after that.
        getWorkerThread().joinChannel2(roomInfo, joinSuccessUid);
        joined = true;
        startTimer(timeout);
    }

    @Override
    public void onJoinSuccess(String channel, int joinSuccessUid, int errorCode) {
        getWorkerThread().setSpeakerphone(true);
    }

    /**
     * The XOR passes only real changes: if previewOn is false and enable is true, the new state is
     * pushed, while repeated true calls do nothing. This keeps ChatMatchManager's once-a-second
     * enabling cheap.
     */
    public void setPreProcessingEnabled(boolean enable) {
        if (previewOn ^ enable) {
            previewOn = enable;
            getPreProcessor().enablePreProcessing(enable);
        }
    }

    /**
     * The view is created and bound as the local canvas once, then reused until release or
     * setPreview(false) clears the field.
     */
    public SurfaceView getPreviewView() {
        if (preview == null) {
            preview = RtcEngine.CreateRendererView(BaseApplication.getInstance());
            getRtcEngine().setupLocalVideo(new VideoCanvas(preview, 1, 0));
        }
        return preview;
    }

    /**
     * Queues the worker's exit and then waits in join() until its looper has stopped. Clearing
     * preview makes the next worker create and bind a fresh view; roomInfo and joined are left as
     * they were.
     */
    public void release() {
        if (workerThread != null) {
            workerThread.exit2();
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            workerThread = null;
            preview = null;
        }

    }


    /**
     * 初始化引擎
     */
    public void initEngine() {
        getWorkerThread().initEngine2();
    }

    public RtcEngine getRtcEngine() {
        return getWorkerThread().getRtcEngine();
    }

    /**
     * Starts the thread and waits until run has created its handler, so methods that post messages
     * never find handler null.
     */
    public void startWorker() {
        if (workerThread == null) {
            workerThread = new RtcWorkerThread(BaseApplication.getInstance());
            workerThread.start();
            workerThread.waitForReady();
        }
    }

    /**
     * Leaves the channel before notifying the callback, so the callback runs after the leave has
     * been issued.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        leaveChannel();
        if (callback != null) {
            callback.onPeerChange(uid, reason);
        }
        joined = false;
    }

    /**
     * Calls getPreviewView even when turning the preview off, so a view may be created just to be
     * passed along. Clearing the field after stopping makes the next setPreview(true) bind a new
     * view.
     */
    public void setPreview(boolean on) {
        getWorkerThread().preview2(on, getPreviewView());
        if (!on) {
            preview = null;
        }
    }
}
