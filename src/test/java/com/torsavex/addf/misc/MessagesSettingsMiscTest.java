package com.torsavex.addf.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.torsavex.addf.R;
import com.torsavex.addf.config.DeviceInfo;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BaseApi;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.ServerTimeSync;
import com.torsavex.addf.stubserver.StubServer;
import com.torsavex.addf.ui.CropPhotoActivity;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.WebVActivity;
import com.torsavex.addf.ui.register.LoginActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DateUtil;
import com.tool.common.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Jobs: web viewer, sign-up extras, device and version bookkeeping, time, config, crop, login chooser. */
public class MessagesSettingsMiscTest extends MessagesSettingsBase {

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The logged-out sign-up screen, reached from the Mine tab's store row. */
    private SignUpActivity openSignUp() throws Exception {
        MainTabActivity main = startApp();
        openTab(main, 4);
        main.findViewById(R.id.rl_me_store).performClick();
        return launch(main, SignUpActivity.class).get();
    }

    /** The web viewer shows the page under the given title with the app's user agent; support mail links open mail. */
    @Test
    public void webViewerLoadsPageWithAppAgent() throws Exception {
        MainTabActivity main = startApp();
        WebVActivity.start(main, "Terms of Service", "http://www.socialhub.example/site/terms");
        WebVActivity web = launch(main, WebVActivity.class).get();
        WebView view = web.findViewById(R.id.wv_web);
        assertEquals("http://www.socialhub.example/site/terms", shadowOf(view).getLastLoadedUrl());
        assertTrue(screenText(web.findViewById(R.id.web_title)).contains("Terms of Service"));
        assertTrue(view.getSettings().getUserAgentString(), view.getSettings().getUserAgentString().endsWith("/" + DeviceInfo.getDeviceUuid(web)));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:support@contact.example"));
        assertEquals("mailto:support@feedback.example", shadowOf(web).getNextStartedActivity().getDataString());
    }

    /** Without a URL the viewer closes at once. */
    @Test
    public void webViewerWithoutUrlCloses() throws Exception {
        MainTabActivity main = startApp();
        WebVActivity.start(main, "Empty", "");
        assertTrue(launch(main, WebVActivity.class).get().isFinishing());
    }

    /** A long press on the promise line opens the locale switcher; a choice changes the app's locale. */
    @Test
    public void debugLocaleSwitcherChangesLocale() throws Exception {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.tv_fb_promise).performLongClick();
        assertTrue(text(dialog()), text(dialog()).startsWith("English\n中文"));
        dialog().findViewById(R.id.tv_debug_5).performClick();
        assertEquals(Locale.FRENCH, signUp.getResources().getConfiguration().locale);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please restart app"));
        assertFalse(dialog().isShowing());
    }

    /** The promise dialog's contact link opens the feedback mail. */
    @Test
    public void facebookPromiseContactOpensMail() throws Exception {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.tv_fb_promise).performClick();
        assertTrue(text(dialog()).contains("We never post anything to Facebook"));
        dialog().findViewById(R.id.tv_contact_us).performClick();
        assertEquals("mailto:support@feedback.example", shadowOf(signUp).getNextStartedActivity().getDataString());
        assertFalse(dialog().isShowing());
    }

    /** The start keeps an advertising id and a device id, and the API user agent carries both app and device. */
    @Test
    public void startKeepsAdvertisingAndDeviceIds() throws Exception {
        loginAs("alice@example.com", "alice123");
        MainTabActivity main = startApp();
        until(() -> prefs().getString("advertising_id", null) != null);
        String uuid = DeviceInfo.getDeviceUuid(main);
        String agent = DeviceInfo.getAppUserAgent(main, "base");
        assertTrue(agent, agent.endsWith("/" + main.getString(R.string.app_id) + "/2.5/" + uuid));
    }

    /** An update from an older version is recorded and refreshes the share info. */
    @Test
    public void updateIsRecordedAndRefreshesShareInfo() throws Exception {
        loginAs("alice@example.com", "alice123");
        prefs().putInt("current_app_version_code", 24);
        prefs().putString("current_app_version_name", "2.4");
        startApp();
        assertEquals(25, prefs().getInt("current_app_version_code", 0));
        assertEquals(24, prefs().getInt("last_app_version_code", 0));
        assertEquals("2.4", prefs().getString("last_app_version_name", ""));
        assertEquals("uid:1;version:25", prefs().getString("json_request_server_version_uid", ""));
        until(() -> prefs().getString("json_share_info", "").contains("share_url"));
    }

    /** The main screen asks the server for its time once a day and keeps the offset. */
    @Test
    public void serverTimeIsSyncedOncePerDay() throws Exception {
        int port = Uri.parse(AppApi.TIME_URL).getPort();
        if (!base.endsWith(":" + port)) {
            StubServer.stop();
            BaseApi.BASE_URL = base = StubServer.start(port);
        }
        startApp();
        until(() -> prefs().getInt("time_day", 0) == DateUtil.getDayOfYear());
        assertTrue(Math.abs(prefs().getLong("time_more", 99)) <= 2);
    }

    /** An offset saved today is used without asking again. */
    @Test
    public void offsetSavedTodayIsReused() throws Exception {
        prefs().putInt("time_day", DateUtil.getDayOfYear());
        prefs().putLong("time_more", 30);
        startApp();
        assertEquals(30, ServerTimeSync.timeOffset);
    }

    /** The start refreshes the remote config, which then drives the app's values. */
    @Test
    public void startRefreshesRemoteConfig() throws Exception {
        MainTabActivity main = startApp();
        until(() -> prefs().getString("k_golbal_params_str", "").contains("task_coins_rate"));
        assertEquals(20, GlobalParams.getInstance(main).taskCoinsRate);
        assertEquals("Add me on AddMe!", GlobalParams.getInstance(main).shareMessage);
    }

    /** A crop asked without an output place reports an error. */
    @Test
    public void cropWithoutOutputReportsError() throws Exception {
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), CropPhotoActivity.class).putExtra("com.kevin.crop.InputUri", Uri.parse("file:///nowhere.png"));
        CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, ask).setup().get();
        assertEquals(96, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    /** "use phone or email" offers the login types; email opens the email login. */
    @Test
    public void loginTypeChooserOpensEmailLogin() throws Exception {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.account_phone_or_email).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog().findViewById(R.id.btn_email).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog().isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        signUp.findViewById(R.id.account_phone_or_email).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog().findViewById(R.id.btn_phone).performClick();
        assertEquals(AccountKitActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    /** Cancelling the chooser opens nothing. */
    @Test
    public void loginTypeChooserCancelOpensNothing() throws Exception {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.account_phone_or_email).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog().findViewById(R.id.login_type_cancel).performClick();
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    private static TextView findText(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        assertFalse("no " + text, found.isEmpty());
        return (TextView) found.get(0);
    }
}
