/*
 * Robolectric tests that drive the random video chat through its screens, from the chat tab's
 * permission requests and camera preview to matching, skipping, rating, reporting and the matches
 * list. Each test opens the chat tab as a named user, starts the chat screen, and plays the other
 * side with Peer objects. A Peer calls the server's /v1/video-chat endpoints and reads the
 * messages sent to it with next. The tests then wait for the screen, stored preferences, logged
 * events, coin balance or server records to reflect each step.
 */
package com.torsavex.addf.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.torsavex.addf.R;
import com.torsavex.addf.library.chat.match.VideoLoadManager;
import com.torsavex.addf.library.chat.ui.RandomChatActivity;
import com.torsavex.addf.library.chat.ui.UserMatchActivity;
import com.torsavex.addf.library.chat.view.SlidingPanelLayout;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.ui.iap.AddCoinsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Jobs of the random video chat, each driven from its screen. */
public class VideoChatJobsTest extends VideoChatBase {

    /** The first visit asks for the camera; once granted the tab shows the camera preview, and Start asks for the microphone, then opens the chat. */
    @Test
    public void tabAsksPermissionsShowsPreviewAndStartsChat() throws Exception {
        // Opening the tab for the first time must ask for the camera alone and must store the
        // first-start marker before anything is granted.
        MainTabActivity main = chatTab("alice");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals("no_first", prefs().getString("is_first_start_match", ""));
        // Only once the camera is granted does the preview container get a SurfaceView as its
        // first child.
        answer(main, Manifest.permission.CAMERA);
        ViewGroup preview = main.findViewById(R.id.randomchat_tab_local_camera);
        assertTrue(preview.getChildAt(0) instanceof SurfaceView);

        main.findViewById(R.id.randomchat_preview_start).performClick();
        // Start asks for the microphone as a separate request, because the camera was already
        // granted on the tab.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        answer(main, Manifest.permission.RECORD_AUDIO);
        follow(main, RandomChatActivity.class);
    }

    /** Matched with a second user, both accept and the chat shows the partner. */
    @Test
    public void matchAcceptAndChat() throws Exception {
        RandomChatActivity chat = startChat(chatTab("alice", AV));
        Peer bob = peer("bob");
        // Bob asks the server for a match with gender 0 and version 2, and alice is the only user
        // waiting, so the two are paired.
        bob.call("/v1/video-chat/match", "gender", "0", "version", "2");
        await(() -> shown(chat, R.id.randomchat_searching_accept));
        // The match card describes bob by age, a fixed phrase and city before either side accepts.
        assertTrue(text(chat).contains("25 years old cool person from Los Angeles matching with you"));
        // Bob's matched message names alice, whose user id is 1.
        assertEquals(1, bob.next("matched").getJSONObject("user").getInt("id"));

        chat.findViewById(R.id.randomchat_searching_accept).performClick();
        // Bob accepts alice by her uid 1, and the server answers with a room whose from_uid is
        // alice, which bob then joins.
        bob.call("/v1/video-chat/accept", "uid", "1");
        JSONObject room = bob.next("accept");
        assertEquals(1, room.getInt("from_uid"));
        bob.join(room);
        // The partner panel shows name, age and city on separate lines once both sides are in the
        // room.
        await(() -> text(chat).contains("Bob\n25\nLos Angeles"));
    }

    /** Two girls matched are counted as a girl-girl match. */
    @Test
    public void girlsMatchedCountAsGirlGirl() throws Exception {
        RandomChatActivity chat = startChat(chatTab("alice", AV));
        peer("carol").call("/v1/video-chat/match", "gender", "0", "version", "2");
        await(() -> shown(chat, R.id.randomchat_searching_accept));
        // The match must be logged under the AppEventsLogger tag as an event whose message starts
        // with match_girl_girl followed by a space.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.startsWith("match_girl_girl ")));
    }

    /** Skipping sends the partner away and searches again; a partner's skip shows a tip. */
    @Test
    public void skipBothWays() throws Exception {
        RandomChatActivity chat = startChat(chatTab("alice", AV));
        Peer bob = peer("bob");
        bob.call("/v1/video-chat/match", "gender", "0", "version", "2");
        await(() -> shown(chat, R.id.randomchat_searching_accept));
        chat.findViewById(R.id.randomchat_searching_skip).performClick();
        // Bob must receive a skip message; next would not return otherwise.
        bob.next("skip");
        // After the skip the accept button is hidden again while the search restarts.
        assertFalse(shown(chat, R.id.randomchat_searching_accept));

        bob.call("/v1/video-chat/match", "gender", "0", "version", "2");
        await(() -> shown(chat, R.id.randomchat_searching_accept));
        // The hint list is taken before bob skips and is checked later inside await, so the tip
        // must be added to it after the skip call.
        List<String> tips = seen(chat, R.id.randomchat_text_hint);
        bob.call("/v1/video-chat/skip", "uid", "1");
        await(() -> tips.contains("Bob skipped the chat"));
    }

