/*
 * Adapts Agora engine callbacks to the one RtcStateListener held in listener. Each forwarded event
 * goes to one of the listener's five methods, with a fixed integer code as the first argument and
 * the event data after it. Several callbacks only log or do nothing. Callbacks that forward use
 * listener without a null check, so setListener has to run before the engine delivers events.
 * RtcWorkerThread owns one instance and passes it to the engine, and RtcManager.joinRoom registers
 * itself as the listener.
 */
package com.torsavex.addf.library.chat.match;

import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Arrays;

/**
 * Forwards Agora engine events to the registered RtcStateListener.
 */
public class RtcEventHandler extends IRtcEngineEventHandler {
    private RtcStateListener listener;

    private Logger logger = ToastUtils.getLogger(getClass());

    @Override
    public void onAudioRouteChanged(int routing) {
        logger.info("onAudioRouteChanged " + routing);
        listener.onStreamMessage(18, routing);
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        // A null speaker array is dropped. Otherwise the array is wrapped in an Object[] so that
        // the varargs parameter receives it as one element; passing it directly would spread each
        // AudioVolumeInfo into a separate argument, because an AudioVolumeInfo[] is already an
        // Object[].
        if (speakers == null) {
            return;
        }
        listener.onStreamMessage(8, new Object[]{speakers});
    }

    @Override
    public void onConnectionInterrupted() {
        logger.info("onConnectionInterrupted");
        listener.onUserOffline(13, 1);
    }

    @Override
    public void onConnectionLost() {
        logger.info("onConnectionLost");
        listener.onUserOffline(12, 1);
    }

    @Override
    public void onError(int err) {
        logger.error("onError " + err + " " + RtcEngine.getErrorDescription(err));
        // Error 18 is only logged; every other error code reaches listener.onUserOffline along
        // with the code.
        if (err != 18) {
            listener.onUserOffline(10, err);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        logger.info("onFirstRemoteVideoFrame " + width + " " + height + " " + elapsed);
        listener.onFirstVideoDecoded(uid, width, height, elapsed);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        logger.info("onJoinChannelSuccess");
        listener.onJoinSuccess(channel, uid, elapsed);
    }

    @Override
    public void onLastmileQuality(int quality) {
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        logger.info("onRejoinChannelSuccess " + channel + " " + uid + " " + elapsed);
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        logger.info("onRemoteVideoStats " + stats.uid + " " + stats.delay + " " + stats.receivedBitrate + " "
                + stats.receivedFrameRate + " " + stats.width + " " + stats.height);
        listener.onStreamMessage(9, stats);
    }

    @Override
    public void onRtcStats(RtcStats stats) {
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        logger.info("onStreamMessage" + Arrays.toString(data));
        listener.onStreamMessage(3, uid, data);
    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
        // Masking with 0xFFFFFFFFL logs the uid as an unsigned 32-bit value, for example a uid of
        // -1 prints as 4294967295.
        logger.error("onStreamMessageError " + (uid & 0xFFFFFFFFL) + " " + streamId + " " + error + " " + missed + " " + cached);
        listener.onUserOffline(11, error);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        listener.onStreamMessage(7, uid, muted);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        listener.onStreamMessage(6, uid, muted);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        logger.info("onUserOffline " + (uid & 0xFFFFFFFFL) + " " + reason);
        listener.onJoinFailed(uid, reason);
    }

    @Override
    public void onWarning(int warn) {
        logger.warn("onWarning " + warn);
    }


    /**
     * Replaces the single listener. RtcManager.joinRoom calls this on every join, so the most
     * recent registration receives all later events.
     */
    public void setListener(RtcStateListener listener) {
        this.listener = listener;
    }
}
