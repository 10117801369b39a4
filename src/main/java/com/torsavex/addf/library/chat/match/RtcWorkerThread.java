/*
 * Runs the Agora RtcEngine on a dedicated Looper thread so the operations below run on that one
 * thread. run prepares the looper, creates WorkerHandler and the engine, and only then sets ready;
 * callers start the thread and call waitForReady before posting anything. Each public operation
 * first checks which thread it is on. From another thread it packs its arguments into a Message
 * and returns at once, and WorkerHandler later calls the same method again on this thread, where
 * the engine work happens. The looper handles messages in order, so calls made from one other
 * thread run in the order they were made.
 */
package com.torsavex.addf.library.chat.match;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.torsavex.addf.library.chat.constants.ChatConstants;
import com.torsavex.addf.library.chat.model.RoomInfo;
import com.tool.common.utils.Logger;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Worker thread so we can jump between the worker thread to perform asynchronous agora video engine operations.
 */
public class RtcWorkerThread extends Thread {
    private final Context context;
    private final RtcEventHandler eventHandler;

    /**
     * Set inside run on this thread; it stays null if engine creation threw.
     */
    private RtcEngine rtcEngine;
    private WorkerHandler handler;
    /**
     * Marked volatile so the thread spinning in waitForReady sees the value written by run.
     */
    private volatile boolean ready;


    public RtcWorkerThread(Context context) {
        this.context = context;
        this.eventHandler = new RtcEventHandler();
    }

    @Override
    public void run() {
        // The looper must exist before the Handler is built, because Handler binds to the current
        // thread's looper. ready is set only after both handler and engine creation have been
        // attempted, although the engine may still be null at that point.
        Looper.prepare();
        handler = new WorkerHandler(this);
        ensureEngine();
        ready = true;
        // Blocks here handling messages until exit2 quits the looper.
        Looper.loop();
    }


