/*
 * Robolectric tests of editing a profile: the tests log in as a seeded user, open editor screens,
 * change fields, save, and read the user back from the server. Screen helpers such as tap, open,
 * pick and giveBack come from SearchFilterJobsTest. editText chains them: it opens an editor from
 * a row, types, taps Done and hands the result back to the profile screen. serverUser waits for a
 * fresh refresh, so the checks see the server's copy of the user rather than what the screen
 * shows. The photo tests feed a generated 300x400 bitmap through the library-pick or camera
 * intents and the crop screen, then check the uploaded image over HTTP.
 */
package com.torsavex.addf.edit;

import static com.torsavex.addf.search.SearchFilterJobsTest.byText;
import static com.torsavex.addf.search.SearchFilterJobsTest.giveBack;
import static com.torsavex.addf.search.SearchFilterJobsTest.open;
import static com.torsavex.addf.search.SearchFilterJobsTest.pick;
import static com.torsavex.addf.search.SearchFilterJobsTest.screen;
import static com.torsavex.addf.search.SearchFilterJobsTest.tap;
import static com.torsavex.addf.search.SearchFilterJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.torsavex.addf.AppTestBase;
import com.torsavex.addf.R;
import com.torsavex.addf.library.chat.match.RtcManager;
import com.torsavex.addf.library.chat.ui.RandomChatActivity;
import com.torsavex.addf.library.chat.view.SnapchatDialog;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.ProfileCompletion;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.BoostActivity;
import com.torsavex.addf.ui.CropPhotoActivity;
import com.torsavex.addf.ui.EditDescActivity;
import com.torsavex.addf.ui.EditProfileActivity;
import com.torsavex.addf.ui.EditProfileContentActivity;
import com.torsavex.addf.ui.EditTagActivity;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;
import com.torsavex.addf.ui.register.RegisterUploadPhotosActivity;
import com.torsavex.addf.util.FileUtil;
import com.tool.common.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Tests of profile editing and photo upload, each run against the app's test server as a logged-in
 * or newly registered user.
 */
public class EditProfileJobsTest extends AppTestBase {

    /** The own user as the server has it now, read through the app's next request. */
    static User serverUser(Context c) throws Exception {
        // A one-slot array lets the callback lambda set the outcome; null means the refresh has
        // not answered yet.
        Boolean[] read = new Boolean[1];
        UserManager.getInstance(c).refreshUser(c, ok -> read[0] = ok);
        waitFor(() -> read[0] != null);
        // The manager's user is returned after the refresh completes, whatever the callback's
        // success flag was.
        return UserManager.getInstance(c).user;
    }

    /** Opens a text editor from the row, types the text and taps Done. */
    static void editText(EditProfileActivity edit, int row, Class<? extends Activity> editor, int field, String value) {
        tap(edit.findViewById(row));
        // The editor is started by the tap, and open brings it up as a live activity.
        Activity a = open(edit, editor);
        ((EditText) a.findViewById(field)).setText(value);
        tap(a, "Done");
        // Handing the editor's result back is what updates the profile screen's row.
        giveBack(a);
    }

    @Test
    public void editedProfileIsSavedAfterAsking() throws Exception {
        loginAs("bob@example.com", "bob123");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The Me tab holds the button that opens the profile editor.
        tap(byText(main.findViewById(R.id.tab_view), "Me"));
        tap(main.findViewById(R.id.btn_me_edit));
        EditProfileActivity edit = follow(main, EditProfileActivity.class);
        editText(edit, R.id.edit_user_name, EditProfileContentActivity.class, R.id.change_profile_et, "Robert");
        editText(edit, R.id.edit_user_bio, EditDescActivity.class, R.id.change_bio_et, "Plays chess");
        editText(edit, R.id.edit_user_instagram, EditProfileContentActivity.class, R.id.change_profile_et, "rob.ig");
        tap(edit.findViewById(R.id.edit_user_tags));
        EditTagActivity tags = open(edit, EditTagActivity.class);
        waitFor(() -> byText(screen(tags), "#dance") != null);
        tap(tags, "#dance");
        EditText input = tags.findViewById(R.id.change_tag_ev);
        input.setText("Chess");
        // Pressing Enter adds the typed tag, which later shows in lower case as #chess.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // With #dance and Chess added, the counter must offer 2 more tags.
        assertTrue(text(tags), text(tags).contains("You can add 2 more tags"));
        tap(tags, "Done");
        giveBack(tags);
        tap(edit.findViewById(R.id.edit_user_age));
        // The argument is written as the wanted age minus 13, and the saved age read back below is
        // 26.
        pick(26 - 13);
        // Flipping this toggle is what is read back as showToGender 2 below.
        tap(edit.findViewById(R.id.edit_user_showtogirls));
        // The profile screen must list the edited name, bio and all four tags before anything is
        // saved.
        assertTrue(text(edit), text(edit).contains("Robert\nBio\nPlays chess\nTags\n#gaming #music #dance #chess\n"));
        edit.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Going back with unsaved edits asks for confirmation, and the dialog's full text is
        // checked exactly.
        assertEquals("Save Profile?\nNO\nOK\n", screenText(ask.getWindow().getDecorView()));
        tap(byText(ask.getWindow().getDecorView(), "OK"));
        // Other screens the start asked for (e.g. the connect-Facebook prompt) may be queued first.
        waitFor(() -> {
            // Each getNextStartedActivity call consumes one queued intent, so intents without
            // isEdit true are dropped until the one carrying it is found.
            for (android.content.Intent i; (i = shadowOf(edit).getNextStartedActivity()) != null; )
                if (i.getBooleanExtra("isEdit", false)) return true;
            return false;
        });
        User u = serverUser(edit);
        // Six fields are joined into one string so a single assertion shows every mismatch; the
        // Snapchat name was not edited and stays bob_snap.
        assertEquals("Robert Plays chess rob.ig bob_snap 26 2", u.name + " " + u.bio + " " + u.instagramUsername + " "
                + u.snapchatUsername + " " + u.age + " " + u.showToGender);
        assertEquals("#gaming #music #dance #chess", u.getTagsText());
    }

