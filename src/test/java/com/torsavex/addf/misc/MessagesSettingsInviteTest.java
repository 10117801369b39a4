/*
 * Robolectric tests of the invite-friends screen, reached from the Mine tab after a login.
 * openInvite() waits for the received-coins text and then for pending replies, so a coin credit
 * later in a test is not undone by the screen's own refresh. The message reward is tied to the
 * stored week number message_add_coin_week: the first test expects it to be written, and the
 * second sets it in advance and expects no credit. install() registers fake launcher apps so the
 * link grid has apps to list. The last test builds the main screen directly and checks the share
 * info stored after a login intent.
 */
package com.torsavex.addf.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.ui.InviteFriendsActivity;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.util.DateUtil;
import com.tool.common.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs: invite friends for coins, share to an app, share info in the background. */
public class MessagesSettingsInviteTest extends MessagesSettingsBase {

    /**
     * Returns the current text of a TextView on the invite screen; the waits poll this value.
     */
    private static String shown(InviteFriendsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** From the Mine tab's free coins row, once the share info and the coin balance have arrived. */
    private ActivityController<InviteFriendsActivity> openInvite() throws Exception {
        loginAs("alice@example.com", "alice123");
        MainTabActivity main = startApp();
        // Tab index 4 is the tab that holds the free coins row.
        openTab(main, 4);
        main.findViewById(R.id.rl_me_free_coins).performClick();
        ActivityController<InviteFriendsActivity> invite = launch(main, InviteFriendsActivity.class);
        until(() -> shown(invite.get(), R.id.tv_total_received).equals("0 Coins"));
        waitForReplies(); // the screen's coin refresh, which would undo a reward credited before it lands
        return invite;
    }

    /**
     * Adds a ResolveInfo that answers the launcher MAIN intent, so the package looks installed to
     * code that queries launcher activities. The activity name is the package name plus .Main.
     */
    private static void install(String pkg) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = pkg;
        app.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
    }

    /** The rows show the remote rewards by their buttons; inviting by message and coming back credits the message reward once this week. */
    @Test
    public void messageInviteCreditsCoinsOncePerWeek() throws Exception {
        ActivityController<InviteFriendsActivity> invite = openInvite();
        // The link row reads as its +20 reward, then its label, then its button text, one per
        // line.
        assertEquals("+20\nCopy your invite link\nCopy\n", screenText(invite.get().findViewById(R.id.invite_item_link)));
        // Reward-flow delays end at once from here on, so coming back credits without real
        // waiting.
        skipDelays();
        invite.get().findViewById(R.id.invite_item_message).performClick();
        // The message invite starts an intent whose sms_body carries the share text and link.
        Intent sms = shadowOf(invite.get()).getNextStartedActivity();
        assertEquals("Find me on AddMe: http://www.socialhub.example/u/1\nhttp://www.socialhub.example/u/1", sms.getStringExtra("sms_body"));
        // The pause and resume stand for leaving to send the message and coming back, and that
        // return is what credits the reward.
        invite.pause().resume();
        until(() -> shown(invite.get(), R.id.tv_today_received).equals("5 Coins"));
        // The balance goes from 100 to 105, so the message reward is 5 coins and not the +20 shown
        // on the link row.
        assertEquals(105, CoinsManager.getInstance(invite.get()).getCoins());
        // The current week number is stored; the next test sets this same value in advance to
        // block a second credit.
        assertEquals(DateUtil.getWeekOfYear(), PreferenceHelper.getInstance(invite.get()).getInt("message_add_coin_week", -1));
    }

    /** A second message invite in the same week earns nothing and asks the server nothing. */
    @Test
    public void secondMessageInviteInAWeekEarnsNothing() throws Exception {
        // Storing this week's number before the screen opens marks the message reward as already
        // earned.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("message_add_coin_week", DateUtil.getWeekOfYear());
        ActivityController<InviteFriendsActivity> invite = openInvite();
        skipDelays();
        invite.get().findViewById(R.id.invite_item_message).performClick();
        invite.pause().resume();
        pass(1500);
        CoinsManager.getInstance(invite.get()).refreshCoins(invite.get());
        // After 1.5 s a fresh refresh still reads 100. Had a credit reached the server, the
        // balance would read 105.
        until(() -> CoinsManager.getInstance(invite.get()).getCoins() == 100);
        assertEquals("0 Coins", shown(invite.get(), R.id.tv_today_received));
    }

    /** The link grid lists installed apps only; WhatsApp gets the image and text, Copy fills the clipboard. */
    @Test
    public void linkGridSharesToInstalledAppsOnly() throws Exception {
        // Both apps are installed before the screen opens. The grid lists them in this order,
        // followed by the fixed Copy and More entries.
        install("com.whatsapp");
        install("kik.android");
        ActivityController<InviteFriendsActivity> invite = openInvite();
        InviteFriendsActivity a = invite.get();
        a.findViewById(R.id.invite_item_link).performClick();
        assertTrue(a.findViewById(R.id.gridview_containner).isShown());
        GridView grid = a.findViewById(R.id.invite_gridview);
        String[] labels = new String[grid.getAdapter().getCount()];
        // Each label comes from a fresh adapter view rather than the grid's children, so the check
        // does not depend on layout having run.
        for (int i = 0; i < labels.length; i++) labels[i] = ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString();
        assertEquals("WhatsApp Kik Copy More", String.join(" ", labels));
        grid.getAdapter().getView(0, null, grid).performClick();
        // The first app's share intent may start only after background work, hence the wait before
        // reading it.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent whatsapp = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Find me on AddMe\nhttp://www.socialhub.example/u/1", whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        // The image is shared through the app's own content provider authority rather than a file
        // path.
        assertEquals("com.torsavex.addf.provider", ((Uri) whatsapp.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent kik = shadowOf(a).getNextStartedActivity();
        // The second app may be reached through a chooser that wraps the send intent in
        // EXTRA_INTENT, so the inner intent is unwrapped when present before its text is checked.
        Intent kikSend = kik.hasExtra(Intent.EXTRA_INTENT) ? (Intent) kik.getParcelableExtra(Intent.EXTRA_INTENT) : kik;
        assertEquals("Find me on AddMe\nhttp://www.socialhub.example/u/1", kikSend.getStringExtra(Intent.EXTRA_TEXT));
        grid.getAdapter().getView(2, null, grid).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the expected two-line text on the clipboard.
        assertEquals("http://www.socialhub.example/u/1\nhttp://www.socialhub.example/u/1", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** After a login the main screen fetches the share info in the background and keeps it. */
    @Test
    public void loginFetchesShareInfoInBackground() throws Exception {
        // The activity is built before the login, and the isLogin extra arrives as a new intent,
        // so the fetch is driven by that intent and not by start-up.
        ActivityController<MainTabActivity> main = org.robolectric.Robolectric.buildActivity(MainTabActivity.class).setup();
        loginAs("alice@example.com", "alice123");
        main.newIntent(new Intent().putExtra("isLogin", true));
        until(() -> PreferenceHelper.getInstance(main.get()).getString("json_share_info", "").contains("share_url"));
        // The stored JSON keeps its slashes escaped, which is why the expected fragment contains
        // backslashes.
        assertTrue(PreferenceHelper.getInstance(main.get()).getString("json_share_info", "").contains("socialhub.example\\/u\\/1"));
    }
}