    /**
     * Creates the engine once, with the shared event handler. Exceptions are printed and
     * swallowed, leaving the field null, so the next call tries again; callers must check for
     * null.
     */
    private RtcEngine ensureEngine() {
        if (rtcEngine == null) {
            try {
                rtcEngine = RtcEngine.create(context, ChatConstants.baseUrl, eventHandler);
                rtcEngine.setChannelProfile(0);
                rtcEngine.enableVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rtcEngine;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }


    /**
     * Static, so it holds no hidden reference to the thread; the explicit worker reference is
     * cleared by release so that late messages can be detected.
     */
    private static final class WorkerHandler extends Handler {
        private static final int ACTION_WORKER_THREAD_QUIT = 0X1010; // quit this thread
        private static final int ACTION_WORKER_JOIN_CHANNEL = 0X2010;
        private static final int ACTION_WORKER_LEAVE_CHANNEL = 0X2011;
        private static final int ACTION_WORKER_SET_SPEAKERPHONE = 0X2012;
        private static final int ACTION_WORKER_PREVIEW = 0X2014;
        private static final int ACTION_WORKER_INIT_ENGINE = 0X2016;
        private static final int ACTION_WORKER_RECORD_SERVER = 0X2017;
        private static final int ACTION_WORKER_STOP_RECORD_SERVER = 0X2018;

        private RtcWorkerThread worker;

        WorkerHandler(RtcWorkerThread thread) {
            this.worker = thread;
        }

        @Override
        public void handleMessage(Message msg) {
            // After release, any message still delivered is logged and discarded.
            if (this.worker == null) {
                Logger.w("AgoraIOWorkerThread", "handler is already released! " + msg.what);
                return;
            }

            switch (msg.what) {
                // The obj layout must match what joinChannel2 builds: element 0 is the RoomInfo
                // and element 1 is a boxed Integer that the cast unboxes.
                case ACTION_WORKER_JOIN_CHANNEL: {
                    Object[] data = (Object[]) msg.obj;
                    this.worker.joinChannel2((RoomInfo) data[0], (int) data[1]);
                }
                break;
                case ACTION_WORKER_LEAVE_CHANNEL:
                    worker.leaveChannel2();
                    break;
                case ACTION_WORKER_PREVIEW: {
                    Object[] data = (Object[]) msg.obj;
                    worker.preview2((boolean) data[0], (SurfaceView) data[1]);
                }
                break;
                case ACTION_WORKER_INIT_ENGINE: {
                    worker.initEngine2();
                }
                break;
                // This case declares data without braces, so it is visible to the cases below; a
                // new case that declares its own data without braces would not compile.
                case ACTION_WORKER_SET_SPEAKERPHONE:
                    Object[] data = (Object[]) msg.obj;
                    worker.setSpeakerphone((boolean) data[0]);
                    break;
                case ACTION_WORKER_THREAD_QUIT:
                    worker.exit2();
                    break;
                case ACTION_WORKER_RECORD_SERVER:
                    worker.startRecord(((String) msg.obj));
                    break;
                case ACTION_WORKER_STOP_RECORD_SERVER:
                    worker.stopRecord(((String) msg.obj));
                    break;
            }

        }

        public void release() {
            worker = null;
        }

    }


    /**
     * Polls every 20 ms; an interrupt is printed and waiting continues, so the method returns only
     * once ready is true. It never returns if the thread was never started, or after exit2 has
     * cleared ready.
     */
    public final void waitForReady() {
        while (!this.ready) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.d("AgoraIOWorkerThread", "wait for handler");
        }
    }

    /**
     * Join the channel in this thread.
     */
    public final void joinChannel2(RoomInfo roomInfo, int joinSuccessUid) {
        // From another thread the join is only queued and this method returns before any engine
        // call; the outcome arrives later through eventHandler.
        if (Thread.currentThread() != this) {
            Logger.w("AgoraIOWorkerThread", "joinChannel() - worker thread asynchronously " + roomInfo.channel);
            Message envelop = new Message();
            envelop.what = WorkerHandler.ACTION_WORKER_JOIN_CHANNEL;
            envelop.obj = new Object[]{roomInfo, joinSuccessUid};
            handler.sendMessage(envelop);
            return;
        }

        // If the engine could not be created, the join does nothing and the listener receives no
        // event.
        if (ensureEngine() == null) {
            return;
        }

        // The encryption secret is set only for a non-empty password, and the video profile is set
        // again on every join. An empty channelKey is sent to the engine as null.
        if (!TextUtils.isEmpty(roomInfo.password)) {
            rtcEngine.setEncryptionSecret(roomInfo.password);
        }
        rtcEngine.setVideoProfile(50, false);

        if (!TextUtils.isEmpty(roomInfo.channelKey)) {
            rtcEngine.joinChannel(roomInfo.channelKey, roomInfo.channel, "OpenVCall", joinSuccessUid);
        } else {
            rtcEngine.joinChannel(null, roomInfo.channel, "OpenVCall", joinSuccessUid);
        }
        Logger.d("AgoraIOWorkerThread", "joinChannel " + roomInfo.channel);
    }


    /**
     * 开始录制
     *
     * @param recordingKey recordingKey 唯一标识
     */
    public final void startRecord(String recordingKey) {
        // The empty-key check happens before the thread hop, so no message is queued for a key
        // that would be ignored.
        if (TextUtils.isEmpty(recordingKey)) {
            return;
        }
        if (Thread.currentThread() != this) {
            Logger.w("AgoraIOWorkerThread", "startRecordServer() - thread asynchronously");
            Message envelop = new Message();
            envelop.what = WorkerHandler.ACTION_WORKER_RECORD_SERVER;
            envelop.obj = recordingKey;
            handler.sendMessage(envelop);
            return;
        }

        // May create the engine at this point; the null check covers a failed creation.
        ensureEngine();
        if (rtcEngine != null) {
            rtcEngine.startRecordingService(recordingKey);
        }
    }


    /**
     * 结束录制
     *
     * @param recordingKey recordingKey 唯一标识
     */
    public final void stopRecord(String recordingKey) {
        if (TextUtils.isEmpty(recordingKey)) {
            return;
        }
        if (Thread.currentThread() != this) {
            Logger.w("AgoraIOWorkerThread", "stopRecordServer() - thread asynchronously");
            Message envelop = new Message();
            envelop.what = WorkerHandler.ACTION_WORKER_STOP_RECORD_SERVER;
            envelop.obj = recordingKey;
            handler.sendMessage(envelop);
            return;
        }

        ensureEngine();
        if (rtcEngine != null) {
            rtcEngine.stopRecordingService(recordingKey);
        }
    }


    /**
     * Leave channel in this thread.
     */
    public final void leaveChannel2() {
        // The leave message carries no data; on this thread the leave does nothing if there is no
        // engine.
        if (Thread.currentThread() != this) {
            Logger.w("AgoraIOWorkerThread", "leaveChannel() - worker thread asynchronously ");
            Message envelop = new Message();
            envelop.what = WorkerHandler.ACTION_WORKER_LEAVE_CHANNEL;
            handler.sendMessage(envelop);
            return;
        }

        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.enableVideo();
        }
        Logger.d("AgoraIOWorkerThread", "leaveChannel");
    }