    @Test
    public void profileWithoutAnyUsernameIsNotSaved() throws Exception {
        loginAs("bob@example.com", "bob123");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The Snapchat and Kik names are both cleared, leaving no username at all.
        editText(edit, R.id.edit_user_snapchat, EditProfileContentActivity.class, R.id.change_profile_et, "");
        editText(edit, R.id.edit_user_kik, EditProfileContentActivity.class, R.id.change_profile_et, "");
        // The Kik row itself shows the warning as soon as both names are empty.
        assertEquals("Please enter at least one username", ((TextView) edit.findViewById(R.id.edit_user_kik_text)).getText().toString());
        tap(edit, "Done");
        // Done is refused with the same warning as a toast, so nothing is sent.
        assertEquals("Please enter at least one username", ShadowToast.getTextOfLatestToast());
        User u = serverUser(edit);
        // The server still has both old names, which shows the cleared profile was never saved.
        assertEquals("bob_snap bobkik", u.snapchatUsername + " " + u.kikUsername);
    }

    @Test
    public void completionStateFollowsTheServerTasksUntilLogout() throws Exception {
        loginAs("alice@example.com", "alice123");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        PreferenceHelper prefs = PreferenceHelper.getInstance(edit);
        // The completion flags are set only after the server's tasks arrive, so this waits for the
        // bio flag and then checks the other two.
        waitFor(() -> prefs.getBoolean("bio_completed", false));
        assertTrue(prefs.getBoolean("k_photo_completed", false) && prefs.getBoolean("tags_completed", false));
        assertTrue(ProfileCompletion.getInstance(edit).isAllCompleted());
        UserManager.getInstance(edit).logout(edit);
        // Logging out clears both the completion state and the stored flags.
        assertFalse(ProfileCompletion.getInstance(edit).isAllCompleted());
        assertFalse(prefs.getBoolean("bio_completed", false));
    }

