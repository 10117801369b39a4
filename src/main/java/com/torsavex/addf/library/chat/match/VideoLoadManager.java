/*
 * Wraps one shared VideoPlayer that loads a video by URL and reports prepared, error, completion
 * and buffering events to a single VideoListener. load arms a 10 second timer, and onLoadTimeout
 * fires if none of these events arrives first. bindSurface registers a callback that tracks the
 * view's SurfaceHolder, and startPlay attaches the player to that holder and starts it only once
 * the surface exists.
 */
package com.torsavex.addf.library.chat.match;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.library.chat.player.VideoPlayer;
import com.tool.common.utils.Logger;

public class VideoLoadManager implements Handler.Callback, VideoPlayer.PlayerCallback {

    private VideoPlayer player;
    private static volatile VideoLoadManager instance;
    private VideoListener listener;
    private SurfaceHolder surfaceHolder;
    /**
     * True from load until the first player event or release; the timeout reports only while it is
     * set.
     */
    private boolean loading;
    private Handler timeoutHandler;

    public interface VideoListener {

        /**
         * On prepared.
         */
        void onPrepared();

        /**
         * On completion.
         */
        void onCompletion();

        /**
         * On error.
         */
        void onError();

        /**
         * On buffering.
         */
        void onBuffering();

        /**
         * On timeout.
         */
        void onLoadTimeout();
    }

    public static VideoLoadManager getInstance() {
        // Double-checked creation on a volatile field, so only one instance is built across
        // threads.
        if (instance == null) {
            synchronized (VideoLoadManager.class) {
                if (instance == null) {
                    instance = new VideoLoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the holder only while its surface exists, so startPlay never attaches a destroyed
     * surface.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

            Logger.i("SurfaceHolder.Callback", "surfaceChanged format=" + format
                    + ", w=" + width + ", h=" + height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.i("SurfaceHolder.Callback", "surfaceCreated");
            surfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.i("SurfaceHolder.Callback", "surfaceDestroyed");
            // Clears only when the destroyed holder is the tracked one, so an old view cannot
            // clear a newer view's surface.
            if (surfaceHolder == holder) {
                surfaceHolder = null;
            }
        }
    };

    private VideoLoadManager() {
        player = new VideoPlayer(BaseApplication.getInstance());
        player.setPlaybackListener(this);
        timeoutHandler = new Handler(this);
    }

    private void startTimeout() {
        cancelTimeout();
        // Message code 1 is the only one this handler uses; the delay is 10000 ms.
        timeoutHandler.sendEmptyMessageDelayed(1, 10000);
    }

    private void cancelTimeout() {
        timeoutHandler.removeMessages(1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A timer message that is still queued after loading has ended does nothing.
        if (loading) {
            if (listener != null) {
                listener.onLoadTimeout();
            }
        }
        return false;
    }

    /**
     * Release.
     */
    public void release() {
        // Clears loading and the timer before stopping the player, so no timeout is reported after
        // release.
        loading = false;
        cancelTimeout();
        if (player != null) {
            player.stopPlayback();
        }
    }

    @Override
    public void onPrepared2(MediaPlayer mp) {
        Logger.i("VideoLoadManager", "onPrepared");
        loading = false;
        cancelTimeout();

        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onVideoSizeChanged2(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onBufferingUpdate2(MediaPlayer mp, int percent) {
        Logger.i("VideoLoadManager", "onBufferingUpdate percent=" + percent);
    }

    @Override
    public void onError2(MediaPlayer mp, int what, int extra) {
        Logger.i("VideoLoadManager", "onError what=" + what);
        cancelTimeout();
        loading = false;

        if (listener != null) {
            listener.onError();
        }

    }

    /**
     * Bind surface.
     *
     * @param surfaceView the surface view
     */
    public void bindSurface(SurfaceView surfaceView) {
        // Clears the tracked holder until surfaceCreated fires for the new view, so startPlay
        // waits for it.
        surfaceHolder = null;
        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceView.getHolder().setType(3);
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Load.
     *
     * @param url the url
     */
    public void load(String url) {
        // Returns before the video is ready; the outcome arrives through onPrepared2, onError2,
        // onStall or the timer.
        player.setVideoURI(Uri.parse(url));
        loading = true;
        startTimeout();
    }

    @Override
    public void onStall() {

        Logger.i("VideoLoadManager", "onBuffering");

        // A stall also ends loading, so the timeout is cancelled and buffering is reported
        // instead.
        loading = false;
        cancelTimeout();
        if (listener != null) {
            listener.onBuffering();
        }
    }

    public void startPlay() {
        // Does nothing when the surface has not been created yet.
        if (player != null && surfaceHolder != null) {
            Logger.i("VideoLoadManager", "startPlay");
            player.setDisplay(surfaceHolder);
            player.start();
        }
    }

    @Override
    public void onCompletion2(MediaPlayer mp) {
        Logger.i("VideoLoadManager", "onCompletion");
        cancelTimeout();
        loading = false;
        if (listener != null) {
            listener.onCompletion();
        }
    }

}
