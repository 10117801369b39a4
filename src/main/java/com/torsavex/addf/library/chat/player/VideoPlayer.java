/*
 * Wraps one MediaPlayer, rebuilt for every new URI, and forwards its events to a single
 * PlayerCallback. Callers set a URI, wait for onPrepared2, attach a surface with setDisplay, then
 * call start. While playing, a countdown timer polls the position each second and reports stalls.
 * The timer is cancelled on completion, error or release. Audio focus is requested on each prepare
 * and abandoned on release.
 */
package com.torsavex.addf.library.chat.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;

import com.tool.common.utils.Logger;

import java.io.IOException;
import java.util.Map;

public class VideoPlayer {
    private Context context;
    private MediaPlayer mediaPlayer;
    private Uri uri;
    private Map<String, String> headers;
    private PlayerCallback playbackListener;
    private ProgressTimer progressTimer;

    /**
     * Set to 0 on release, 1 once prepareAsync is issued, 2 when prepared, 3 on start, 5 on
     * completion and -1 on any error.
     */
    private int state;
    private int bufferPercent;
    private int videoWidth;
    private int videoHeight;

    public VideoPlayer(Context context) {
        this.context = context;
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            state = 2;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (playbackListener != null) {
                playbackListener.onPrepared2(mp);
            }
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            state = -1;
            stopTimer();
            if (playbackListener != null) {
                playbackListener.onError2(mp, what, extra);
            }

            // When MediaPlayer itself reports the error, returning false makes it call the
            // completion listener afterwards. So such an error also ends with state 5 and an
            // onCompletion2 call.
            return false;
        }
    };
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // MediaPlayer reports 0 for width or height when there is no video or the size is not
            // yet known, so such sizes are not passed on.
            if (videoWidth != 0 && videoHeight != 0) {
                if (playbackListener != null) {
                    playbackListener.onVideoSizeChanged2(mp, videoWidth, videoHeight);
                }
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
            if (playbackListener != null) {
                playbackListener.onBufferingUpdate2(mp, percent);
            }
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            state = 5;
            if (playbackListener != null) {
                playbackListener.onCompletion2(mp);
            }

            stopTimer();
        }
    };

    /**
     * Resets before releasing the native player. It cancels the timer even when no player exists,
     * so a second call does no harm.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            state = 0;
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
        stopTimer();
    }

    private void prepare() {
        if (uri != null) {
            release();
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
                bufferPercent = 0;
                mediaPlayer.setDataSource(context, uri, headers);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.prepareAsync();
                state = 1;
            } catch (IOException ex) {
                state = -1;
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IllegalArgumentException ex) {
                state = -1;
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private class ProgressTimer extends CountDownTimer {
        private int lastPosition = 0;

        private ProgressTimer() {
            // Ticks every 1000 ms for 1,000,000 ms in all, so stall checks end after about 1000
            // ticks; onFinish does nothing.
            super(1000000, 1000);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int currentPosition = getCurrentPosition();
            // Positions are in milliseconds. With lastPosition 5000, a current 5100 gives 100,
            // under 300; a current 8000 gives 3000, over 2000. Both report onStall. A lastPosition
            // of 0 skips the check, as on the first tick.
            int deltaPosition = Math.abs(currentPosition - lastPosition);
            // Playback jumped or barely advanced since the last tick
            if (lastPosition != 0 && (deltaPosition > 2000 || deltaPosition < 300)) {
                if (playbackListener != null) {
                    playbackListener.onStall();
                }
            }
            lastPosition = currentPosition;
        }
    }

    public int getCurrentPosition() {
        // Returns 0 when no player exists, which the stall check then treats like a fresh start.
        return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
    }

    private void stopTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Does nothing before setVideoURI has built a player. MediaPlayer.start also needs a prepared
     * player, so call this after onPrepared2. Each call starts a new timer whose lastPosition
     * begins at 0.
     */
    public void start() {
        if (mediaPlayer != null) {
            stopTimer();
            Logger.d("VideoPlayer", "start play");

            progressTimer = new ProgressTimer();
            progressTimer.start();
            mediaPlayer.start();
            state = 3;
        }
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        prepare();
    }

    /**
     * Applies only to the current player. setVideoURI builds a new one, so the surface must be set
     * again after every URI change.
     */
    public void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void setPlaybackListener(PlayerCallback callback) {
        playbackListener = callback;
    }

    public void stopPlayback() {
        release();
    }

    public interface PlayerCallback {
        void onPrepared2(MediaPlayer player);

        void onBufferingUpdate2(MediaPlayer player, int percent);

        void onError2(MediaPlayer player, int what, int extra);

        void onStall();

        void onCompletion2(MediaPlayer player);

        void onVideoSizeChanged2(MediaPlayer player, int width, int height);
    }
}