    @Test
    public void snapchatNameIsAskedBeforeVideoChat() throws Exception {
        loginAs("carol@example.com", "carol123");
        // Both permissions are granted up front so the chat tab previews and starts without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainTabActivity main = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainTabActivity.class);
        // The chat host address arrives with the startup parameters, and the Chat tab is used only
        // after it is set.
        waitFor(() -> !TextUtils.isEmpty(GlobalParams.getInstance(main).videoChatIp));
        tap(byText(main.findViewById(R.id.tab_view), "Chat"));
        waitFor(() -> RtcManager.getInstance().isPreviewing());
        tap(main.findViewById(R.id.randomchat_preview_start));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SnapchatDialog);
        // An empty name keeps the dialog open.
        tap(dialog.findViewById(R.id.randomchat_snapchat_btn));
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.randomchat_snapchat_edittext)).setText(" carol_snaps ");
        tap(dialog.findViewById(R.id.randomchat_snapchat_btn));
        waitFor(() -> !dialog.isShowing());
        // Only after the name is accepted does the chat screen start.
        assertEquals(RandomChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The server stores the name trimmed of the spaces typed around it.
        assertEquals("carol_snaps", serverUser(main).snapchatUsername);
    }

    @Test
    public void firstPhotoOpensTheBoostGate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ThirdPartySignUpForm form = new ThirdPartySignUpForm();
        form.userId = "token-zoe";
        form.lastName = "phone-zoe";
        form.signUpMode = 3;
        form.age = 20;
        form.nickname = "zoe_snap";
        Boolean[] joined = new Boolean[1];
        // A new third-party user is registered with no photo, which is what the boost gate checks
        // for.
        UserManager.getInstance(app).registerThirdParty(app, form, ok -> joined[0] = ok);
        waitFor(() -> joined[0] != null);
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
        tap(boost.findViewById(R.id.btn_boost));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(screenText(ask.getWindow().getDecorView()).contains("Please upload a photo first!"));
        tap(byText(ask.getWindow().getDecorView(), "Upload"));
        RegisterUploadPhotosActivity upload = follow(boost, RegisterUploadPhotosActivity.class);
        // Slot 0 is filled because the new user has no photos yet.
        addPhoto(upload, 0);
        tap(upload, "Done");
        waitFor(upload::isFinishing);
        User me = UserManager.getInstance(app).user;
        // Exactly one photo is stored, and its URL points into the test server's image path.
        assertEquals(1, me.photos.length);
        assertTrue(me.photoUrl, me.photoUrl.startsWith(base + "/v1/images/"));
    }

    @Test
    public void photosAddedInTheEditorAreSaved() throws Exception {
        loginAs("bob@example.com", "bob123");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        tap(edit.findViewById(R.id.user_photos));
        RegisterUploadPhotosActivity upload = open(edit, RegisterUploadPhotosActivity.class);
        // Slot 1 is used because bob already has a photo in slot 0.
        addPhoto(upload, 1);
        tap(upload, "Done");
        waitFor(upload::isFinishing);
        giveBack(upload);
        tap(edit, "Done");
        // Saving is asynchronous, so the test waits until the user holds two photos.
        waitFor(() -> UserManager.getInstance(edit).user.photos.length == 2);
        String[] photos = UserManager.getInstance(edit).user.photos;
        assertTrue(photos[0], photos[0].endsWith("/v1/images/p/2a.png"));
        // The new photo must be a fresh upload and not a copy of the existing URL.
        assertTrue(photos[1], photos[1].startsWith(base + "/v1/images/") && !photos[1].equals(photos[0]));
        // The uploaded image is fetched over HTTP and decoded with ImageIO to check what was
        // actually sent.
        java.awt.image.BufferedImage sent = javax.imageio.ImageIO.read(new java.net.URL(photos[1]));
        // Cropping kept the full 300x400 size.
        assertEquals("300x400", sent.getWidth() + "x" + sent.getHeight());
        int rgb = sent.getRGB(150, 200);
        // The centre pixel's channel differences from 0x2060C0 must sum below 12, which allows
        // small encoding drift; for example 0x2262BE gives 2+2+2=6 and passes.
        assertTrue(Integer.toHexString(rgb), Math.abs((rgb >> 16 & 255) - 0x20) + Math.abs((rgb >> 8 & 255) - 0x60) + Math.abs((rgb & 255) - 0xC0) < 12);
    }

    @Test
    public void cameraClosedWithoutAShotOpensNoCrop() throws Exception {
        loginAs("bob@example.com", "bob123");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        tap(edit.findViewById(R.id.user_photos));
        RegisterUploadPhotosActivity upload = open(edit, RegisterUploadPhotosActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The same steps run twice: once for a shot taken and once for the camera closed without
        // one.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            tap(upload.findViewById(R.id.photo_layout_1));
            // The chooser's first item is the camera, which the capture action asserted below
            // confirms.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // Idling the main looper lets the chooser's choice start the camera intent.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            if (result == Activity.RESULT_OK) {
                // Only in the OK case is a JPEG written to temp.jpg in the pictures cache
                // directory, so there is a shot for the crop screen.
                try (FileOutputStream out = new FileOutputStream(new File(FileUtil.getCacheDirectory(upload, Environment.DIRECTORY_PICTURES), "temp.jpg"))) {
                    Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            shadowOf(upload).receiveResult(camera.intent, result, null);
            ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
            // A crop screen must start after OK and must not start after CANCELED.
            assertEquals(result == Activity.RESULT_OK, crop != null);
        }
    }

    /** Fills the slot from the library through the crop screen: a 300x400 picture, all 0x2060C0. */
    static void addPhoto(RegisterUploadPhotosActivity upload, int slot) throws Exception {
        // Reading from the library needs storage permission, so it is granted before the chooser
        // is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The slot picks one of four layouts; any slot outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        tap(upload.findViewById(new int[]{R.id.photo_layout_0, R.id.photo_layout_1, R.id.photo_layout_2, R.id.photo_layout_3}[slot]));
        // The chooser's second item is the library, which the ACTION_PICK check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        File picture = new File(upload.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap picked = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            // The fill is fully opaque, so the PNG keeps the exact colour that the upload check
            // compares against.
            picked.eraseColor(0xFF2060C0);
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result carries a file Uri to the generated picture, as the library would.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropPhotoActivity crop = open(upload, CropPhotoActivity.class);
        tap(crop, "Crop");
        // Giving the crop result back to the upload screen places the photo in the slot.
        giveBack(crop);
    }
}