    /**
     * initEngine.
     */
    public final void initEngine2() {
        // On this thread it only calls ensureEngine, so repeat calls, or calls after run has
        // already built the engine, do nothing further.
        if (Thread.currentThread() != this) {
            Logger.w("AgoraIOWorkerThread", "initEngine() - worker thread asynchronously ");
            Message envelop = new Message();
            envelop.what = WorkerHandler.ACTION_WORKER_INIT_ENGINE;
            handler.sendMessage(envelop);
            return;
        }
        ensureEngine();
        Logger.d("AgoraIOWorkerThread", "initEngine");
    }

    /**
     * Call this to exit worker thread.
     */
    public final void exit2() {
        // From another thread this only queues the quit and returns, so messages queued earlier
        // run first; RtcManager.release then waits for the thread with join().
        if (Thread.currentThread() != this) {
            Logger.w("AgoraIOWorkerThread", "exit() - exit app thread asynchronously");
            handler.sendEmptyMessage(WorkerHandler.ACTION_WORKER_THREAD_QUIT);
            return;
        }
        // Cleared first, so a later waitForReady keeps spinning. The static RtcEngine.destroy
        // tears down the engine and the field is set to null, so later calls see no engine.
        ready = false;

        if (rtcEngine != null) {
            RtcEngine.destroy();
            rtcEngine = null;
        }

        Logger.d("AgoraIOWorkerThread", "exit() > start");
        // Quitting stops the loop after the current message, so run ends; release then detaches
        // the handler from the worker.
        Looper.myLooper().quit();

        handler.release();

        Logger.d("AgoraIOWorkerThread", "exit() > end");
    }

    /**
     * Set speaker mode in the video call. True to enable speaker.
     *
     * @param enableSpeaker true for enable speaker.
     */
    public final void setSpeakerphone(boolean enableSpeaker) {
        // The flag is boxed in an Object[] because WorkerHandler reads it back as element 0.
        if (Thread.currentThread() != this) {
            Logger.w("AgoraIOWorkerThread", "setEnableSpeakPhone() - worker thread asynchronously ");
            Message envelop = new Message();
            envelop.what = WorkerHandler.ACTION_WORKER_SET_SPEAKERPHONE;
            envelop.obj = new Object[]{enableSpeaker};
            handler.sendMessage(envelop);
            return;
        }

        if (rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(enableSpeaker);
        }
        Logger.d("AgoraIOWorkerThread", "setEnableSpeakPhone");
    }


    /**
     * Call this to start video preview before join channel.
     *
     * @param start flag indicate if video preview should be started.
     * @param view  SurfaceView for preview.
     */
    public final void preview2(boolean start, SurfaceView view) {
        // The view travels inside the message. start true binds the view as the local canvas and
        // starts the preview; start false only stops the preview and ignores the view.
        if (Thread.currentThread() != this) {
            Logger.w("AgoraIOWorkerThread", "preview() - worker thread asynchronously " + start);
            Message envelop = new Message();
            envelop.what = WorkerHandler.ACTION_WORKER_PREVIEW;
            envelop.obj = new Object[]{start, view};
            handler.sendMessage(envelop);
            return;
        }
        ensureEngine();
        if (start) {
            rtcEngine.setupLocalVideo(new VideoCanvas(view, 1, 0));
            rtcEngine.startPreview();
        } else {
            rtcEngine.stopPreview();
        }
    }

    /**
     * This is the same instance given to the engine at creation, and RtcManager sets its listener
     * through it.
     */
    public RtcEventHandler getEventHandler() {
        return eventHandler;
    }
}
