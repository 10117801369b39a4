// Stand-in for Agora RTC (RtcEngine): in-process channels; engines joining the same channel name see each other; local camera preview;
// a raw-data plug-in registered by setRemoteFrameObserver gets the remote videos as plain grey RGB frames.
package io.agora.rtc;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static RtcEngine current;
    private static Object frameObserver;
    private final Handler events = new Handler(Looper.getMainLooper());
    private final Context context;
    private final IRtcEngineEventHandler handler;
    private boolean video, swap;
    private int profile = 30, uid;
    private String secret, channel;
    private long joinedAt;
    private VideoCanvas local;
    private Camera camera;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return current = new RtcEngine(context, handler);
    }

    /** Releases the engine made last by create. */
    public static synchronized void destroy() {
        if (current != null) {
            current.leaveChannel();
            current.stopPreview();
            current = null;
        }
    }

    public static String getErrorDescription(int err) {
        // This returns a generic text holding only the code, not Agora's description of the error.
        return "Agora error " + err;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        // The profile is ignored and 0 is returned, whereas Agora switches between its
        // communication and live-broadcast modes.
        return 0;
    }

    public int enableVideo() {
        video = true;
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        this.secret = secret;
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        this.profile = profile;
        swap = swapWidthAndHeight;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(enabled);
        return 0;
    }

    public int startRecordingService(String recordingKey) {
        return 0;
    }

    public int stopRecordingService(String recordingKey) {
        return 0;
    }

    public int joinChannel(String key, final String channelName, String info, int uid) {
        if (channel != null) return -17;
        this.uid = uid != 0 ? uid : new Random().nextInt(Integer.MAX_VALUE) + 1;
        channel = channelName;
        joinedAt = SystemClock.elapsedRealtime();
        List<RtcEngine> peers;
        synchronized (channels) {
            List<RtcEngine> members = channels.get(channelName);
            if (members == null) channels.put(channelName, members = new ArrayList<>());
            peers = new ArrayList<>(members);
            members.add(this);
        }
        final int self = this.uid;
        // The elapsed value is always 0 in this stub, whereas Agora passes the milliseconds from
        // the join call to this callback.
        events.post(() -> handler.onJoinChannelSuccess(channelName, self, 0));
        for (RtcEngine peer : peers) {
            peer.meet(this);
            meet(peer);
        }
        return 0;
    }

    /** Where the raw-data plug-in (libapm-preprocessing) hooks in; null unhooks it. */
    public static void setRemoteFrameObserver(Object observer) {
        frameObserver = observer;
        if (observer == null) return;
        synchronized (channels) {
            for (List<RtcEngine> members : channels.values())
                for (RtcEngine viewer : members)
                    for (RtcEngine peer : members) if (peer != viewer) viewer.frame(peer);
        }
    }

    /** Hands the plug-in the next decoded frame of the peer's video: pixels, width, height, rotation, uid. */
    private void frame(RtcEngine peer) {
        if (!peer.video || !TextUtils.equals(secret, peer.secret)) return;
        final int[] size = size(peer);
        final int peerUid = peer.uid;
        events.post(() -> {
            Object o = frameObserver;
            if (o == null) return;
            int[] pixels = new int[size[0] * size[1]];
            Arrays.fill(pixels, 0xFF808080);
            try {
                o.getClass().getMethod("onRemoteVideoFrameRgb", int[].class, int.class, int.class, int.class, int.class)
                        .invoke(o, pixels, size[0], size[1], 0, peerUid);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static int[] size(RtcEngine peer) {
        int h = new int[]{120, 180, 240, 360, 480, 720, 1080}[Math.min(Math.max(peer.profile, 0) / 10, 6)], w = h * 16 / 9;
        return peer.swap ? new int[]{h, w} : new int[]{w, h};
    }

    /** Reports the peer's arrival, and its first video frame when it sends video this engine can decrypt. */
    private void meet(RtcEngine peer) {
        final int peerUid = peer.uid;
        final boolean sees = peer.video && TextUtils.equals(secret, peer.secret);
        final int[] size = size(peer);
        events.post(() -> {
            handler.onUserJoined(peerUid, elapsed());
            if (sees) handler.onFirstRemoteVideoDecoded(peerUid, size[0], size[1], elapsed());
        });
        if (frameObserver != null) frame(peer);
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    public int leaveChannel() {
        String left = channel;
        if (left == null) return 0;
        channel = null;
        List<RtcEngine> peers;
        synchronized (channels) {
            List<RtcEngine> members = channels.get(left);
            members.remove(this);
            if (members.isEmpty()) channels.remove(left);
            peers = new ArrayList<>(members);
        }
        events.post(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        final int self = uid;
        for (final RtcEngine peer : peers) peer.events.post(() -> peer.handler.onUserOffline(self, 0));
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        local = canvas;
        if (camera != null) attach();
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        // The canvas is ignored, so no remote video is ever drawn, whereas Agora renders the
        // remote user's video into the canvas view.
        return 0;
    }

    public int startPreview() {
        if (camera != null || !video || local == null) return 0;
        try {
            camera = Camera.open(Camera.getNumberOfCameras() > 1 ? 1 : 0);
        } catch (RuntimeException e) {
            return -1;
        }
        attach();
        return 0;
    }

    public int stopPreview() {
        Camera cam = camera;
        camera = null;
        if (cam != null) cam.release();
        return 0;
    }

    /** Shows the camera on the local view now if its surface exists, else once it is created. */
    private void attach() {
        final Camera cam = camera;
        SurfaceHolder holder = local.view.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                show(cam, h);
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                if (cam == camera) cam.stopPreview();
            }
        });
        if (holder.getSurface() != null && holder.getSurface().isValid()) show(cam, holder);
    }

    private void show(Camera cam, SurfaceHolder holder) {
        if (cam != camera || holder != local.view.getHolder()) return;
        try {
            cam.setPreviewDisplay(holder);
            cam.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
