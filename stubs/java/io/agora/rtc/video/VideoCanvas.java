// Stand-in for Agora RTC (VideoCanvas): the view, render mode and user a video is drawn for.
package io.agora.rtc.video;

import android.view.SurfaceView;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;
    public final SurfaceView view;
    public final int renderMode;
    public final int uid;

    public VideoCanvas(SurfaceView view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
