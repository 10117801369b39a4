package com.torsavex.addf.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SetUActivity;
import com.torsavex.addf.ui.WebVActivity;
import com.torsavex.addf.ui.iap.BuyVipNewActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DateUtil;
import com.tool.common.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs: settings, connecting accounts, feedback, rating, daily check-in and the Mine tab. */
public class MessagesSettingsSettingsTest extends MessagesSettingsBase {
    private static final long DAY = 24 * 3600 * 1000L;

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private SetUActivity openSettings() throws Exception {
        MainTabActivity main = startApp();
        openTab(main, 4);
        main.findViewById(R.id.rl_me_setting).performClick();
        return launch(main, SetUActivity.class).get();
    }

    /** Today's event popup was already seen, so it does not queue before the dialog under test. */
    private static void eventSeenToday() {
        prefs().putString("day_activity_dialog_pop", DateUtil.getDate());
    }

    /** A user who has used the app some times over some days; the check-in question and event popup were already seen today. */
    private static void usedForDays(int days) {
        eventSeenToday();
        prefs().putInt("k_use_count", 10);
        prefs().putLong("first_day", System.currentTimeMillis() - days * DAY - 3600000);
        prefs().putString("daily_request_date", DateUtil.getDate());
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Settings open logged out, without account items; help center opens in the web viewer. */
    @Test
    public void settingsLoggedOutOpenHelpCenter() throws Exception {
        SetUActivity set = openSettings();
        assertFalse(set.findViewById(R.id.more_connect).isShown());
        assertFalse(set.findViewById(R.id.tv_setting_logout).isShown());
        set.findViewById(R.id.setting_help_center).performClick();
        Intent web = shadowOf(set).getNextStartedActivity();
        assertEquals(WebVActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Help Center", web.getStringExtra("title"));
        assertEquals("http://www.socialhub.example/site/faq?app_id=" + set.getString(R.string.app_id), web.getStringExtra("url"));
    }

    /** Facebook and then a phone are connected; the items grey out and the refreshed user carries both. */
    @Test
    public void connectFacebookAndPhone() throws Exception {
        loginAs("bob@example.com", "bob123");
        SetUActivity set = openSettings();
        set.findViewById(R.id.more_facebook).performClick();
        until(() -> !set.findViewById(R.id.more_facebook).isEnabled());
        assertEquals("Connect Succeed", ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.more_phone).performClick();
        Intent ask = shadowOf(set).getNextStartedActivity();
        AccountKitActivity kit = org.robolectric.Robolectric.buildActivity(AccountKitActivity.class, ask).setup().get();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) kit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("+1 555 0100");
        root.getChildAt(1).performClick();
        shadowOf(set).receiveResult(ask, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        until(() -> !set.findViewById(R.id.more_phone).isEnabled());
        until(() -> UserManager.getInstance(set).user.isConnectPhone && UserManager.getInstance(set).user.isConnectFacebook);
    }

    /** Leaving the phone sign-in without a number connects nothing. */
    @Test
    public void cancelledPhoneSignInConnectsNothing() throws Exception {
        loginAs("bob@example.com", "bob123");
        SetUActivity set = openSettings();
        set.findViewById(R.id.more_phone).performClick();
        Intent ask = shadowOf(set).getNextStartedActivity();
        ActivityController<AccountKitActivity> kit = org.robolectric.Robolectric.buildActivity(AccountKitActivity.class, ask).setup();
        kit.get().onBackPressed();
        shadowOf(set).receiveResult(ask, shadowOf(kit.get()).getResultCode(), shadowOf(kit.get()).getResultIntent());
        pass(1000);
        assertTrue(set.findViewById(R.id.more_phone).isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Feedback opens a mail to support with the app and user details. */
    @Test
    public void feedbackMailCarriesAppAndUser() throws Exception {
        loginAs("alice@example.com", "alice123");
        SetUActivity set = openSettings();
        set.findViewById(R.id.setting_feed).performClick();
        Intent mail = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@feedback.example", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("package:com.torsavex.addf\n") && body.contains("\nuid:1\n"));
        assertTrue(body, body.contains("uuid:" + com.torsavex.addf.config.DeviceInfo.getDeviceUuid(set) + "\n"));
    }

    /** Without any mail app the user is told so. */
    @Test
    public void feedbackWithoutMailAppSaysSo() throws Exception {
        SetUActivity set = openSettings();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        set.findViewById(R.id.setting_feed).performClick();
        assertEquals("Mail client doesn't install", ShadowToast.getTextOfLatestToast());
    }

    /** Rating from settings opens the store page and the app stops asking for a rating. */
    @Test
    public void rateFromSettingsOpensStoreAndMarksRated() throws Exception {
        loginAs("alice@example.com", "alice123");
        SetUActivity set = openSettings();
        set.findViewById(R.id.setting_rate).performClick();
        assertEquals("market://details?id=com.torsavex.addf", shadowOf(set).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("rate_completedk_", false));
    }

    /** A long-time user is asked to rate for coins; rating opens the store and the server pays the reward. */
    @Test
    public void ratePromptRewardsCoins() throws Exception {
        loginAs("alice@example.com", "alice123");
        usedForDays(21);
        MainTabActivity main = startApp();
        until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.ll_rate) != null);
        assertEquals("+20", ((TextView) dialog().findViewById(R.id.tv_rate_add_coins)).getText().toString());
        skipDelays();
        click(dialog(), R.id.ll_rate);
        assertEquals("market://details?id=com.torsavex.addf", nextStarted().getDataString());
        assertTrue(prefs().getBoolean("rate_completedk_", false));
        until(() -> CoinsManager.getInstance(main).getCoins() == 120);
    }

    /** "next" on the rate prompt records nothing and pays nothing. */
    @Test
    public void ratePromptNextRecordsNothing() throws Exception {
        loginAs("alice@example.com", "alice123");
        usedForDays(21);
        MainTabActivity main = startApp();
        until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.ll_rate) != null);
        click(dialog(), R.id.btn_next_rate);
        assertNull(nextStarted());
        assertFalse(prefs().getBoolean("rate_completedk_", false));
    }

