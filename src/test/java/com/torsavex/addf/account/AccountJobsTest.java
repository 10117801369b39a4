/*
 * Account tests drive sign-up, login, registration, password reset, Facebook linking and session
 * endings through the real screens, against the StubServer. Each test walks a chain of helpers:
 * mainTabs runs the splash screen, signUpHub taps a tab on the main screen, and started picks the
 * requested activity's intent out of Robolectric's queue of started activities. open then builds
 * the matching activity, and the test taps its views. Results are checked on the UserManager
 * instance, the latest toast, stored preferences and the extras of the next started intent. The
 * queue is shared, so started consumes whatever it passes over.
 */
package com.torsavex.addf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.tool.common.utils.PreferenceHelper;
import com.torsavex.addf.AppTestBase;
import com.torsavex.addf.R;
import com.torsavex.addf.http.BaseApi;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.model.User;
import com.torsavex.addf.stubserver.StubServer;
import com.torsavex.addf.ui.CropPhotoActivity;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SetUActivity;
import com.torsavex.addf.ui.SplashActivity;
import com.torsavex.addf.ui.iap.BuyVipRegisterActivity;
import com.torsavex.addf.ui.register.ConnectFacebookActivity;
import com.torsavex.addf.ui.register.FbAlbumPickerActivity;
import com.torsavex.addf.ui.register.LoginActivity;
import com.torsavex.addf.ui.register.RegisterProfileSetupV24Activity;
import com.torsavex.addf.ui.register.RegisterSocialAccountV24Activity;
import com.torsavex.addf.ui.register.RegisterUploadPhotosActivity;
import com.torsavex.addf.ui.register.ResetPasswordActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.ui.register.SuccessSendPasswordActivity;
import com.torsavex.addf.view.tab.TabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, login, registration and session jobs, driven from their screens against the replacement server. */
public class AccountJobsTest extends AppTestBase {

    // ---- helpers shared by the account tests

