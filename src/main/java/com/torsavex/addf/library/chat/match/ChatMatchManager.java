/*
 * Runs a self-rescheduling check, about once a second, that keeps video pre-processing switched on
 * in RtcManager while the accepted match still needs it, and uploads report snapshots.
 * checkAndMatch reads the accepted RoomInfo from MatchManager and continues the loop only when the
 * room has no videoUrl and it has a report, a sad evaluation, or blur is enabled while not paused.
 * If those conditions fail, the loop just stops rescheduling. resume restarts the check, stop
 * cancels the pending tick and blocks checks until resume, and pause only removes blur as a reason
 * to continue. uploadReport uploads the image first and then submits the returned URL as a report.
 */
package com.torsavex.addf.library.chat.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.library.chat.api.VideoChatApi;
import com.torsavex.addf.library.chat.detect.FaceDetectionManager;
import com.torsavex.addf.library.chat.model.FrameBitmap;
import com.torsavex.addf.library.chat.model.RoomInfo;
import com.tool.common.callback.TaggedJsonCallback;

import org.json.JSONObject;

public class ChatMatchManager implements Handler.Callback {
    private static volatile ChatMatchManager instance = null;
    /**
     * Created with Handler(Callback), which binds to the looper of the constructing thread, so the
     * first getInstance call must happen on a thread that has a Looper.
     */
    private Handler handler;
    private Context context;

    /**
     * paused removes only the blur reason for polling; stopped makes checkAndMatch return at once
     * until resume clears it.
     */
    private boolean paused = false;
    private boolean stopped = false;
    private FrameBitmap reportTarget = null;

    private ChatMatchManager(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(this);
    }

    /**
     * Removing any queued message first keeps at most one tick pending, so repeated starts never
     * stack up parallel loops.
     */
    private void startPolling() {
        stopPolling();
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void stopPolling() {
        handler.removeMessages(1);
    }


    public static ChatMatchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatMatchManager.class) {
                if (instance == null) {
                    instance = new ChatMatchManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The report result is ignored: all three callback methods are empty, so success and failure
     * look the same to callers.
     */
    private void submitReport(int agoraUid, int type, final String imageUrl) {
        VideoChatApi.getInstance(context).reportPhoto(agoraUid, type, imageUrl, new TaggedJsonCallback() {
            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * Example: the room has an empty videoUrl, no report, no sad evaluation, blur is enabled and
     * paused is true. The condition is false, nothing is rescheduled, and the loop ends until
     * resume or another trigger.
     */
    private void checkAndMatch() {
        if (stopped) {
            return;
        }
        RoomInfo roomInfo = MatchManager.getInstance().getAcceptInfo();
        if (roomInfo != null && TextUtils.isEmpty(roomInfo.videoUrl) && (roomInfo.hasReport || roomInfo.hasSadEvaluate
                || (FaceDetectionManager.getInstance(context).isBlurEnabled() && !paused))) {
            RtcManager.getInstance().setPreProcessingEnabled(true);
            startPolling();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        checkAndMatch();
        return false;
    }

    /**
     * The pending tick is not cancelled. The next tick sees paused and ends the loop, unless a
     * report or a sad evaluation keeps it running.
     */
    public void pause() {
        this.paused = true;
    }

    public void resume() {
        stopped = false;
        paused = false;
        checkAndMatch();
    }

    /**
     * Any exception from compressAndRotate is caught and printed, which leaves bitmap null so
     * nothing is uploaded. On success, a missing "data" object or an empty "url" ends the flow
     * silently, with no report submitted.
     */
    public void uploadReport(int type, final FrameBitmap frame) {
        Bitmap bitmap = null;
        try {
            bitmap = frame.compressAndRotate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            AppApi.getInstance(context).uploadPhoto("report_photo", bitmap, new TaggedJsonCallback() {
                @Override
                public void onSuccessWithTag(JSONObject jsonObject, String tag) {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String url = data.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            submitReport(frame.height, type, url);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Turning pre-processing off here is not permanent: if the loop is still running and its
     * conditions hold, the next tick switches it back on.
     */
    public void setReportTarget(FrameBitmap frame) {
        reportTarget = frame;
        RtcManager.getInstance().setPreProcessingEnabled(false);
    }


    /**
     * Clears paused as well, so a later resume always starts from a fully active state.
     */
    public void stop() {
        stopped = true;
        paused = false;
        stopPolling();
    }

    public boolean isPaused() {
        return paused;
    }

    public FrameBitmap getReportTarget() {
        return reportTarget;
    }
}