    /** A newer user is asked once whether they enjoy the app; yes leads to the store. */
    @Test
    public void enjoyPromptYesLeadsToRating() throws Exception {
        loginAs("alice@example.com", "alice123");
        usedForDays(2);
        MainTabActivity main = startApp();
        until(() -> dialog() != null && dialog().isShowing() && text(dialog()).startsWith("Enjoying"));
        assertTrue(prefs().getBoolean("had_prompt_enjoying_app", false));
        click(dialog(), R.id.btn_yes);
        assertTrue(text(dialog()), text(dialog()).startsWith("Rate "));
        click(dialog(), R.id.btn_yes);
        assertEquals("market://details?id=com.torsavex.addf", nextStarted().getDataString());
    }

    /** "not really" offers feedback by mail instead. */
    @Test
    public void enjoyPromptNoOffersFeedback() throws Exception {
        loginAs("alice@example.com", "alice123");
        usedForDays(2);
        MainTabActivity main = startApp();
        until(() -> dialog() != null && dialog().isShowing() && text(dialog()).startsWith("Enjoying"));
        click(dialog(), R.id.btn_no);
        assertTrue(text(dialog()), text(dialog()).startsWith("Feedback"));
        click(dialog(), R.id.btn_yes);
        assertEquals("mailto:support@feedback.example", nextStarted().getDataString());
    }

    /** The start-up check-in pays the server's coins; checking in again from Mine only says tomorrow. */
    @Test
    public void dailyCheckInPaysOncePerDay() throws Exception {
        loginAs("alice@example.com", "alice123");
        eventSeenToday();
        MainTabActivity main = startApp();
        until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btn_reward_get) != null);
        Dialog reward = dialog();
        skipDelays();
        reward.findViewById(R.id.btn_reward_get).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        until(() -> !reward.isShowing());
        assertEquals(105, CoinsManager.getInstance(main).getCoins());
        assertEquals(DateUtil.getDate(), prefs().getString("daily_click_checkin_date", ""));
        openTab(main, 4);
        main.findViewById(R.id.me_checkin_view).performClick();
        assertEquals("Check In Tomorrow", ((TextView) dialog().findViewById(R.id.btn_reward_get)).getText().toString());
        CoinsManager.getInstance(main).refreshCoins(main);
        until(() -> CoinsManager.getInstance(main).getCoins() == 105);
    }

    /** The Mine tab shows the user's name and counts; its VIP row opens the paywall. */
    @Test
    public void mineTabShowsUserAndOpensPaywall() throws Exception {
        loginAs("alice@example.com", "alice123");
        MainTabActivity main = startApp();
        openTab(main, 4);
        assertEquals("Alice", ((TextView) main.findViewById(R.id.tv_me_title)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_me_visitors)).getText().toString());
        assertEquals("4", ((TextView) main.findViewById(R.id.tv_me_likes)).getText().toString());
        main.findViewById(R.id.rl_me_buyvip).performClick();
        assertEquals(BuyVipNewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Logged out: dashes instead of counts, and any action but settings asks to sign up. */
    @Test
    public void mineTabLoggedOutAsksToSignUp() throws Exception {
        MainTabActivity main = startApp();
        openTab(main, 4);
        assertEquals("--", ((TextView) main.findViewById(R.id.tv_me_likes)).getText().toString());
        assertEquals("Log In", ((TextView) main.findViewById(R.id.tv_boostme_text)).getText().toString());
        main.findViewById(R.id.rl_me_store).performClick();
        assertEquals(SignUpActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