    static UserManager users() {
        // Fetched on every call rather than kept in a field, so assertions read the manager as
        // getInstance returns it after the app has acted.
        return UserManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The Facebook stand-in signs in this identity (as if the person used this Facebook account). */
    static void facebookIdentity(String id) {
        // The write uses commit(), which writes synchronously rather than in the background like
        // apply(), so the identity is stored before the caller's next click.
        RuntimeEnvironment.getApplication().getSharedPreferences("facebook_local_identity", Context.MODE_PRIVATE)
                .edit().putString("user_id", id).commit();
    }

    /** Waits until the app asks for an activity of this class (others asked for meanwhile are passed over). */
    static Intent started(Class<?> cls) throws Exception {
        // This is a one-element array so the lambda, which can only capture effectively final
        // locals, can hand the intent back.
        final Intent[] found = new Intent[1];
        // The lambda is re-run by waitFor until it returns true, so an intent started later by
        // asynchronous work is still caught.
        waitFor(() -> {
            // Each pass drains the queue, because getNextStartedActivity removes one intent per
            // call and returns null once the queue is empty. Non-matching intents are consumed
            // here and cannot be found by a later call. If several intents match, the last one
            // wins.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            // found[0] keeps its value across passes, so a match from an earlier pass ends the
            // wait even if this pass saw nothing.
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Activity> T open(Class<T> cls) throws Exception {
        // The activity is built from the intent the app actually asked for, so the screen receives
        // the app's own extras. setup() takes it through create, start and resume before it is
        // returned.
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /**
     * The first child of the title bar's right-hand container is the submit control on these
     * screens.
     */
    static void rightButton(Activity a) {
        ((ViewGroup) a.findViewById(R.id.title_rightview)).getChildAt(0).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the equals checks inside
        // waitFor lambdas do not throw before any toast has appeared.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static MainTabActivity mainTabs() throws Exception {
        // The splash screen must run first: its request for MainTabActivity is what open picks up
        // from the queue.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return open(MainTabActivity.class);
    }

    /** From the start, logged out: the Search tab asks for an account and opens the sign-up hub. */
    static SignUpActivity signUpHub() throws Exception {
        // The tab is chosen by its child position in the TabView, so reordering the tabs changes
        // which screen this reaches.
        MainTabActivity main = mainTabs();
        ((TabView) main.findViewById(R.id.tab_view)).getChildAt(2).performClick();
        return open(SignUpActivity.class);
    }

    static LoginActivity emailLogin(SignUpActivity hub) throws Exception {
        hub.findViewById(R.id.login_email).performClick();
        return open(LoginActivity.class);
    }

    /** Continue with Facebook as a person with no account here: registration step 1 opens. */
    static Intent facebookRegistration(SignUpActivity hub, String identity) throws Exception {
        // The identity must be stored before the click, since the Facebook flow starts on that
        // click.
        facebookIdentity(identity);
        hub.findViewById(R.id.btn_login_facebook).performClick();
        // Only the intent is returned. Callers decide whether to build the registration screen
        // from it or just inspect its extras.
        return started(RegisterSocialAccountV24Activity.class);
    }

    // ---- sign-up hub

    @Test
    public void signUpHubShowsTheCarouselAndCloses() throws Exception {
        SignUpActivity hub = signUpHub();
        String screen = screenText(hub.getWindow().getDecorView());
        // The whole screen text is passed as the failure message, so a miss shows what was
        // actually displayed.
        assertTrue(screen, screen.contains("Find New Friends") && screen.contains("Continue with Facebook"));
        hub.findViewById(R.id.btn_signup_close).performClick();
        assertTrue(hub.isFinishing());
        assertFalse(users().isLoggedIn());
    }

    // ---- continue with Facebook

    @Test
    public void facebookOfAKnownAccountLogsIn() throws Exception {
        SignUpActivity hub = signUpHub();
        facebookIdentity("fb-erin");
        hub.findViewById(R.id.btn_login_facebook).performClick();
        Intent main = started(MainTabActivity.class);
        // The login path marks MainTabActivity's intent with the isLogin extra. It defaults to
        // false here, so a missing extra fails the test.
        assertTrue(main.getBooleanExtra("isLogin", false));
        assertEquals("Erin", users().user.name);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void facebookOfANewPersonOpensRegistrationWithTheFacebookProfile() throws Exception {
        // The registration form travels as the Parcelable extra userform. The test expects
        // signUpMode 2 for Facebook, the identity in lastName and the profile name in country.
        ThirdPartySignUpForm form = facebookRegistration(signUpHub(), "fb-nina").getParcelableExtra("userform");
        assertEquals(2, form.signUpMode);
        assertEquals("fb-nina", form.lastName);
        assertEquals("Nina", form.country);
        assertEquals(2, form.loginType);
        // The age itself is the failure message, so a wrong value is printed.
        assertTrue(String.valueOf(form.age), form.age >= 20);
        assertFalse(users().isLoggedIn());
    }

    // ---- continue with phone

    /** Continue with phone, a number with no account here: registration step 1 opens. */
    static Intent phoneRegistration(SignUpActivity hub) throws Exception {
        hub.findViewById(R.id.login_phone).performClick();
        Intent request = started(AccountKitActivity.class);
        // AccountKitActivity is built by hand from the hub's request, so its result can be read
        // from the shadow afterwards.
        AccountKitActivity kit = Robolectric.buildActivity(AccountKitActivity.class, request).setup().get();
        // The first child of the content root is expected to be a LinearLayout holding the number
        // field at index 0 and the submit control at index 1.
        LinearLayout root = (LinearLayout) ((ViewGroup) kit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("+1 555 0100");
        root.getChildAt(1).performClick();
        // The kit's result is fed back under the original request intent, so the hub's result
        // handler matches it to the phone request.
        shadowOf(hub).receiveResult(request, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        return started(RegisterSocialAccountV24Activity.class);
    }

    @Test
    public void phoneOfANewNumberOpensRegistration() throws Exception {
        ThirdPartySignUpForm form = phoneRegistration(signUpHub()).getParcelableExtra("userform");
        // Phone registration is expected to use signUpMode 3, against 2 for Facebook.
        assertEquals(3, form.signUpMode);
        assertNotNull(form.lastName);
    }

    // ---- email login

    @Test
    public void emailLoginOpensTheMainTabs() throws Exception {
        LoginActivity login = emailLogin(signUpHub());
        type(login, R.id.tv_login_username, "alice@example.com");
        type(login, R.id.tv_login_password, "alice123");
        rightButton(login);
        assertTrue(started(MainTabActivity.class).getBooleanExtra("isLogin", false));
        assertEquals("Alice", users().user.name);
        assertTrue(login.isFinishing());
    }

    @Test
    public void emailLoginMistakesShowWhatIsWrong() throws Exception {
        LoginActivity login = emailLogin(signUpHub());
        type(login, R.id.tv_login_username, "alice@example.com");
        rightButton(login);
        // This is checked right after the click, without waiting: a missing password must be
        // reported before any request is made.
        assertEquals("Please enter your password", toast());
        type(login, R.id.tv_login_password, "wrong");
        rightButton(login);
        // A wrong password needs the server's answer, so the toast is awaited instead.
        waitFor(() -> toast().equals("Wrong password"));
        assertFalse(users().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emailLoginAfterAnUnknownFacebookLinksIt() throws Exception {
        SignUpActivity hub = signUpHub();
        // The Facebook registration is started but never completed. Logging in by email afterwards
        // is expected to link that Facebook identity to Bob.
        facebookRegistration(hub, "fb-sam");
        LoginActivity login = emailLogin(hub);
        type(login, R.id.tv_login_username, "bob@example.com");
        type(login, R.id.tv_login_password, "bob123");
        rightButton(login);
        waitFor(() -> users().isLoggedIn() && users().user.isConnectFacebook);
        assertEquals("Bob", users().user.name);
    }

    // ---- reset password

    @Test
    public void resetPasswordShowsCheckYourEmail() throws Exception {
        LoginActivity login = emailLogin(signUpHub());
        login.findViewById(R.id.tv_forget_passswork).performClick();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        type(reset, R.id.et_email_receive, "nobody@example.com");
        rightButton(reset);
        waitFor(() -> toast().equals("No account with this email"));
        // The address is padded with spaces, and the reset must still reach the success screen.
        type(reset, R.id.et_email_receive, " alice@example.com ");
        rightButton(reset);
        SuccessSendPasswordActivity sent = open(SuccessSendPasswordActivity.class);
        assertTrue(screenText(sent.getWindow().getDecorView()).contains("Check Your Email"));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void resetPasswordSendsOnEnter() throws Exception {
        LoginActivity login = emailLogin(signUpHub());
        login.findViewById(R.id.tv_forget_passswork).performClick();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        type(reset, R.id.et_email_receive, "alice@example.com");
        // Only an ACTION_DOWN Enter event is sent, so the field's key handling must act on
        // key-down.
        reset.findViewById(R.id.et_email_receive).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        open(SuccessSendPasswordActivity.class);
        assertTrue(reset.isFinishing());
    }

    // ---- registration step 1: social handles

    @Test
    public void socialHandlesAreValidatedBeforeProfileSetup() throws Exception {
        RegisterSocialAccountV24Activity social = Robolectric.buildActivity(RegisterSocialAccountV24Activity.class,
                facebookRegistration(signUpHub(), "fb-nina")).setup().get();
        // Next starts disabled and is enabled only once a handle has been typed.
        assertFalse(social.findViewById(R.id.btn_social_next).isEnabled());
        type(social, R.id.et_username_sc, "alice_snaps");
        social.findViewById(R.id.btn_social_next).performClick();
        // The taken handle is reported after a server round trip, so the toast is awaited.
        waitFor(() -> toast().equals("This snapchat username is already taken"));
        type(social, R.id.et_username_sc, "nina_snaps");
        social.findViewById(R.id.btn_social_next).performClick();
        ThirdPartySignUpForm form = started(RegisterProfileSetupV24Activity.class).getParcelableExtra("userform");
        assertEquals("nina_snaps", form.nickname);
        assertEquals("Nina", form.country);
    }

    // ---- registration step 2: photos, name, age, gender

    static RegisterProfileSetupV24Activity profileSetup(Intent registration, String snapchat) throws Exception {
        // Step 1 is passed with the given snapchat handle so that step 2 opens with a filled form.
        RegisterSocialAccountV24Activity social = Robolectric.buildActivity(RegisterSocialAccountV24Activity.class, registration).setup().get();
        type(social, R.id.et_username_sc, snapchat);
        social.findViewById(R.id.btn_social_next).performClick();
        return open(RegisterProfileSetupV24Activity.class);
    }

    @Test
    public void profileSetupWithAFacebookAlbumPhotoCreatesTheAccount() throws Exception {
        RegisterProfileSetupV24Activity setup = profileSetup(facebookRegistration(signUpHub(), "fb-nina"), "nina_snaps");
        assertTrue(screenText(setup.getWindow().getDecorView()).contains("Female"));
        setup.findViewById(R.id.photo_layout_0).performClick();
        // Item 2 of the photo-source dialog is the one that leads to FbAlbumPickerActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent pick = started(FbAlbumPickerActivity.class);
        FbAlbumPickerActivity picker = Robolectric.buildActivity(FbAlbumPickerActivity.class, pick).setup().get();
        // The picker's grid is expected at child 1 of the first child of the content view.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The grid first lists two entries. Tapping the second changes the list to three entries,
        // and tapping the first of those sets the picker's result.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        // Each result is handed back to the setup screen under its own request intent: picker,
        // then cropper.
        shadowOf(setup).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent crop = started(CropPhotoActivity.class);
        CropPhotoActivity cropper = Robolectric.buildActivity(CropPhotoActivity.class, crop).setup().get();
        rightButton(cropper);
        shadowOf(setup).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.iv_photo_0).getVisibility());
        setup.findViewById(R.id.btn_register_done).performClick();
        // Finishing registration opens BuyVipRegisterActivity with extra_source 2.
        assertEquals(2, started(BuyVipRegisterActivity.class).getIntExtra("extra_source", 0));
        User me = users().user;
        assertEquals("Nina", me.name);
        assertEquals(2, me.gender);
        assertEquals("nina_snaps", me.snapchatUsername);
        assertEquals(1, me.photos.length);
        // The photo URL is the failure message, and it must show the photo was stored under the
        // user_photo path.
        assertTrue(me.photos[0], me.photos[0].contains("/v1/images/user_photo/"));
        assertTrue(me.isConnectFacebook);
    }

    /** Tapping the field focuses it, which opens its picker; Done on the picker chooses the row. */
    static void pick(Activity setup, int field, int row) {
        // The picker opens only on focus, so a failed requestFocus would leave no dialog to
        // answer.
        assertTrue(setup.findViewById(field).requestFocus());
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).setValue(row);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the work posted by the Done click has run before the next
        // field is picked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneProfileSetupPicksAgeAndGenderAndCreatesTheAccount() throws Exception {
        RegisterProfileSetupV24Activity setup = profileSetup(phoneRegistration(signUpHub()), "pat_snaps");
        type(setup, R.id.et_name, "Pat");
        // Age row 12 is expected to become age 25, and gender row 1 to become gender 2, so picker
        // rows are not the stored values.
        pick(setup, R.id.et_age, 12);
        pick(setup, R.id.et_gender, 1);
        setup.findViewById(R.id.btn_register_done).performClick();
        assertEquals(2, started(BuyVipRegisterActivity.class).getIntExtra("extra_source", 0));
        assertEquals(25, users().user.age);
        assertEquals(2, users().user.gender);
    }

    @Test
    public void profileSetupWithoutANameSendsNothing() throws Exception {
        RegisterProfileSetupV24Activity setup = profileSetup(facebookRegistration(signUpHub(), "fb-sam"), "sam_snaps");
        // A single space must count as an empty name.
        type(setup, R.id.et_name, " ");
        setup.findViewById(R.id.btn_register_done).performClick();
        assertEquals("Nickname can't be empty", toast());
        assertFalse(users().isLoggedIn());
    }

    // ---- connect-Facebook prompt after login

    @Test
    public void connectFacebookPromptLinksTheAccountAndSavesThePhotos() throws Exception {
        loginAs("bob@example.com", "bob123");
        mainTabs();
        ConnectFacebookActivity prompt = open(ConnectFacebookActivity.class);
        // The popup flag is expected to be set once the prompt has been shown.
        assertTrue(PreferenceHelper.getInstance(prompt).getBoolean("has_popup_connect_facebook", false));
        facebookIdentity("fb-erin");
        prompt.findViewById(R.id.btn_signin_facebook).performClick();
        // An identity already linked to Erin must be refused, and the prompt stays open.
        waitFor(() -> toast().equals("This account is already connected to another user"));
        assertFalse(prompt.isFinishing());
        facebookIdentity("fb-bob");
        prompt.findViewById(R.id.btn_signin_facebook).performClick();
        RegisterUploadPhotosActivity photos = open(RegisterUploadPhotosActivity.class);
        // The photos screen is ready once the main photo view becomes visible.
        waitFor(() -> photos.findViewById(R.id.iv_photo_main).getVisibility() == View.VISIBLE);
        rightButton(photos);
        waitFor(photos::isFinishing);
        assertTrue(users().user.isConnectFacebook);
        assertEquals(1, users().user.photos.length);
    }

    // ---- log out, delete account, forced logout

    static SetUActivity settings() throws Exception {
        MainTabActivity main = mainTabs();
        ((TabView) main.findViewById(R.id.tab_view)).getChildAt(4).performClick();
        // The Me tab's content appears later, so the settings row is awaited before it is clicked.
        waitFor(() -> main.findViewById(R.id.rl_me_setting) != null);
        main.findViewById(R.id.rl_me_setting).performClick();
        return open(SetUActivity.class);
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        loginAs("alice@example.com", "alice123");
        // The session is saved before logout so it can be put back into the manager and sent
        // again.
        String token = users().oauthToken;
        User alice = users().user;
        settings().findViewById(R.id.tv_setting_logout).performClick();
        assertFalse(users().isLoggedIn());
        assertTrue(started(MainTabActivity.class).getBooleanExtra("isLogout", false));
        // Logout also clears the stored oauth preference.
        assertNull(PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString("oauth", null));
        // The old session, sent again until the server (told by the fire-and-forget logout) answers 1001.
        users().user = alice;
        users().oauthToken = token;
        // true means "send now", null means a request is in flight, and the callback's result
        // means "answered, send again". For example: the first pass sends and sets null, passes
        // wait until ok arrives, then the next pass resends. The loop ends once the manager
        // reports logged out.
        final Boolean[] answered = {true};
        waitFor(() -> {
            if (!users().isLoggedIn()) return true;
            if (answered[0] != null) {
                answered[0] = null;
                users().refreshUser(RuntimeEnvironment.getApplication(), ok -> answered[0] = ok);
            }
            return false;
        });
        assertEquals("Token Expired", toast());
    }

    @Test
    public void deleteAccountRemovesItFromTheServer() throws Exception {
        loginAs("bob@example.com", "bob123");
        settings().findViewById(R.id.more_delete_myaccount).performClick();
        // The confirmation dialog's OK control is tapped to go ahead with the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_ok).performClick();
        waitFor(() -> !users().isLoggedIn());
        // With a null callback, the outcome is judged only from the toast that follows.
        users().login(RuntimeEnvironment.getApplication(), "bob@example.com", "bob123", null);
        waitFor(() -> toast().equals("No account with this email"));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsLoggedOut() throws Exception {
        loginAs("alice@example.com", "alice123");
        // The StubServer is restarted and BASE_URL points the app at its new address. The test
        // expects this server not to know Alice's session.
        StubServer.stop();
        BaseApi.BASE_URL = StubServer.start();
        mainTabs();
        waitFor(() -> !users().isLoggedIn());
        assertEquals("Token Expired", toast());
        // A forced logout must also clear the stored user under k_user_str.
        assertNull(PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString("k_user_str", null));
    }
}

