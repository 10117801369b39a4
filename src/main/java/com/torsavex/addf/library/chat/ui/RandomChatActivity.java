/*
 * Runs a random video chat screen that swaps between a searching view and a chatting view. The
 * match manager drives the flow: match found, accepted, remote joined or skipped. An accepted room
 * without a video url joins an RTC channel. An accepted room with a video url plays that video on
 * a stub surface through the video loader. Callbacks from the match, RTC, video, face detection
 * and overlay dialog listeners are posted to the UI thread with runOnUiThread. Shared flags
 * coordinate them: mChatting marks an open chat, isShowingDlg makes several match callbacks do
 * nothing while the filter dialog is up, and mReported picks what endChat does next. Per-session
 * counts of matches, accepts and connections, split into people and robot, are sent as events when
 * the user closes the screen.
 */
package com.torsavex.addf.library.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.library.chat.api.VideoChatApi;
import com.torsavex.addf.library.chat.detect.FaceDetectionManager;
import com.torsavex.addf.library.chat.model.FrameBitmap;
import com.torsavex.addf.library.chat.model.RoomInfo;
import com.torsavex.addf.library.chat.match.ChatMatchManager;
import com.torsavex.addf.library.chat.match.MatchManager;
import com.torsavex.addf.library.chat.match.RtcManager;
import com.torsavex.addf.library.chat.match.VideoLoadManager;
import com.torsavex.addf.library.chat.view.ChattingView;
import com.torsavex.addf.library.chat.view.JudgeView;
import com.torsavex.addf.library.chat.view.OverlayDialog;
import com.torsavex.addf.library.chat.view.RandomChatFilterView;
import com.torsavex.addf.library.chat.view.SearchingView;
import com.torsavex.addf.library.chat.view.SlidingPanelLayout;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.TwoButtonDialog;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RandomChatActivity extends BaseSupportActivity implements View.OnClickListener,
        FaceDetectionManager.DetectCallback, RtcManager.Callback, MatchManager.MatchListener,
        VideoLoadManager.VideoListener, ChattingView.ChattingListener, SearchingView.OnMatchActionListener,
        OverlayDialog.OverlayListener {
    private Logger logger = ToastUtils.getLogger(getClass());
    /**
     * The panel that holds the chat; onCreate installs a close listener on it that ends the chat.
     */
    private SlidingPanelLayout sldPanelLayout;
    /**
     * Container that the filter dialog is shown into by onFilter.
     */
    private FrameLayout mDlgLayout;
    /**
     * Shows the pending room from startVideoChat after a chat ends; onMatched hides it when the
     * next match arrives.
     */
    private JudgeView mJudgeView;

    private ChattingView chattingView;
    private SearchingView searchingView;
    /**
     * True only from onRemoteUserJoined or onPrepared until endChat or onFailed clears it.
     * endChat does its UI reset only while this is set.
     */
    private boolean mChatting;
    /**
     * Set by closeAndFinish so that onPause leaves the camera preview on while the activity
     * finishes.
     */
    private boolean mClosing;
    /**
     * True from onShowStart to onDismissed of the filter dialog; onStillThere, onFailed,
     * onMatched, onAccepted, onRemoteSkip, onSkipped and onRequestUsername do nothing while it is
     * set.
     */
    private boolean isShowingDlg;
    /**
     * Created on the first onFilter call and reused afterwards.
     */
    private RandomChatFilterView mFilterDlg;
    /**
     * Set when onRemoteSkip reports that searching has started; trackMatchSuccess subtracts it to
     * get the wait time.
     */
    private long startMatchTime;
    /**
     * Session counters, one pair per stage: matches (onMatched), accepts (onAccepted) and
     * connected chats (onRemoteUserJoined for people, onPrepared for robot); closeAndFinish
     * reports them.
     */
    private int totalMatchTimeWithPeople = 0;
    private int totalMatchTimeWithRobot = 0;
    private int totalPreparedTimeWithPeople = 0;
    private int totalPreparedTimeWithRobot = 0;
    private int totalAcceptTimeWithPeople = 0;
    private int totalAcceptTimeWithRobot = 0;
    /**
     * Set by onReported and onFailed. When set, endChat starts a fresh match instead of showing
     * the pending room, and clears the flag again.
     */
    private boolean mReported = false;

    /**
     * May be called from any thread. The pending room is read before leaving the channel. A second
     * call with mChatting already false only leaves the channel and stops the frame polling.
     */
    private void endChat(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.info("endChatting");
                RoomInfo roomInfo = MatchManager.getInstance().getAcceptInfo();
                RtcManager.getInstance().leaveChannel();
                // Stops the match helper that holds the last remote frame; startVideoChat reads
                // that frame afterwards, so it is presumably kept across the stop.
                ChatMatchManager.getInstance(RandomChatActivity.this).stop();

                // a pending room is shown in the judge view unless the user reported the partner
                boolean jumpRemote = false;
                if (roomInfo != null && !mReported) {
                    jumpRemote = true;
                }

                // Only an open chat is torn down here, which keeps a repeated call from resetting
                // the UI or starting matching twice.
                if (mChatting) {
                    mChatting = false;
                    sldPanelLayout.closePanel();
                    chattingView.clear();
                    // Moves the shared preview surface back from the chatting view into the
                    // searching view.
                    setupSearchingVideo();

                    if (!TextUtils.isEmpty(msg)) {
                        searchingView.showTip(msg);
                    }

                    // With a pending room, startVideoChat shows it and restarts matching after a
                    // delay. Otherwise the report flag is consumed and matching restarts at once.
                    if (jumpRemote) {
                        startVideoChat(roomInfo);
                    } else {
                        mReported = false;
                        MatchManager.getInstance().startMatch();
                    }
                }
            }
        });
    }

    /**
     * Shows the judge view with the pending room and with the last frame stored by onFrame, then
     * restarts matching 3000 ms later. The restart is posted on the judge view, so it runs on the
     * UI thread.
     */
    private void startVideoChat(final RoomInfo roomInfo) {
        searchingView.showSearchingHint();
        FrameBitmap bitmap = ChatMatchManager.getInstance(this).getReportTarget();
        mJudgeView.showJudge(roomInfo, bitmap);
        mJudgeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                MatchManager.getInstance().startMatch();
            }
        }, 3000);
    }

    /**
     * Called from the video loader callbacks (timeout, error, completion, buffering). If a chat is
     * open, it is ended with the partner-left tip. Otherwise the searching UI is restored and
     * matching restarts with a failure tip.
     */
    private void restartMatch() {
        if (mChatting) {
            User user = MatchManager.getInstance().getMatchedUser();
            if (user != null) {
                endChat(UIUtil.getLeftTip(user));
            } else {
                endChat(null);
            }
            // restartMatch runs on the UI thread, so runOnUiThread in endChat runs its body at
            // once; the chat UI is therefore reset before the player is released.
            VideoLoadManager.getInstance().release();
        } else {
            setupSearchingVideo();

            chattingView.clear();

            searchingView.showTip("Your match failed to join");
            VideoLoadManager.getInstance().release();
            MatchManager.getInstance().startMatch();
        }
    }

    private void confirmStopMatching() {
        // Only confirming closes the screen; dismissing the prompt leaves matching as it was.
        DialogHelper.showPromptDialog(RandomChatActivity.this, "Are you sure you want to stop matching?", null, "OK", new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                closeAndFinish();
            }
        });
    }

    /**
     * mClosing must be set before finish(), because finish leads to onPause, which checks the flag
     * to decide whether to turn the preview off.
     */
    private void closeAndFinish() {
        mClosing = true;

        Map<String, String> map = new HashMap<>();
        map.put("people", String.valueOf(totalMatchTimeWithPeople));
        map.put("robot", String.valueOf(totalMatchTimeWithRobot));
        EventTracker.logEventWithParams(this, "match_times_close", map);

        // The accept counters are reported under the accept_close event, and the connected-chat
        // counters under the success_close event.
        Map<String, String> map1 = new HashMap<>();
        map1.put("people", String.valueOf(totalAcceptTimeWithPeople));
        map1.put("robot", String.valueOf(totalAcceptTimeWithRobot));
        EventTracker.logEventWithParams(this, "match_times_accept_close", map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("people", String.valueOf(totalPreparedTimeWithPeople));
        map2.put("robot", String.valueOf(totalPreparedTimeWithRobot));
        EventTracker.logEventWithParams(this, "match_times_success_close", map2);

        finish();
    }

    /**
     * Preview is enabled only after the surface is attached.
     */
    private void setupSearchingVideo() {
        SurfaceView surface = RtcManager.getInstance().getPreviewView();
        searchingView.setupLocalVideo(surface);
        RtcManager.getInstance().setPreview(true);
    }

    /**
     * Uses the same preview surface as setupSearchingVideo, moved into the chatting view while the
     * searching view hides its copy.
     */
    private void setupChattingVideo() {
        SurfaceView surface = RtcManager.getInstance().getPreviewView();
        chattingView.setupLocalVideo(surface);
        searchingView.hideLocalVideo();
        RtcManager.getInstance().setPreview(true);
    }

    /**
     * Registers this activity as the match listener again before resuming, because onDestroy
     * clears it. onResume and both dialogs' cancel actions use this method.
     */
    private void releaseMatchService() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MatchManager.getInstance().setListener(RandomChatActivity.this);
                MatchManager.getInstance().resumeMatch();
            }
        });
    }

    /**
     * An empty matchurl means a real person and a non-empty one a robot video. Gender code 1 on
     * both sides logs boy_boy and 2 on both sides logs girl_girl. Any other pair, including
     * unknown codes, logs boy_girl.
     */
    private void trackMatchAccept(User user, String matchurl) {
        User me = UserManager.getInstance(this).user;
        if (me != null && user != null) {
            Map<String, String> map = new HashMap<>();
            if (TextUtils.isEmpty(matchurl)) {
                map.put("source", "people");
            } else {
                map.put("source", "robot");
            }

            if (me.gender == 1 && user.gender == 1) {
                EventTracker.logEventWithParams(this, "match_accept_boy_boy", map);
            } else if (me.gender == 2 && user.gender == 2) {
                EventTracker.logEventWithParams(this, "match_accept_girl_girl", map);
            } else {
                EventTracker.logEventWithParams(this, "match_accept_boy_girl", map);
            }
            trackEvent(user, "match_match_accept", matchurl);
            // Filter gender 0 means no filter; only filters 1 and 2 get their own accept event.
            int sex = PreferenceHelper.getInstance(RandomChatActivity.this).getInt("random_chat_filter_gender", 0);
            if (sex == 1) {
                EventTracker.logEventWithParams(this, "match_match_accept_boy", map);
            } else if (sex == 2) {
                EventTracker.logEventWithParams(this, "match_match_accept_girl", map);
            }
        }
    }

    /**
     * Status values used in this class: "timeout", "error", "success", "buffering" and "user
     * close".
     */
    private void trackVideoLoadStatus(String status) {
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        EventTracker.logEventWithParams(this, "match_video_load_status", map);
    }

    /**
     * Logs the gender-pair match event and then a wait-time event for the filter chosen in
     * preferences. The wait time runs from startMatchTime to now.
     */
    private void trackMatchSuccess(User user, String matchUrl) {
        User me = UserManager.getInstance(this).user;
        if (me != null && user != null) {
            Map<String, String> map = new HashMap<>();
            if (TextUtils.isEmpty(matchUrl)) {
                map.put("source", "people");
            } else {
                map.put("source", "robot");
            }
            if (me.gender == 1 && user.gender == 1) {
                EventTracker.logEventWithParams(this, "match_boy_boy", map);
            } else if (me.gender == 2 && user.gender == 2) {
                EventTracker.logEventWithParams(this, "match_girl_girl", map);
            } else {
                EventTracker.logEventWithParams(this, "match_boy_girl", map);
            }

            trackEvent(user, "match_match_success", matchUrl);

            Map<String, String> map2 = new HashMap<>();
            int sex = PreferenceHelper.getInstance(RandomChatActivity.this).getInt("random_chat_filter_gender", 0);
            long endMatchTime = System.currentTimeMillis();
            long timeGap = endMatchTime - startMatchTime;
            // Examples: a 2500 ms wait becomes "people-2". A 150000 ms wait is capped to
            // "people-100". A 750 ms wait takes the other branch: 750 / 100 = 7, giving
            // "people-0.7". If onRemoteSkip never ran, startMatchTime is 0, so the gap is the
            // whole clock value and reports 100.
            if (timeGap >= 1000) {
                // whole seconds, capped at 100
                if (endMatchTime - startMatchTime >= 100000l) {
                    timeGap = 100l;
                } else {
                    timeGap = timeGap / 1000l ;
                }
                if (TextUtils.isEmpty(matchUrl)) {
                    map2.put("duration", "people-" + timeGap);
                } else {
                    map2.put("duration", "robot-" + timeGap);
                }
            } else {
                // tenths of a second
                float timeGap2 = (timeGap / 100l) / 10.0f;
                if (TextUtils.isEmpty(matchUrl)) {
                    map2.put("duration", "people-" + timeGap2);
                } else {
                    map2.put("duration", "robot-" + timeGap2);
                }
            }
            logger.debug("startMatchTime=" + startMatchTime);
            logger.debug("endMatchTime=" + endMatchTime);


            // Filter 1 or 2 logs both a success event and a wait event. Any other value, including
            // 0, logs only wait_all.
            if (sex == 1) {
                EventTracker.logEventWithParams(this, "match_match_success_boy", map);
                EventTracker.logEventWithParams(this, "match_wait_boy", map2);
            } else if (sex == 2) {
                EventTracker.logEventWithParams(this, "match_match_success_girl", map);
                EventTracker.logEventWithParams(this, "match_wait_girl", map2);
            } else {
                EventTracker.logEventWithParams(this, "match_wait_all", map2);
            }
        }
    }

    /**
     * matchType plays the same role as the match url elsewhere: empty means people, otherwise
     * robot.
     */
    private void trackMatchConnected(User remoteUser, String matchType) {
        User localUser = UserManager.getInstance(this).user;

        if (localUser != null && remoteUser != null) {
            trackEvent(remoteUser, "match_match_connected", matchType);
            int sex = PreferenceHelper.getInstance(RandomChatActivity.this).getInt("random_chat_filter_gender", 0);
            Map<String, String> map = new HashMap<>();
            if (TextUtils.isEmpty(matchType)) {
                map.put("source", "people");
            } else {
                map.put("source", "robot");
            }
            if (sex == 1) {
                EventTracker.logEventWithParams(this, "match_match_connected_boy", map);
            } else if (sex == 2) {
                EventTracker.logEventWithParams(this, "match_match_connected_girl", map);
            }
        }
    }

    /**
     * The type value joins both gender codes with the source, for example "1-2-people". If either
     * user is missing, the event is still logged, with an empty map.
     */
    private void trackEvent(User remoteUser, String eventId, String matchType) {
        final User localUser = UserManager.getInstance(this).user;
        Map map = new HashMap<String, String>();
        if (localUser != null && remoteUser != null) {
            if (TextUtils.isEmpty(matchType)) {
                map.put("type", localUser.gender + "-" + remoteUser.gender + "-people");
            } else {
                map.put("type", localUser.gender + "-" + remoteUser.gender + "-robot");
            }
        }
        EventTracker.logEventWithParams(this, eventId, map);
    }

    /**
     * The dialog cannot be cancelled, so matching stays paused until a button is pressed. Only the
     * cancel action resumes it; the ok action does nothing.
     */
    private void showStillThereDialog() {
        TwoButtonDialog dlg = new TwoButtonDialog(this,
                ChatResources.Strings.randomchat_still_there_title,
                ChatResources.Strings.randomchat_still_there_content,
                ChatResources.Strings.btn_be_back);
        dlg.setCancelable(false);
        dlg.setListener(new DialogHelper.TwoButtonListener() {
            @Override
            public void onCancel() {
                releaseMatchService();
            }

            @Override
            public void onOk() {

            }
        });
        DialogHelper.showSafely(dlg);
    }

    /**
     * The cancel action resumes matching through releaseMatchService; the ok action closes the
     * screen.
     */
    private void showErrorDialog() {
        TwoButtonDialog dlg = new TwoButtonDialog(this,
                ChatResources.Strings.randomchat_error_title,
                ChatResources.Strings.randomchat_error_content,
                ChatResources.Strings.btn_retry,
                ChatResources.Strings.btn_close);
        dlg.setCancelable(false);
        dlg.setListener(new DialogHelper.TwoButtonListener() {
            @Override
            public void onCancel() {
                releaseMatchService();
            }

            @Override
            public void onOk() {
                finish();
            }
        });
        DialogHelper.showSafely(dlg);
    }

    private void hideJudgeView() {
        if (mJudgeView.getVisibility() == View.VISIBLE) {
            mJudgeView.hideView();
        }
    }

    /**
     * With a gender filter saved, each new chat charges coins through the API. The price is the
     * female price for filter 2 and the male price for any other non-zero value. The local balance
     * changes only in onSuccess; errors are ignored.
     */
    private void loadFilterConfig() {
        int sex = PreferenceHelper.getInstance(RandomChatActivity.this).getInt("random_chat_filter_gender", 0);

        if (sex != 0) {
            final int price = (sex == 2 ? GlobalParams.getInstance(this).videoChatFemalePrice : GlobalParams.getInstance(this).videoChatMalePrice);

            VideoChatApi.getInstance(this).consumeCoins(sex, new TaggedJsonCallback() {
                @Override
                public void onSuccessWithTag(JSONObject response, String tag) {

                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    CoinsManager.getInstance(RandomChatActivity.this).changeCoins(RandomChatActivity.this, price, 2);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // An open filter dialog is closed first; otherwise back asks before stopping.
        if (mFilterDlg != null && mFilterDlg.isShowing()) {
            mFilterDlg.dismiss();
        } else {
            confirmStopMatching();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ChatResources.Id.randomchat_close) {
            confirmStopMatching();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ChatResources.Layout.randomchat_ac_random_chat);

        findViewById(ChatResources.Id.randomchat_close).setOnClickListener(this);

        mDlgLayout = (FrameLayout) findViewById(ChatResources.Id.randomchat_dialog_content);

        searchingView = (SearchingView) findViewById(ChatResources.Id.randomchat_searching_view);
        chattingView = (ChattingView) findViewById(ChatResources.Id.randomchat_camera);

        sldPanelLayout = (SlidingPanelLayout) findViewById(ChatResources.Id.randomchat_drawer_layout);
        mJudgeView = (JudgeView) findViewById(ChatResources.Id.randomchat_judge_view);

        searchingView.setOnMatchActionListener(this);
        chattingView.setChattingViewListener(this);
        // The engine is initialised before this activity is registered as its callback; onAccepted
        // sets the callback again before joining a room.
        RtcManager.getInstance().initEngine();
        RtcManager.getInstance().setCallback(this);
        FaceDetectionManager.getInstance(this).setCallback(this);

        sldPanelLayout.setOnSlidingPanelListener(new SlidingPanelLayout.PanelListener() {
            @Override
            public void onPanelOpened() {

            }

            @Override
            public void onPanelClosed() {
                // A non-empty match url means a robot video was playing, so closing it by hand is
                // recorded as a load status.
                String matchUrl = MatchManager.getInstance().getMatchVideoUrl();
                if (!TextUtils.isEmpty(matchUrl)) {
                    trackVideoLoadStatus("user close");
                }

                endChat(null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FaceDetectionManager.getInstance(this).setCallback(null);
        RtcManager.getInstance().setCallback(null);
        MatchManager.getInstance().setListener(null);
        VideoLoadManager.getInstance().setListener(null);
    }

    @Override
    protected void onPause() {
        RtcManager.getInstance().leaveChannel();
        MatchManager.getInstance().pauseMatch();
        if (!mClosing) {
            RtcManager.getInstance().setPreview(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupSearchingVideo();
        releaseMatchService();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Opens the filter dialog on the UI thread; showing it then pauses matching through
     * onShowStart.
     */
    @Override
    public void onMatching() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFilter();
            }
        });
    }

    @Override
    public void onStillThere() {
        logger.info("onMatchNoResponse");

        if (!isShowingDlg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchingView.stopSearching();
                    showStillThereDialog();
                }
            });
        }
    }

    /**
     * Clearing mChatting here means a later endChat only leaves the channel and stops the frame
     * polling. The error dialog then decides between retrying and closing.
     */
    @Override
    public void onFailed(final int code) {
        logger.info("onConnectError: code=" + code);
        if (!isShowingDlg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mChatting) {
                        mChatting = false;
                        RtcManager.getInstance().leaveChannel();
                        mReported = true;
                        sldPanelLayout.closePanel();
                        chattingView.clear();
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("code", String.valueOf(code));
                    EventTracker.logEventWithParams(RandomChatActivity.this, "match_error_socket", map);
                    searchingView.stopSearching();
                    showErrorDialog();
                }
            });
        }
    }

    /**
     * Hides any pending judge view and arms the auto-skip timeout. It then shows the matched user
     * and counts the match by source.
     */
    @Override
    public void onMatched(final User user, final String matchUrl) {
        logger.info("onMatchedUser" );

        if (!isShowingDlg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideJudgeView();
                    MatchManager.getInstance().scheduleTimeout(GlobalParams.getInstance(RandomChatActivity.this).videoChatTimeoutAutoskip);

                    searchingView.showMatched(user);

                    trackMatchSuccess(user, matchUrl);
                    if (TextUtils.isEmpty(matchUrl)) {
                        totalMatchTimeWithPeople++;
                    } else {
                        totalMatchTimeWithRobot++;
                    }
                }
            });
        }
    }

    /**
     * Called without the dialog check. It drops the channel and starts a new search with a failure
     * tip.
     */
    @Override
    public void onHeartbeat() {
        logger.info("onAgoraIOTimeout" );

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RtcManager.getInstance().leaveChannel();

                setupSearchingVideo();
                searchingView.showTip("Your match failed to join");
                MatchManager.getInstance().startMatch();

                EventTracker.logEvent(RandomChatActivity.this, "match_agora_jump");
            }
        });
    }

    /**
     * roomInfo must not be null, since its channel is read for logging before any check. Nothing
     * happens unless the local user is loaded.
     */
    @Override
    public void onAccepted(final RoomInfo roomInfo) {
        logger.info("onMatchUserAccept, channel=" + roomInfo.channel);
        if (!isShowingDlg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    User user = UserManager.getInstance(RandomChatActivity.this).user;
                    if (user != null) {
                        setupChattingVideo();
                        searchingView.setHint("Connecting...");

                        // no video url means a real person, otherwise a prerecorded video is played
                        if (TextUtils.isEmpty(roomInfo.videoUrl)) {
                            RtcManager.getInstance().setCallback(RandomChatActivity.this);
                            RtcManager.getInstance().joinRoom(roomInfo, user.userId, GlobalParams.getInstance(RandomChatActivity.this).videoChatTimeoutConnect);

                            BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.refresh_match_user"));

                            totalAcceptTimeWithPeople++;
                        } else {
                            SurfaceView surface = chattingView.addStubSurface();
                            VideoLoadManager.getInstance().bindSurface(surface);
                            VideoLoadManager.getInstance().setListener(RandomChatActivity.this);
                            VideoLoadManager.getInstance().load(roomInfo.videoUrl);

                            BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.refresh_match_user"));

                            totalAcceptTimeWithRobot++;
                        }
                        // The accept event uses the user held by the match manager, not the local
                        // user read above.
                        User matchedUser = MatchManager.getInstance().getMatchedUser();
                        trackMatchAccept(matchedUser, roomInfo.videoUrl);
                    }
                }
            });
        }
    }

    /**
     * Network warnings are only logged as events; matching carries on unchanged.
     */
    @Override
    public void onError(final int code) {
        logger.info("onMatchWarning: code=" + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("type", String.valueOf(code));
                EventTracker.logEventWithParams(RandomChatActivity.this, "match_error_network", map);
            }
        });
    }

    /**
     * code is passed to showRemoteVideo as the remote video id. Nothing happens while finishing
     * or when no matched user is known.
     */
    @Override
    public void onRemoteUserJoined(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    User user = MatchManager.getInstance().getMatchedUser();
                    if (user != null) {
                        String matchUrl = MatchManager.getInstance().getMatchVideoUrl();

                        mChatting = true;
                        searchingView.stopSearching();

                        chattingView.showUser(user, true);
                        chattingView.showRemoteVideo(RtcManager.getInstance().getRtcEngine(), code);

                        sldPanelLayout.openPanel();
                        // Charges coins for this connection if a gender filter is set.
                        loadFilterConfig();

                        trackMatchConnected(user, matchUrl);
                        totalPreparedTimeWithPeople++;

                        // Starts the remote frame handling that feeds onFrame. onResult pauses it
                        // once a face is found, and endChat stops it.
                        ChatMatchManager.getInstance(RandomChatActivity.this).resume();
                    }
                }
            }
        });
    }

    /**
     * Marks the start of a new search; the time is used as the start of the wait measured in
     * trackMatchSuccess.
     */
    @Override
    public void onRemoteSkip() {
        logger.info("onMatchStarted");
        if (!isShowingDlg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchingView.showSearchingHint();
                    startMatchTime = System.currentTimeMillis();
                }
            });
        }
    }

    @Override
    public void onShown(OverlayDialog dlg) {
    }

    /**
     * The flag is set before the panel closes, so the endChat that follows skips the pending room
     * and then clears the flag.
     */
    @Override
    public void onReported() {
        logger.info("onChattingReportUser");
        mReported = true;

        sldPanelLayout.closePanel();
    }

    /**
     * The partner left the channel. The chat ends with a tip naming the matched user when one is
     * known.
     */
    @Override
    public void onRetry(int uid) {
        logger.info("onAgoraIOUserOffline");
        User user = MatchManager.getInstance().getMatchedUser();
        if (user != null) {
            endChat(UIUtil.getLeftTip(user));
        } else {
            endChat(null);
        }
    }

    /**
     * Once a face is found, the blur comes off and frame handling is paused. onFrame checks that
     * pause, so no further frames are sent to detection.
     */
    @Override
    public void onResult(boolean detected) {
        if (detected) {
            logger.debug("face detect");
            chattingView.hideBlurCover();
            ChatMatchManager.getInstance(this).pause();
        } else {
            logger.debug("face not detect");
        }
    }

    /**
     * Runs on the calling thread until the post; the logged-in check comes before user is
     * dereferenced. Each frame that passes becomes the report target that startVideoChat later
     * shows in the judge view.
     */
    @Override
    public void onFrame(final FrameBitmap frame) {
        logger.debug("onAgoraIORemoteFrameDecode, width=" + frame.width + ", height=" + frame.height +", rotate=" + frame.rotation);
        if (UserManager.getInstance(this).isLoggedIn() && frame.height != UserManager.getInstance(this).user.userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatMatchManager.getInstance(RandomChatActivity.this).setReportTarget(frame);

                    if (FaceDetectionManager.getInstance(RandomChatActivity.this).isBlurEnabled() && !ChatMatchManager.getInstance(RandomChatActivity.this).isPaused()) {
                        FaceDetectionManager.getInstance(RandomChatActivity.this).detect(frame);
                    }
                }
            });
        }
    }

    /**
     * The joined state is read on the calling thread, before the post, so it reflects the moment
     * of the error. A new match starts only if a channel was joined.
     */
    @Override
    public void onPeerChange(final int errorType, final int errorCode) {
        logger.debug("onAgoraIOTError, errorType=" + errorType + ", errorCode=" + errorCode);
        final boolean joined = RtcManager.getInstance().isJoined();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("type", errorType + "," + errorCode);
                EventTracker.logEventWithParams(RandomChatActivity.this, "match_error_agora", map);

                if (joined) {
                    MatchManager.getInstance().startMatch();
                }
            }
        });
    }

    /**
     * Ignored while the filter dialog is open or when no user is given. The autoskip event is
     * logged only for robot matches.
     */
    @Override
    public void onSkipped(final User user, final boolean isRobot, final String matchUrl) {
        logger.info("onMatchSkip" );
        if (!isShowingDlg) {
            if (user != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchingView.showTip(UIUtil.getSkippedTip(user));
                        if (isRobot) {
                            trackEvent(user, "match_match_autoskip", matchUrl);
                        }
                    }
                });
            }
        }
    }

    /**
     * Forwards the path from the match manager to the chatting view.
     */
    @Override
    public void onRequestUsername(final String path) {
        logger.info("onMatchRequestUsername");
        if (!isShowingDlg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chattingView.notifySnapResponse(path);
                }
            });
        }
    }

    /**
     * Skip and accept come from buttons on the searching view; accept also shows progress until
     * onAccepted or a failure arrives.
     */
    @Override
    public void onSkip() {
        MatchManager.getInstance().retryMatch();
    }

    @Override
    public void onAccept() {
        MatchManager.getInstance().retryAccept();
        searchingView.showProgress();
    }

    /**
     * The dialog's listener is this activity, so showing and dismissing it go through onShowStart,
     * onDismissStart and onDismissed.
     */
    @Override
    public void onFilter() {
        logger.info("onActionFilter");
        if (mFilterDlg == null) {
            mFilterDlg = new RandomChatFilterView(this);
            mFilterDlg.setOnDialogListener(this);
        }
        mFilterDlg.show(mDlgLayout);
    }

    /**
     * Each video loader failure, and also normal completion, goes through restartMatch and is
     * logged with its own status.
     */
    @Override
    public void onLoadTimeout() {
        logger.info("onVideoTimeout");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restartMatch();
                trackVideoLoadStatus("timeout");
            }
        });
    }

    @Override
    public void onError() {
        logger.info("onVideoError");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restartMatch();
                trackVideoLoadStatus("error");
            }
        });
    }

    /**
     * The robot counterpart of onRemoteUserJoined: it opens the chat, starts playback and charges
     * coins, but skips the connected event and frame handling.
     */
    @Override
    public void onPrepared() {
        logger.info("onVideoPrepared");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    User user = MatchManager.getInstance().getMatchedUser();
                    if (user != null) {
                        mChatting = true;
                        searchingView.stopSearching();

                        chattingView.showUser(user, false);
                        VideoLoadManager.getInstance().startPlay();

                        sldPanelLayout.openPanel();
                        loadFilterConfig();

                        totalPreparedTimeWithRobot++;
                    }
                }
            }
        });
    }

    /**
     * A finished prerecorded video counts as a "success" load, yet ends the chat the same way as a
     * failure.
     */
    @Override
    public void onCompletion() {
        logger.info("onVideoCompletion");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restartMatch();
                trackVideoLoadStatus("success");
            }
        });
    }

    @Override
    public void onBuffering() {
        logger.info("onVideoBuffering");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restartMatch();
                trackVideoLoadStatus("buffering");
            }
        });
    }

    /**
     * Only the filter dialog affects matching. Its dismissal clears isShowingDlg and resumes
     * matching, undoing onShowStart.
     */
    @Override
    public void onDismissed(OverlayDialog dlg) {
        if (dlg instanceof RandomChatFilterView) {
            isShowingDlg = false;
            MatchManager.getInstance().resumeMatch();
        }
    }

    @Override
    public void onDismissStart(OverlayDialog dlg) {
        logger.info("willDismiss");
        if (dlg instanceof RandomChatFilterView) {
            searchingView.showSearching();
        }
    }

    /**
     * Showing the filter leaves any channel and pauses matching. isShowingDlg then keeps late
     * match callbacks from changing the UI.
     */
    @Override
    public void onShowStart(OverlayDialog dlg) {
        logger.info("willShow");
        if (dlg instanceof RandomChatFilterView) {
            searchingView.hideFilterAndContent();

            RtcManager.getInstance().leaveChannel();
            MatchManager.getInstance().pauseMatch();
            isShowingDlg = true;
        }
    }
}
