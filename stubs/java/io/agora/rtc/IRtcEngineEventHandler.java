// Stand-in for Agora RTC (IRtcEngineEventHandler): engine callbacks, all no-ops until overridden.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    /**
     * RtcStats and AudioVolumeInfo are empty in this stub, whereas Agora's versions carry fields
     * such as call duration, byte counts, and per-speaker uid and volume.
     */
    public static class RtcStats {
    }

    public static class RemoteVideoStats {
        public int uid, delay, receivedBitrate, receivedFrameRate, width, height;
    }

    public static class AudioVolumeInfo {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {}
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
    public void onUserMuteAudio(int uid, boolean muted) {}
    public void onUserMuteVideo(int uid, boolean muted) {}
    public void onRemoteVideoStats(RemoteVideoStats stats) {}
    public void onRtcStats(RtcStats stats) {}
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
    public void onAudioRouteChanged(int routing) {}
    public void onLastmileQuality(int quality) {}
    public void onStreamMessage(int uid, int streamId, byte[] data) {}
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {}
    public void onConnectionInterrupted() {}
    public void onConnectionLost() {}
    public void onError(int err) {}
    public void onWarning(int warn) {}
}
