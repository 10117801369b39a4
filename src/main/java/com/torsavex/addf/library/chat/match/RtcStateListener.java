/*
 * Contract that RtcEventHandler uses to report engine events to RtcManager; every method takes an
 * integer first, with the event data after it.
 */
package com.torsavex.addf.library.chat.match;

public interface RtcStateListener {
    void onJoinFailed(int errorCode, int peerUid);

    void onFirstVideoDecoded(int uid, int codec, int width, int height);

    void onStreamMessage(int uid, Object ...args);

    void onJoinSuccess(String channel, int uid, int errorCode);

    void onUserOffline(int uid, int reason);
}
