/*
 * Shows the signed-in user's profile as tappable rows, lets each row be edited, and saves the
 * edited copy back to the server. onPrepared copies the stored user into userForm before any views
 * are built. Text fields and the city are edited in other activities and come back through
 * onActivityResult by request code, while age, gender, interested-in and age range are chosen in
 * in-place pickers. Every change rewrites userForm and calls refreshViews, which redraws all rows
 * and counts calls in refreshCount; back navigation then asks to save once that count passes 1. A
 * task-list request marks completed profile tasks and shows coin badges for bio and tags.
 */
package com.torsavex.addf.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.FcmTokenUploader;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.ProfileCompletion;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.City;
import com.torsavex.addf.model.Completion;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.ui.filter.FilterChooseCityActivity;
import com.torsavex.addf.ui.register.RegisterUploadPhotosActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.StringUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.torsavex.addf.view.PhotoItemView;
import com.android.volley.toolbox.StringRequest;
import com.baoyz.actionsheet.ActionSheet;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mmstar.pickerview.OptionsPickerView;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every profile row and as the ActionSheet listener that routes
 * sheet buttons to gallery or camera.
 */
public class EditProfileActivity extends BaseSupportActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    /**
     * Request codes 3 to 10 are distinct, so onActivityResult can tell which editor returned. Each
     * text editor returns its value under the extra "text".
     */
    public static int REQUEST_SNAPCHAT = 3;
    public static int REQUEST_INSTAGRAM = 4;
    public static int REQUEST_KIK = 5;
    public static int REQUEST_DISPLAY_NAME = 6;
    public static int REQUEST_BIO = 7;
    public static int REQUEST_TAGS = 8;
    public static int REQUEST_PHOTOS = 9;
    public static int REQUEST_CITY = 10;
    private HeaderView header;

    private RelativeLayout photosLayout;
    private GridView photosGrid;
    private PhotoGridAdapter photosAdapter;
    /**
     * Holds the task-list entry whose taskId is 11, as set by applyProfile.
     */
    private Completion photosInfo;
    private RelativeLayout bioCoinLayout;
    private RelativeLayout tagsCoinLayout;

    private RelativeLayout snapchatLayout;
    private RelativeLayout instagramLayout;
    private RelativeLayout kikLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout bioLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout genderLayout;
    private RelativeLayout interestedInLayout;
    private RelativeLayout girlsLayout;
    private RelativeLayout guysLayout;
    private RelativeLayout everyoneLayout;
    private RelativeLayout ageRangeLayout;
    private RelativeLayout tagsLayout;
    private RelativeLayout cityLayout;

    private TextView snapchatText;
    private TextView instagramText;
    private TextView kikText;
    private TextView nameText;
    private TextView bioText;
    private TextView bioCoinText;
    private TextView tagsCoinText;
    private TextView ageText;
    private TextView genderText;
    private TextView interestedInText;
    private ImageView girlsSelectIcon;
    private ImageView guysSelectIcon;
    private ImageView everyoneSelectIcon;
    private TextView ageRangeText;
    private TextView tagsText;
    private TextView cityText;

    private Uri destinationUri;

    /**
     * Working copy of the user that every editor and picker writes into and that saveProfile
     * submits; the stored user is changed only through editUser. Field names do not match what
     * they hold here: nickname, email and password hold the Snapchat, Instagram and Kik usernames,
     * country the display name, city the bio, location the tags, tags the photo URLs, loginType
     * the gender, status interested-in, flags show-to, and heightCm and weightKg the age range.
     */
    private ThirdPartySignUpForm userForm;
    /**
     * Counts refreshViews calls plus photo updates. The first refresh in onCreate brings it to 1,
     * so a value above 1 means something was changed.
     */
    private int refreshCount;
    private OptionsPickerView agePicker;
    private OptionsPickerView genderPicker;
    private OptionsPickerView interestedInPicker;
    private OptionsPickerView ageRangePicker;
    /**
     * Raw list of Integer ages 13 to 99, shared by the age picker and both columns of the
     * age-range picker.
     */
    private ArrayList ageOptions;
    private ArrayList<String> genderOptions;
    private ArrayList<String> interestedInOptions;

    /**
     * Task-list entries for taskIds 14 and 13, filled by applyProfile and used to choose between
     * marking a task done and showing a coin badge.
     */
    private Completion tagsInfo;
    private Completion bioInfo;

    /**
     * Compared with userForm.loginType after a successful save to decide whether the FCM token is
     * uploaded again.
     */
    private int originalGender;

    /**
     * Kept so onDestroy can cancel the task-list request if the screen closes before it answers.
     */
    private StringRequest pendingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: onPrepared fills userForm, initViews reads userForm.tags and finds
        // the views, refreshViews needs both, and loadProfileInfo may touch the coin views, so
        // those must exist first.
        super.onCreate(savedInstanceState);
        onPrepared();
        initViews();
        refreshViews();
        loadProfileInfo();
        ActivityStack.addActivity(this);
    }


    /**
     * Asks for the task list only while ProfileCompletion reports that some task is still open.
     * Only onSuccess acts on the reply, by passing it to applyProfile.
     */
    private void loadProfileInfo() {
        if (!ProfileCompletion.getInstance(this).isAllCompleted()) {
            pendingRequest = AppApi.getInstance(this).getTaskList(new TaggedJsonCallback() {
                @Override
                public void onSuccessWithTag(JSONObject response, String tag) {

                }

                @Override
                public void onError(Exception ex) {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    applyProfile(response);
                }
            });
        }
    }

    /**
     * Copies the signed-in user into a new form and records loginType as originalGender, so
     * saveProfile can tell whether the gender changed.
     */
    private void onPrepared() {
        if (UserManager.getInstance(this).isLoggedIn()) {
            userForm = new ThirdPartySignUpForm(UserManager.getInstance(this).user);
            originalGender = userForm.loginType;
        }
        // Keeps the age-range ends inside the 13 to 99 span of ageOptions. A low end of 5 becomes
        // 13 and a high end of 120 becomes 99, so the row never shows a value the picker cannot
        // offer.
        if (userForm.heightCm < 13 || userForm.heightCm > 99) {
            userForm.heightCm = 13;
        }
        if (userForm.weightKg > 99 || userForm.weightKg < 13) {
            userForm.weightKg = 99;
        }
    }

    /**
     * Inflates the layout, keeps references to every row and its text view, and wires each row to
     * onClick. The pickers are built here because refreshViews and onClick expect them to exist.
     */
    private void initViews() {
        setContentView(R.layout.ac_edit_profile);
        initHeader();
        photosLayout = (RelativeLayout) findViewById(R.id.user_photos);
        snapchatLayout = (RelativeLayout) findViewById(R.id.edit_user_snapchat);
        snapchatText = (TextView) findViewById(R.id.edit_user_snapchat_text);
        instagramLayout = (RelativeLayout) findViewById(R.id.edit_user_instagram);
        instagramText = (TextView) findViewById(R.id.edit_user_instagram_text);
        kikLayout = (RelativeLayout) findViewById(R.id.edit_user_kik);
        kikText = (TextView) findViewById(R.id.edit_user_kik_text);
        nameLayout = (RelativeLayout) findViewById(R.id.edit_user_name);
        nameText = (TextView) findViewById(R.id.edit_user_name_text);
        bioLayout = (RelativeLayout) findViewById(R.id.edit_user_bio);
        bioText = (TextView) findViewById(R.id.edit_user_bio_text);
        ageLayout = (RelativeLayout) findViewById(R.id.edit_user_age);
        ageText = (TextView) findViewById(R.id.edit_user_age_text);
        genderLayout = (RelativeLayout) findViewById(R.id.edit_user_gender);
        genderText = (TextView) findViewById(R.id.edit_user_gender_text);
        interestedInLayout = (RelativeLayout) findViewById(R.id.edit_user_interestedin);
        interestedInText = (TextView) findViewById(R.id.edit_user_interestedin_text);
        girlsLayout = (RelativeLayout) findViewById(R.id.edit_user_showtogirls);
        girlsSelectIcon = (ImageView) findViewById(R.id.edit_user_showtogirls_select);
        guysLayout = (RelativeLayout) findViewById(R.id.edit_user_showtoguys);
        guysSelectIcon = (ImageView) findViewById(R.id.edit_user_showtoguys_select);
        everyoneLayout = (RelativeLayout) findViewById(R.id.edit_user_showtoeveryone);
        everyoneSelectIcon = (ImageView) findViewById(R.id.edit_user_showtoeveryone_select);
        ageRangeLayout = (RelativeLayout) findViewById(R.id.edit_user_agerange);
        ageRangeText = (TextView) findViewById(R.id.edit_user_agerange_text);
        tagsCoinLayout = (RelativeLayout) findViewById(R.id.edit_user_tags_coin);
        tagsCoinText = (TextView) findViewById(R.id.tv_edit_user_tags_coin);
        bioCoinLayout = (RelativeLayout) findViewById(R.id.edit_user_bio_coin);
        bioCoinText = (TextView) findViewById(R.id.tv_edit_user_bio_coin);
        tagsLayout = (RelativeLayout) findViewById(R.id.edit_user_tags);
        cityLayout = (RelativeLayout) findViewById(R.id.edit_user_city);
        tagsText = (TextView) findViewById(R.id.edit_user_tags_text);
        cityText = (TextView) findViewById(R.id.edit_user_city_text);

        photosLayout.setOnClickListener(this);
        snapchatLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        kikLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        bioLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        interestedInLayout.setOnClickListener(this);
        girlsLayout.setOnClickListener(this);
        guysLayout.setOnClickListener(this);
        everyoneLayout.setOnClickListener(this);
        ageRangeLayout.setOnClickListener(this);
        tagsLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);

        // Sets a fixed file path on external storage named destination.jpg.
        destinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                + "/destination.jpg"));
        // initAgePicker has to run before initAgeRangePicker, because it creates ageOptions, which
        // the range picker reuses for both columns.
        initAgePicker();
        initGenderPicker();
        initInterestedInPicker();
        initAgeRangePicker();
        initPhotosPicker();
    }

    /**
     * Returns true only after dismiss() is called on a non-null picker whose isShowing() check passed.
     * onBackPressed uses true to consume the back press.
     */
    private boolean dismissPicker(OptionsPickerView pickerView) {
        if (pickerView != null) {
            if (pickerView.isShowing()) {
                pickerView.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * Routes each returned value into userForm by request code and redraws. Each branch is keyed
     * on its own request code, so only one applies to a given result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("devlog", "EditProfileActivity onActivityResult requestCode = " + requestCode +     " resultCode = " + resultCode);
        // Result code 0 is Activity.RESULT_CANCELED, so backing out of any editor leaves userForm
        // untouched.
        if (resultCode==0){
            return;
        }
        // The four text editors and the tags and bio screens all return plain text under "text",
        // which replaces the matching userForm field even when it is empty.
        if(requestCode == REQUEST_INSTAGRAM){
            userForm.email  = data.getExtras().getString("text");
            refreshViews();
        }
        if (requestCode == REQUEST_KIK) {
            userForm.password = data.getExtras().getString("text");
            refreshViews();
        }
        if (requestCode == REQUEST_SNAPCHAT) {
            userForm.nickname = data.getExtras().getString("text");
            refreshViews();
        }
        if (requestCode == REQUEST_DISPLAY_NAME) {
            userForm.country = data.getExtras().getString("text");
            refreshViews();
        }
        if (requestCode == REQUEST_TAGS) {
            userForm.location = data.getExtras().getString("text");
            refreshViews();
        }
        if (requestCode == REQUEST_BIO) {
            userForm.city = data.getExtras().getString("text");
            refreshViews();
        }

        // The city screen returns a JSON string under "result". The pick is stored only if it has
        // a name other than "ALL" after trimming, so that choice keeps the previous city.
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK) {
            JSONObject result = null;
            try {
                result = new JSONObject(data.getStringExtra("result"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            City city = new City(result);
            if (city.cityName != null && !city.cityName.trim().equals("ALL")) {
                userForm.extras = city;
                refreshViews();
            }

        }

        // The photo branch reads extras from data, so this guard stops it when no intent came
        // back.
        if (data == null) {
            Logger.log("devlog", "onActivityResult data == null");
            return;
        }
        // The upload screen returns the final URL list under "photo_finalurls". A null or empty
        // list leaves the current photos in place.
        if (requestCode == REQUEST_PHOTOS && resultCode == RESULT_OK) {
            String[] photoUrls = data.getStringArrayExtra("photo_finalurls");
            Logger.log("devlog", "photoUrls");
            if (photoUrls == null) {
                Logger.log("devlog", "photoUrls == null");
            }
            // Replaces the photos and gives the grid a fresh adapter built on the new array, so
            // all four cells redraw from it.
            if (photoUrls != null && photoUrls.length != 0) {
                userForm.tags = photoUrls;
                for (String url : userForm.tags) {
                    Logger.log("devlogdebug", "result url = " + url);                }
                photosGrid.setAdapter(new PhotoGridAdapter(this, userForm.tags));
                // Photos do not go through refreshViews, so the counter is bumped here so that
                // backing out still offers to save.
                ++refreshCount;
            }

        }
    }

    /**
     * Back first closes whichever picker is open, checking age, gender, interested-in and age
     * range in that order; only when none is showing does it go on to handleBack.
     */
    @Override
    public void onBackPressed() {
        if (dismissPicker(agePicker)) {
            return;
        }
        if (dismissPicker(genderPicker)) {
            return;
        }
        if (dismissPicker(interestedInPicker)) {
            return;
        }
        if (dismissPicker(ageRangePicker)) {
            return;
        }
        handleBack();
    }

    /**
     * Used by both the system back key and the header back button. After the single refresh in
     * onCreate, any edit takes refreshCount to 2 or more, so the save prompt appears only once the
     * user has changed something.
     */
    private void handleBack() {
        if (refreshCount > 1) {
            confirmSave();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * "OK" saves and "NO" closes the screen without saving. The labels come after the title in the
     * order the helper expects.
     */
    private void confirmSave() {

        DialogHelper.showGotoDialog(this, new DialogHelper.TwoButtonListener() {
            @Override
            public void onOk() {
                saveProfile();
            }

            @Override
            public void onCancel() {
                finish();
            }
        }, "Save Profile?", "NO", "OK");
    }

    /**
     * Refuses to save until canSubmitAsNew accepts the form, showing the same hint refreshViews
     * uses for the username rows.
     */
    private void saveProfile() {
        if (!userForm.canSubmitAsNew()) {
            if (!userForm.canSubmitAsNew()) {
                ToastUtils.show(this, "Please enter at least one username");
            }
            return;
        }
        // The spinner cannot be cancelled, so the user stays blocked until the editUser callback
        // dismisses it.
        final KProgressHUD hud = KProgressHUD.create(this);
        ///// 圆圈
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)

                .show();
        // The request goes out only for a signed-in user; editUser gets this activity, the form
        // and a callback that reports success or failure.
        if (UserManager.getInstance(this).isLoggedIn()) {
            UserManager.getInstance(this).editUser(this, userForm, new BoolCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        EventTracker.logEvent(EditProfileActivity.this, "save_profile");
                        Logger.log("devlog", "loginType = " + ActivityStack.defaultType);
                        // After a successful save, ActivityStack.defaultType decides where to go
                        // next: TYPE_FIRST opens the main tab screen flagged with "isEdit", and
                        // TYPE_SECOND finishes every activity in the stack.
                        if (ActivityStack.defaultType == ActivityStack.TYPE_FIRST) {
                            Intent intent = UIUtil.getMainTabIntentByName(EditProfileActivity.this);
                            intent.putExtra("isEdit", true);
                            startActivity(intent);
                        } else if (ActivityStack.defaultType == ActivityStack.TYPE_SECOND) {
                            ActivityStack.finishAll();
                        }
                        Logger.log("devlog", "gender = " + userForm.loginType+     " beforeEditGender = " + originalGender);
                        // The FCM token is uploaded again only when the saved gender differs from
                        // the value recorded in onPrepared, for example when it changes from 1 to
                        // 2.
                        if (userForm.loginType != originalGender) {
                            FcmTokenUploader.getInstance().uploadFcmToken(EditProfileActivity.this, 3);
                        }
                    }
                    // Runs on success and on failure alike, so the blocking spinner always goes
                    // away once the callback answers.
                    hud.dismiss();
                }
            });
        }
    }

    /**
     * Unregisters from ActivityStack, so a later finishAll does not try to finish this screen, and
     * cancels any task-list request still in flight.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    /**
     * Each row id maps to one action. Text rows open an editor for result, picker rows show their
     * picker, and the three show-to rows set userForm.flags directly.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.edit_user_snapchat) {
            editSnapchat();
        } else if (id == R.id.user_photos) {
            EventTracker.logEvent(this, "profile_photo_click");
            uploadPhotos();
        } else if (id == R.id.edit_user_instagram) {
            editInstagram();
        } else if (id == R.id.edit_user_kik) {
            editKik();
        } else if (id == R.id.edit_user_bio) {
            editBio();
        } else if (id == R.id.edit_user_name) {
            editDisplayName();
        } else if (id == R.id.edit_user_age) {
            agePicker.show();
        } else if (id == R.id.edit_user_gender) {
            genderPicker.show();
        } else if (id == R.id.edit_user_interestedin) {
            interestedInPicker.show();
        } else if (id == R.id.edit_user_showtoeveryone) {
            // Show-to values are 0 for everyone, 2 for girls and 1 for guys; refreshViews turns
            // them into the single visible check icon.
            userForm.flags = 0;
            refreshViews();
        } else if (id == R.id.edit_user_showtogirls) {
            userForm.flags = 2;
            refreshViews();
        } else if (id == R.id.edit_user_showtoguys) {
            userForm.flags = 1;
            refreshViews();
        } else if (id == R.id.edit_user_agerange) {
            ageRangePicker.show();
        } else if (id == R.id.edit_user_tags) {
            editTags();
        } else if (id == R.id.edit_user_city) {
            chooseCity();
        }
    }

    /**
     * The header's back button takes the same path as the system back key, apart from closing
     * pickers, and "Done" saves right away without asking first.
     */
    private void initHeader() {
        header = (HeaderView) findViewById(R.id.edit_user_title);
        header.setTitle("Profile Setup");
        Button leftBtn = UIUtil.createBackButton(this);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        header.setLeftView(leftBtn);

        TextView rightBtn1 = UIUtil.createTitleTextView(this, "Done", R.color.titleMenuColorEdit);
        rightBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        header.setRightView(rightBtn1);
    }





    /**
     * Each editor launcher sends the current value as "text", or "tags" for tags, only when it is
     * non-empty, so the editor starts blank otherwise. The reply comes back through
     * onActivityResult under the matching request code.
     */
    private void editTags() {
        Intent intent = new Intent(this, EditTagActivity.class);
        if (!StringUtil.isEmpty(userForm.location)) {
            intent.putExtra("tags", userForm.location);
        }
        startActivityForResult(intent, REQUEST_TAGS);
    }



    /**
     * Bio uses EditDescActivity, while Instagram, Kik, Snapchat and display name share
     * EditProfileContentActivity with a different title and hint.
     */
    private void editBio() {
        Intent intent = new Intent(this, EditDescActivity.class);
        intent.putExtra("title", "Bio");
        intent.putExtra("hint", "Bio");
        if (!StringUtil.isEmpty(userForm.city)) {
            intent.putExtra("text", userForm.city);
        }
        startActivityForResult(intent, REQUEST_BIO);
    }

    private void editInstagram() {
        Intent intent = new Intent(this, EditProfileContentActivity.class);
        intent.putExtra("title", "Instagram");
        intent.putExtra("hint", "Instagram username");
        if (!StringUtil.isEmpty(userForm.email)) {
            intent.putExtra("text", userForm.email);
        }
        startActivityForResult(intent, REQUEST_INSTAGRAM);
    }

    private void editKik() {
        Intent intent = new Intent(this, EditProfileContentActivity.class);
        intent.putExtra("title", "Kik");
        intent.putExtra("hint", "Kik username");
        if (!StringUtil.isEmpty(userForm.password)) {
            intent.putExtra("text", userForm.password);
        }
        startActivityForResult(intent, REQUEST_KIK);
    }

    private void editSnapchat() {
        Intent intent = new Intent(this, EditProfileContentActivity.class);
        intent.putExtra("title", "Snapchat");
        intent.putExtra("hint", "Snapchat username");
        if (!StringUtil.isEmpty(userForm.nickname)) {
            intent.putExtra("text", userForm.nickname);
        }
        startActivityForResult(intent, REQUEST_SNAPCHAT);
    }

    private void chooseCity() {
        startActivityForResult(FilterChooseCityActivity.createIntent(this), REQUEST_CITY);
    }

    private void editDisplayName() {
        Intent intent = new Intent(this, EditProfileContentActivity.class);
        intent.putExtra("title", "Display Name");
        intent.putExtra("hint", "Display name");
        if (!StringUtil.isEmpty(userForm.country)) {
            intent.putExtra("text", userForm.country);
        }
        startActivityForResult(intent, REQUEST_DISPLAY_NAME);
    }

    /**
     * Opens the photo upload screen with source 1 and the whole form; its URL list comes back
     * under REQUEST_PHOTOS.
     */
    private void uploadPhotos() {
        Intent intent = new Intent(this, RegisterUploadPhotosActivity.class);
        intent.putExtra("source", 1);
        intent.putExtra("userform", userForm);
        startActivityForResult(intent, REQUEST_PHOTOS);
    }



    /**
     * Without the storage read permission this only asks for it with code 10001, so the user has
     * to tap again after granting it.
     */
    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10001);
        } else {
            // The camera writes to a fixed temp.jpg on external storage, which each new shot
            // replaces, and the request code is 1.
            Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定照片保存路径（SD卡），temp.jpg为一个临时文件，每次拍照后这个图片都会被替换
            openCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory(), "temp.jpg")));
            startActivityForResult(openCamera, 1);
        }
    }

    /**
     * Opens the image picker for external media with request code 2. It needs the same permission
     * gate as the camera.
     */
    private void pickFromGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10001);
        } else {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pickIntent, 2);
        }
    }

    /**
     * For code 10001, a missing result array, an empty one or a denial in the first slot shows a
     * toast. A grant does nothing more until the user retries.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10001) {
            if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(this, "Permission denied.");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sheet index 0 opens the gallery and index 1 the camera; any other index is ignored.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                pickFromGallery();
                break;
            case 1:
                takePhoto();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Fills ageOptions with the 87 ages from 13 to 99, so picker index i stands for age 13 + i;
     * index 5, for example, stores 18 in userForm.age.
     */
    private void initAgePicker() {
        ageOptions = new ArrayList<Integer>();
        for (int i = 13; i < 100; ++i) {
            ageOptions.add(i);
        }

        agePicker = new OptionsPickerView(this);
        agePicker.setPicker(ageOptions);
        agePicker.setCyclic(false);
        agePicker.setTitleText("Select age");
        agePicker.setSelectOptions(0);

        agePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                userForm.age = (Integer) ageOptions.get(options1);
                // Redrawing after every pick also bumps refreshCount, so any selection makes back
                // prompt to save.
                refreshViews();
            }
        });
    }

    /**
     * The list order sets the stored value: index 0 "male" becomes loginType 1 and index 1
     * "female" becomes 2, which refreshViews turns back into text by checking for 1.
     */
    private void initGenderPicker() {
        genderOptions = new ArrayList<String>();
        genderOptions.add("male");
        genderOptions.add("female");

        genderPicker = new OptionsPickerView(this);
        genderPicker.setPicker(genderOptions);
        genderPicker.setTitleText("Select gender");
        genderPicker.setCyclic(false);
        genderPicker.setSelectOptions(0);

        genderPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                userForm.loginType = options1 + 1;
                refreshViews();
            }
        });
    }

    /**
     * The picker index is stored as-is in userForm.status, so 0, 1 and 2 stand for everyone, guys
     * and girls, the same mapping refreshViews uses to show it.
     */
    private void initInterestedInPicker() {
        interestedInOptions = new ArrayList<String>();
        interestedInOptions.add("everyone");
        interestedInOptions.add("guys");
        interestedInOptions.add("girls");

        interestedInPicker = new OptionsPickerView(this);
        interestedInPicker.setPicker(interestedInOptions);
        interestedInPicker.setTitleText("Select Interested In");
        interestedInPicker.setCyclic(false);
        interestedInPicker.setSelectOptions(0);

        interestedInPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                userForm.status = options1;
                refreshViews();
            }
        });
    }

    /**
     * Both columns list the same ages. With the unlinked setPicker call, the second column does
     * not depend on the first.
     */
    private void initAgeRangePicker() {
        ageRangePicker = new OptionsPickerView(this);
        // A single inner list is enough, because unlinked mode uses the first second-column list
        // for every first-column choice.
        ArrayList<ArrayList<Integer>> options2Items = new ArrayList<ArrayList<Integer>>();
        options2Items.add(ageOptions);
        ageRangePicker.setPicker(ageOptions, options2Items, false);
        ageRangePicker.setTitleText("Select Age Range");
        ageRangePicker.setCyclic(false);
        // Starts at the widest range: index 0 and the last index, 86, give 13 to 99.
        ageRangePicker.setSelectOptions(0, ageOptions.size() - 1);

        ageRangePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Both indexes are looked up in ageOptions, so indexes 7 and 17 give 20 to 30.
                int minAge = (int) ageOptions.get(options1);
                int maxAge = (int) ageOptions.get(option2);
                // A range whose low end is above its high end, such as 30 to 20, is dropped
                // without a message, leaving the old range in place.
                if (minAge <= maxAge) {
                    userForm.heightCm = minAge;
                    userForm.weightKg = maxAge;
                    refreshViews();
                }
            }
        });
    }

    /**
     * Redraws every row from userForm. Each row shows the value in the description colour, or grey
     * placeholder text when the value is empty. Age and gender show a red prompt when the form's
     * own checks fail.
     */
    private void refreshViews() {
        // Also serves as the change counter that handleBack reads, so calling it just to redraw
        // still counts as an edit.
        ++refreshCount;
        Logger.log("devlog", "refreshData refreshTimes = " + refreshCount);
        // While hasNoUsername() returns true, all three username rows show the red prompt instead of
        // their values.
        if (userForm.hasNoUsername()) {
            snapchatText.setTextColor(getResources().getColor(R.color.redColor));
            snapchatText.setText("Please enter at least one username");
        } else if (StringUtil.isEmpty(userForm.nickname)) {
            snapchatText.setTextColor(getResources().getColor(R.color.title_text_gray));
            snapchatText.setText("Snapchat Username");
        } else {
            snapchatText.setTextColor(getResources().getColor(R.color.text_desc));
            snapchatText.setText(userForm.nickname);
        }
        if (userForm.hasNoUsername()) {
            instagramText.setTextColor(getResources().getColor(R.color.redColor));
            instagramText.setText("Please enter at least one username");
        } else if (StringUtil.isEmpty(userForm.email)) {
            instagramText.setTextColor(getResources().getColor(R.color.title_text_gray));
            instagramText.setText("Instagram Username");
        } else {
            instagramText.setTextColor(getResources().getColor(R.color.text_desc));
            instagramText.setText(userForm.email);
        }
        if (userForm.hasNoUsername()) {
            kikText.setTextColor(getResources().getColor(R.color.redColor));
            kikText.setText("Please enter at least one username");
        } else if (StringUtil.isEmpty(userForm.password)) {
            kikText.setTextColor(getResources().getColor(R.color.title_text_gray));
            kikText.setText("Kik Username");
        } else {
            kikText.setTextColor(getResources().getColor(R.color.text_desc));
            kikText.setText(userForm.password);
        }
        if (StringUtil.isEmpty(userForm.country)) {
            nameText.setTextColor(getResources().getColor(R.color.title_text_gray));
            nameText.setText("Enter a display name");
        } else {
            nameText.setTextColor(getResources().getColor(R.color.text_desc));
            nameText.setText(userForm.country);
        }
        if (StringUtil.isEmpty(userForm.city)) {
            bioText.setTextColor(getResources().getColor(R.color.title_text_gray));
            bioText.setText("Enter Bio");
        } else {
            bioText.setTextColor(getResources().getColor(R.color.text_desc));
            bioText.setText(userForm.city);
            // Once a bio exists, its coin badge is hidden. Clearing the bio later does not show
            // the badge again, since only applyProfile ever shows it.
            bioCoinLayout.setVisibility(View.GONE);
        }
        if (!userForm.isAgeValid()) {
            ageText.setTextColor(getResources().getColor(R.color.redColor));
            ageText.setText("Please select your age");
        } else {
            ageText.setTextColor(getResources().getColor(R.color.text_desc));
            ageText.setText(String.valueOf(userForm.age));
        }
        if (!userForm.isVerifiable()) {
            genderText.setTextColor(getResources().getColor(R.color.redColor));
            genderText.setText("Please select your gender");
        } else {
            genderText.setTextColor(getResources().getColor(R.color.text_desc));
            // Any loginType other than 1 is shown as "female".
            String genderVal = userForm.loginType == 1 ? "male" : "female";
            genderText.setText(genderVal);
        }

        // The city row shows extras.cityName, which is set only through the city screen; otherwise
        // it shows grey placeholder text.
        if (userForm.extras != null && !TextUtils.isEmpty(userForm.extras.cityName)) {
            cityText.setText(userForm.extras.cityName);
            cityText.setTextColor(getResources().getColor(R.color.text_desc));
        } else {
            cityText.setText("Select your City");
            cityText.setTextColor(getResources().getColor(R.color.title_text_gray));
        }

        interestedInText.setTextColor(getResources().getColor(R.color.text_desc));
        // A status of 0 shows "everyone", 1 shows "guys", and any other value shows "girls".
        String interestedInVal = userForm.status == 0 ? "everyone" : (userForm.status == 1 ? "guys" : "girls");
        interestedInText.setText(interestedInVal);
        // Exactly one show-to check icon is visible for flags 0, 1 or 2. Any other value leaves
        // the icons as they were.
        if (userForm.flags == 2) {
            girlsSelectIcon.setVisibility(View.VISIBLE);
            guysSelectIcon.setVisibility(View.GONE);
            everyoneSelectIcon.setVisibility(View.GONE);
        } else if (userForm.flags == 1) {
            girlsSelectIcon.setVisibility(View.GONE);
            guysSelectIcon.setVisibility(View.VISIBLE);
            everyoneSelectIcon.setVisibility(View.GONE);
        } else if (userForm.flags == 0) {
            girlsSelectIcon.setVisibility(View.GONE);
            guysSelectIcon.setVisibility(View.GONE);
            everyoneSelectIcon.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isEmpty(userForm.location)) {
            tagsText.setTextColor(getResources().getColor(R.color.title_text_gray));
            tagsText.setText("Tags");
        } else {
            tagsText.setTextColor(getResources().getColor(R.color.text_desc));
            tagsText.setText(userForm.location);
            tagsCoinLayout.setVisibility(View.GONE);
        }

        // Always shows the age range as "low - high", for example "13 - 99", with no empty state,
        // since onPrepared has already clamped both ends.
        ageRangeText.setText(String.valueOf(userForm.heightCm) + " - " + String.valueOf(userForm.weightKg));
    }

    /**
     * Feeds the photo grid from a URL array that may be null or shorter than the grid.
     */
    private class PhotoGridAdapter extends BaseAdapter {
        private String[] urls = null;
        private Context context;

        public PhotoGridAdapter(Context context, String[] urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // Always reports four cells, so four photo slots are laid out whatever the array
            // length.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return getUrl(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null for a null array or for any position past its end, so slots beyond the
         * number of photos count as empty.
         */
        public String getUrl(int position) {
            if (urls != null && position < urls.length) {
                return urls[position];
            }
            return null;
        }

        /**
         * Reuses the recycled view when one is passed in, and only sets a model when the slot has
         * a non-empty URL.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PhotoItemView item = null;
            if (view == null) {
                item = new PhotoItemView(context);
            } else {
                item = (PhotoItemView) view;
            }
            String url = getUrl(i);
            if (!TextUtils.isEmpty(url)) {
                item.setModel(url);
            }
            return item;
        }

    }



    /**
     * The grid is disabled, not clickable, and has no item listener, so it only displays. Taps on
     * the photos area are handled by photosLayout, which opens the upload screen.
     */
    private void initPhotosPicker() {
        photosGrid = (GridView) findViewById(R.id.gv_photos_picker);
        photosGrid.setClickable(false);
        photosGrid.setPressed(false);
        photosGrid.setEnabled(false);
        photosGrid.setOnItemClickListener(null);
        if (userForm.tags != null && userForm.tags.length != 0) {
            Logger.log("devlog", "photoUrls[0] = " + userForm.tags[0] + " mUserForm.photos.size = " + userForm.tags.length);
            for (String url : userForm.tags) {
                Logger.log("devlog", "initPhotosPicker url = " + url);
            }
        } else {
            Logger.log("devlog", "mUserForm.photos = null");
        }
        // userForm.tags may be null; the adapter handles that by leaving all four slots empty.
        photosAdapter = new PhotoGridAdapter(this, userForm.tags);
        photosGrid.setAdapter(photosAdapter);
    }



    /**
     * Reads the task list from the "data" array. A missing or empty array changes nothing.
     */
    private void applyProfile(JSONObject response) {
        JSONArray array = response.optJSONArray("data");
        if (array == null || array.length() == 0) {
            return;
        }

        // Entries whose taskId is 11, 13 or 14 are kept in photosInfo, bioInfo and tagsInfo; if an
        // id repeats, the last entry wins. Other ids are ignored.
        for (int i = 0; i < array.length(); ++i) {
            Completion info = new Completion(array.optJSONObject(i));
            if (info.taskId == 11) {
                photosInfo = info;
            } else if (info.taskId == 13) {
                bioInfo = info;
            } else if (info.taskId == 14) {
                tagsInfo = info;
            }
        }

        // A task marked complete is recorded in ProfileCompletion, which helps loadProfileInfo
        // skip the request once isAllCompleted holds.
        if (photosInfo == null) {
            // No photo task in the list.
        } else if (photosInfo.isComplete) {
            ProfileCompletion.getInstance(this).markPhotoCompleted(this);
        } else {
            int taskCredits = GlobalParams.getInstance(this).featureCoins;
        }

        if (tagsInfo == null) {
            // No tags task in the list.
        } else if (tagsInfo.isComplete) {
            ProfileCompletion.getInstance(this).markTagsCompleted(this);
        } else {
            int taskCredits = GlobalParams.getInstance(this).taskCoinsCompleteProfileTags;
            // The badge shows "+N", for example "+5" for 5 credits, only when the configured
            // reward is positive and the tags are still empty.
            if (taskCredits > 0 && StringUtil.isEmpty(userForm.location)) {
                tagsCoinText.setText("+" + String.valueOf(taskCredits));
                tagsCoinLayout.setVisibility(View.VISIBLE);
            }
        }

        // The bio task follows the same rules as tags, using taskCoinsCompleteProfileTags'
        // counterpart for bio and checking the bio held in userForm.city.
        if (bioInfo == null) {
            // No bio task in the list.
        } else if (bioInfo.isComplete) {
            ProfileCompletion.getInstance(this).markBioCompleted(this);
        } else {
            int taskCredits = GlobalParams.getInstance(this).taskCoinsCompleteProfileBio;
            if (taskCredits > 0 && StringUtil.isEmpty(userForm.city)) {
                bioCoinText.setText("+" + String.valueOf(taskCredits));
                bioCoinLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
