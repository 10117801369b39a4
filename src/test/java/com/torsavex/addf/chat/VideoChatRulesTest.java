package com.torsavex.addf.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.torsavex.addf.R;
import com.torsavex.addf.library.chat.ui.RandomChatActivity;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.ui.MainTabActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The rules the random chat rests on: the filter's price at match time, unanswered matches, an unreachable chat host, permissions refused. */
public class VideoChatRulesTest extends VideoChatBase {

    /** A saved filter the balance no longer covers falls back to everyone and offers the filter again. */
    @Test
    public void filterTooDearAtMatchTime() throws Exception {
        MainTabActivity main = chatTab("dave", AV);
        prefs().putInt("random_chat_filter_gender", 2);
        RandomChatActivity chat = startChat(main);
        await(() -> shown(chat, R.id.randomchat_filter_content));
        assertEquals(0, prefs().getInt("random_chat_filter_gender", -1));
    }

    /** A match nobody answers is skipped when the accept time runs out; the third asks whether the user is still there. */
    @Test
    public void unansweredMatchesAskStillThere() throws Exception {
        RandomChatActivity chat = startChat(chatTab("alice", AV));
        Peer bob = peer("bob");
        for (int i = 0; i < 3; i++) {
            bob.call("/v1/video-chat/match", "gender", "0", "version", "2");
            await(() -> shown(chat, R.id.randomchat_searching_accept));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(GlobalParams.getInstance(app()).videoChatTimeoutAutoskip));
            if (i < 2) bob.next("skip");
        }
        Dialog still = ShadowDialog.getLatestDialog();
        assertTrue(screenText(still.getWindow().getDecorView()).contains("Still there?"));
        still.findViewById(R.id.btn_boost_ok).performClick();
        bob.call("/v1/video-chat/match", "gender", "0", "version", "2");
        await(() -> shown(chat, R.id.randomchat_searching_accept));
    }

    /** When the chat host cannot be reached after three tries the user is told so, and Close leaves the chat. */
    @Test
    public void chatHostUnreachable() throws Exception {
        MainTabActivity main = chatTab("alice", AV);
        GlobalParams.getInstance(app()).videoChatIp = "ws://127.0.0.1:9/";
        RandomChatActivity chat = startChat(main);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(screenText(error.getWindow().getDecorView()).contains("Connection Lost"));
        error.findViewById(R.id.dg_btn_cancel).performClick();
        assertTrue(chat.isFinishing());
    }

    /** A filtered match the server keeps refusing (the coins were spent elsewhere) ends with the error, not an endless search. */
    @Test
    public void filterRefusedByServerShowsError() throws Exception {
        MainTabActivity main = chatTab("dave", AV);
        prefs().putInt("random_chat_filter_gender", 2);
        CoinsManager.getInstance(app()).changeCoins(app(), 100, 3);
        startChat(main);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Connection Lost"));
    }

    /** A camera refused on the first visit and granted with the microphone at Start opens the chat; back from it the tab previews the camera. */
    @Test
    public void cameraRefusedThenGrantedAtStart() throws Exception {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        MainTabActivity main = chatTab("alice");
        answer(main);
        main.findViewById(R.id.randomchat_preview_start).performClick();
        system.callActivityOnPause(main); // the system's permission dialog covers the tab
        answer(main, AV);
        system.callActivityOnResume(main);
        follow(main, RandomChatActivity.class).finish();
        system.callActivityOnPause(main);
        settle(100);
        system.callActivityOnResume(main);
        settle(100);
        assertTrue(((ViewGroup) main.findViewById(R.id.randomchat_tab_local_camera)).getChildAt(0) instanceof SurfaceView);
    }

    /** Permissions refused twice are offered through the app settings; coming back without them says which are missing. */
    @Test
    public void refusedPermissionsGoToSettings() throws Exception {
        MainTabActivity main = chatTab("alice");
        answer(main);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.randomchat_tab_local_camera)).getChildCount());
        main.findViewById(R.id.randomchat_preview_start).performClick();
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        answer(main);
        main.findViewById(R.id.randomchat_preview_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_match_ok).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(app().getString(R.string.randomchat_permission_error_camera_audio), ShadowToast.getTextOfLatestToast());
    }
}