    /** Alone, the user meets a prerecorded partner whose video plays; skip and rating work, and the next live user is matched with them. */
    @Test
    public void loneUserMeetsPrerecordedPartner() throws Exception {
        RandomChatActivity chat = startChat(chatTab("alice", AV));
        // No live peer exists here, so the match that appears comes from the prerecorded partner.
        await(() -> shown(chat, R.id.randomchat_searching_accept));
        chat.findViewById(R.id.randomchat_searching_accept).performClick();
        await(() -> text(chat).contains("Mia\n23\nLos Angeles"));
        // The player is read through reflection from the VideoLoadManager singleton, and its
        // private state field must equal 3 once the partner is shown.
        Object player = ReflectionHelpers.getField(VideoLoadManager.getInstance(), "player");
        assertEquals(3, (int) ReflectionHelpers.getField(player, "state"));

        // Closing the sliding panel ends the prerecorded chat and brings up the rating view.
        find(screen, SlidingPanelLayout.class).closePanel();
        await(() -> shown(chat, R.id.randomchat_judge_view));
        chat.findViewById(R.id.randomchat_judge_layout_laugh).performClick();
        await(() -> records("evaluation").size() == 1);
        // The single evaluation record must name the prerecorded partner's uid, 901.
        assertEquals(901, records("evaluation").get(0).getInt("uid"));
        Peer bob = peer("bob");
        bob.call("/v1/video-chat/match", "gender", "0", "version", "2");
        // After the prerecorded session, a live user who asks for a match is paired with alice, id
        // 1.
        assertEquals(1, bob.next("matched").getJSONObject("user").getInt("id"));
    }

