/*
 * Screen for one video chat. It stacks the remote and local video containers and a placeholder
 * surface, with overlays for user info, swipe-to-skip, the username button, the blur cover and a
 * report button. showUser passes the current peer to each overlay. showRemoteVideo and
 * addStubSurface switch between a real remote renderer and a plain stub surface, each hiding the
 * other container. Taps on either video area go to a shared gesture detector, and a confirmed
 * report is passed to the registered ChattingListener.
 */
package com.torsavex.addf.library.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.library.chat.model.FrameBitmap;
import com.torsavex.addf.library.chat.detect.FaceDetectionManager;
import com.torsavex.addf.library.chat.dialog.PermissionDialog;
import com.torsavex.addf.library.chat.match.ChatMatchManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.UIUtil;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class ChattingView extends RelativeLayout implements View.OnClickListener {
    private SwipeToSkip swipeView;
    private BlurCoverView blurCover;
    private UserInfoView userInfoView;
    private AddSnapchatView snapView;
    /**
     * Report dialog, created on the first report and reused after that.
     */
    private ReportDialog matcher;
    private ImageView reportButton;
    private GestureDetector gestureDetector;

    private FrameLayout localContainer;
    private FrameLayout remoteContainer;
    private FrameLayout videoStub;

    /**
     * Peer currently shown; reportUser reads it, so showUser must have set it before a report can
     * open.
     */
    private User user;

    private Context context;

    private ChattingListener listener;

    public ChattingView(Context context) {
        super(context);
        initViews(context);
    }

    public ChattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChattingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void reportUser() {
        if (matcher == null) {
            matcher = new ReportDialog(context);
        }

        // The local copy captures the peer at click time; if there is no peer, nothing is shown.
        User reportUser = user;
        if (reportUser != null) {
            // The dialog gets the frame that the match manager keeps for reporting, alongside the
            // user.
            FrameBitmap frame = ChatMatchManager.getInstance(context).getReportTarget();
            matcher.showFor(reportUser, frame, new PermissionDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    if (listener != null) {
                        listener.onReported();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ChatResources.Id.randomchat_camera_report) {
            reportUser();
        }
    }

    public void setChattingViewListener(ChattingListener l) {
        listener = l;
    }

    public void setupLocalVideo(SurfaceView surfaceView) {
        // Media-overlay Z order puts the local preview surface above the remote surface while
        // keeping it below the window's normal views.
        surfaceView.setZOrderMediaOverlay(true);
        // A view can have only one parent, so the surface is detached from any earlier container
        // first; without this, addView would throw.
        UIUtil.removeFromParent(surfaceView);
        localContainer.addView(surfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Drops all three video surfaces and stops the swipe hint, leaving the overlays as they were.
     */
    public void clear() {
        localContainer.removeAllViews();
        remoteContainer.removeAllViews();
        videoStub.removeAllViews();
        swipeView.cancelAnimation();
    }

    public void hideBlurCover() {
        blurCover.setVisibility(GONE);
    }

    void initViews(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(ChatResources.Layout.randomchat_v_random_chatting, this, true);

        remoteContainer = (FrameLayout) findViewById(ChatResources.Id.randomchat_camera_remote);
        localContainer = (FrameLayout) findViewById(ChatResources.Id.randomchat_camera_local);
        videoStub = (FrameLayout) findViewById(ChatResources.Id.randomchat_video_stub);
        blurCover = (BlurCoverView) findViewById(ChatResources.Id.randomchat_camera_remote_blur_view);
        userInfoView = (UserInfoView) findViewById(ChatResources.Id.randomchat_user_info);
        swipeView = (SwipeToSkip) findViewById(ChatResources.Id.randomchat_camera_swipe_to_skip);
        snapView = (AddSnapchatView) findViewById(ChatResources.Id.randomchat_camera_snap);
        reportButton = findViewById(ChatResources.Id.randomchat_camera_report);
        reportButton.setOnClickListener(this);

        gestureDetector = new GestureDetector(context, new GestureListener());
        // Returning true claims the whole touch sequence, which the detector needs in order to see
        // the up event that makes a tap.
        remoteContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
        videoStub.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    public void showUser(User user, boolean applyMask) {
        this.user = user;
        userInfoView.setUserInfo(user);
        swipeView.playHintAnimation();
        snapView.setUser(user);

        // The cover appears only when the caller asks for it and face-detection blur is on;
        // otherwise it is hidden so a cover from the previous peer does not stay up.
        if (applyMask && FaceDetectionManager.getInstance(context).isBlurEnabled()) {
            blurCover.setUser(user);
        } else {
            blurCover.setVisibility(GONE);
        }
    }

    public void showRemoteVideo(RtcEngine rtcEngine, int peerId) {
        SurfaceView surfaceView = RtcEngine.CreateRendererView(getContext().getApplicationContext());
        // With both Z-order flags off, the remote surface stays beneath the local preview.
        surfaceView.setZOrderOnTop(false);
        surfaceView.setZOrderMediaOverlay(false);
        // Binds the new surface to the given peer id, and the tag records that id on the view.
        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, peerId));
        surfaceView.setTag(peerId);

        videoStub.setVisibility(View.GONE);
        remoteContainer.setVisibility(View.VISIBLE);
        // Earlier renderers are removed, so the container holds only the latest peer's surface.
        remoteContainer.removeAllViews();
        remoteContainer.addView(surfaceView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void notifySnapResponse(String peerId) {
        snapView.onPeerResponded(peerId);
    }

    /**
     * Only the single-tap-up callback does any work, toggling the user info bubble; long press
     * defers to the base class and confirmed taps return false.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            userInfoView.toggleBubble();
            return super.onSingleTapUp(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    /**
     * Reverse of showRemoteVideo: empties and shows the stub container, hides the remote one, and
     * returns a new SurfaceView filling the stub for the caller to draw into.
     */
    public SurfaceView addStubSurface() {
        videoStub.removeAllViews();
        remoteContainer.setVisibility(GONE);
        videoStub.setVisibility(VISIBLE);
        SurfaceView stubView = new SurfaceView(context);
        videoStub.addView(stubView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return stubView;
    }

    public interface ChattingListener {
        void onReported();
    }
}