    /** Without a Snapchat name the start button asks for one first; an empty name sends nothing. */
    @Test
    public void startAsksForSnapchatNameFirst() throws Exception {
        MainTabActivity main = chatTab("carol", AV);
        main.findViewById(R.id.randomchat_preview_start).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // With the field still empty, the button sends nothing and the dialog stays open.
        ask.findViewById(R.id.randomchat_snapchat_btn).performClick();
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.randomchat_snapchat_edittext)).setText(" carol_snap ");
        ask.findViewById(R.id.randomchat_snapchat_btn).performClick();
        await(() -> !ask.isShowing());
        follow(main, RandomChatActivity.class);
        // The name typed with spaces around it is stored trimmed on the user, as carol_snap.
        await(() -> "carol_snap".equals(UserManager.getInstance(app()).user.snapchatUsername));
    }

    /** The filter overlay picks girls (charged per connected chat) and turns blur off; only a girl is matched. */
    @Test
    public void girlsFilterWithoutBlur() throws Exception {
        RandomChatActivity chat = startChat(chatTab("alice", AV));
        chat.findViewById(R.id.randomchat_searching_filter).performClick();
        settle(500);
        // The filter overlay must show the price 100 somewhere on screen before any choice is
        // made.
        assertTrue(text(chat).contains("100"));
        // The switch turns the blur off, which is why the blur preference reads false and no
        // black-mask text appears later.
        chat.findViewById(R.id.randomchat_filter_layout_switch).performClick();
        chat.findViewById(R.id.randomchat_filter_layout_girls).performClick();
        settle(1500);
        // Tapping Girls stores 2 as the saved gender filter.
        assertEquals(2, prefs().getInt("random_chat_filter_gender", 0));
        assertFalse(prefs().getBoolean("randomchat_blur", true));
        assertTrue(text(chat).contains("Girls"));

        Peer bob = peer("bob");
        bob.call("/v1/video-chat/match", "gender", "0", "version", "2");
        chatWith(chat, peer("carol"));
        // Bob asked for a match first, yet his inbox stays empty: under the girls filter only
        // carol is paired.
        assertTrue(bob.inbox.isEmpty());
        assertFalse(text(chat).contains("Black mask"));
        // The connected chat with carol charges the filter, so the balance must reach 95.
        await(() -> CoinsManager.getInstance(app()).getCoins() == 95);
        // The balance must come back to 95 after a local changeCoins call and a refresh, so the
        // charge for the connected chat holds after both calls.
        CoinsManager.getInstance(app()).changeCoins(app(), 0, 3);
        CoinsManager.getInstance(app()).refreshCoins(app());
        await(() -> CoinsManager.getInstance(app()).getCoins() == 95);
    }

    /** A filter the user cannot pay for opens the coin shop and is not chosen. */
    @Test
    public void filterWithoutCoinsOpensShop() throws Exception {
        RandomChatActivity chat = startChat(chatTab("dave", AV));
        chat.findViewById(R.id.randomchat_searching_filter).performClick();
        settle(500);
        chat.findViewById(R.id.randomchat_filter_layout_girls).performClick();
        follow(chat, AddCoinsActivity.class);
        // The unpaid choice leaves the gender filter at 0.
        assertEquals(0, prefs().getInt("random_chat_filter_gender", 0));
    }

    /** The partner's frames reach face detection; with no face found the cover stays until Reveal. */
    @Test
    public void blurCoverUntilRevealed() throws Exception {
        RandomChatActivity chat = startChat(chatTab("alice", AV));
        chatWith(chat, peer("bob"));
        // Three seconds let the partner's frames reach face detection; no face is found, so the
        // cover and its message stay.
        settle(3000);
        assertTrue(text(chat).contains("Black mask will disappear when\n Bob faces the camera"));
        chat.findViewById(R.id.randomchat_camera_remote_blur_btn).performClick();
        // The Reveal button hides the blur view at once, without waiting for a face.
        assertFalse(shown(chat, R.id.randomchat_camera_remote_blur_view));
    }

    /** Asking the partner for their Snapchat, then the partner asking back, saves it. */
    @Test
    public void askForSnapchat() throws Exception {
        RandomChatActivity chat = startChat(chatTab("alice", AV));
        Peer bob = peer("bob");
        chatWith(chat, bob);
        chat.findViewById(R.id.randomchat_camera_snap_add).performClick();
        // The request reaches bob with alice's uid as the string "1".
        assertEquals("1", bob.next("request_username").getString("from_uid"));
        await(() -> text(chat).contains("Ask for his Snapchat"));
        bob.call("/v1/video-chat/request-username", "uid", "1");
        // Once bob asks back by alice's uid, both requests are made and the screen reports the
        // name as saved.
        await(() -> text(chat).contains("His Snapchat saved"));
    }

    /** Reporting the partner sends the report and the current frame, ends the chat and searches again. */
    @Test
    public void reportPartner() throws Exception {
        RandomChatActivity chat = startChat(chatTab("alice", AV));
        Peer bob = peer("bob");
        chatWith(chat, bob);
        // The pause gives the chat time to have a frame to send with the report.
        settle(1500);
        chat.findViewById(R.id.randomchat_camera_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(screenText(report.getWindow().getDecorView()).contains("Report Bob?"));
        report.findViewById(R.id.dialog_item_report_behavior).performClick();
        await(() -> "Thanks for your report!".equals(ShadowToast.getTextOfLatestToast()));
        // Reporting ends the chat, so bob receives a skip message.
        bob.next("skip");
        await(() -> records("chat_photo").size() == 1);
        JSONObject r = records("report").get(0), photo = records("chat_photo").get(0);
        // The report names bob's uid 2, with type 2 and reason 2, joined into one string so one
        // assertion checks all three.
        assertEquals("2 2 2", r.getInt("uid") + " " + r.getInt("type") + " " + r.getInt("reason"));
        assertEquals("2 2", photo.getInt("uid") + " " + photo.getInt("type"));
        // The frame is uploaded first, and the record holds its URL under the test server's
        // report_photo path.
        assertTrue(photo.getString("photo").startsWith(base + "/v1/images/report_photo/"));
        // After a report no rating view appears, because the screen goes straight back to
        // searching.
        assertFalse(shown(chat, R.id.randomchat_judge_view));
    }

    /** When the partner leaves, the chat is rated; a sad rating also reports the last frame. */
    @Test
    public void rateChatAfterPartnerLeft() throws Exception {
        RandomChatActivity chat = startChat(chatTab("alice", AV));
        Peer bob = peer("bob");
        chatWith(chat, bob);
        settle(1500);
        List<String> tips = seen(chat, R.id.randomchat_text_hint);
        // Bob leaving the channel from his engine side is what the chat screen sees as the partner
        // leaving.
        bob.engine.leaveChannel();
        await(() -> tips.contains("Bob left the chat"));
        await(() -> shown(chat, R.id.randomchat_judge_view));
        chat.findViewById(R.id.randomchat_judge_layout_sad).performClick();
        await(() -> records("evaluation").size() == 1 && records("chat_photo").size() == 1);
        JSONObject rating = records("evaluation").get(0);
        // The sad rating is stored for bob's uid 2 with type 3, and the frame sent with it carries
        // the same type 3.
        assertEquals("2 3", rating.getInt("uid") + " " + rating.getInt("type"));
        assertEquals(3, records("chat_photo").get(0).getInt("type"));
    }

    /** Matches on the chat tab lists the people met; one who asked for your Snapchat opens without unlocking. */
    @Test
    public void matchesList() throws Exception {
        MainTabActivity main = chatTab("alice", AV);
        RandomChatActivity chat = startChat(main);
        Peer bob = peer("bob");
        chatWith(chat, bob);
        // Bob asking for alice's Snapchat is what lets his entry open without unlocking.
        bob.call("/v1/video-chat/request-username", "uid", "1");

        withText(main.getWindow().getDecorView(), "Matches").performClick();
        UserMatchActivity matches = follow(main, UserMatchActivity.class);
        // The shared screen field is pointed at the matches window so find searches there and not
        // the tab.
        screen = matches.getWindow().getDecorView();
        AdapterView<?> grid = find(screen, AdapterView.class);
        // The grid fills after loading, and bob is the only person met, so it must hold exactly
        // one child.
        await(() -> grid.getChildCount() == 1);
        assertTrue(text(matches).contains("Matches\n25"));
        // Clicking the first entry must open the profile directly, with no unlock step in between.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        follow(matches, UserProfileActivity.class);
    }
}
