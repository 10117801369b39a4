/*
 * Runs the profile-setup screen of a third-party sign-up: it collects a name, an age, a gender and
 * up to four photos, then registers the user. The sign-up form arrives in the intent, and each
 * picker choice and validation step writes into that form. Photos come from the camera, the
 * gallery or an album picker, pass through a 3:4 cropper into a shared cache file and fill the
 * slots from the left. The slot contents are tracked in parallel by a path map, a filled flag list
 * and a count. On Done, the photos are uploaded first and their remote URLs are put into the form
 * before the registration call is made.
 */
package com.torsavex.addf.ui.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.PhotoUploader;
import com.torsavex.addf.manager.SignManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.FbPhoto;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.ui.CropPhotoActivity;
import com.torsavex.addf.ui.iap.BuyVipRegisterActivity;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.FacebookTokenHelper;
import com.torsavex.addf.util.FileUtil;
import com.torsavex.addf.util.ImageLoader;
import com.torsavex.addf.util.ProgressHudUtil;
import com.torsavex.addf.util.ShareUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.baoyz.actionsheet.ActionSheet;
import com.github.ybq.android.spinkit.SpinKitView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mmstar.pickerview.OptionsPickerView;
import com.tool.common.utils.ClipboardUtil;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for text, clicks, focus, touch and action-sheet events, so each
 * handler tells views apart by their ids.
 */
public class RegisterProfileSetupV24Activity extends BaseSupportActivity implements TextWatcher,
        View.OnClickListener,
        ActionSheet.ActionSheetListener,
        View.OnFocusChangeListener,
        View.OnTouchListener {

    private HeaderView headerView;
    private ImageView addIcon0;
    private ImageView addIcon1;
    private ImageView addIcon2;
    private ImageView addIcon3;
    /**
     * The four photo slots each have an add icon, a photo view, a spinner and a container layout,
     * and they are addressed by index 0 to 3 through the if-chains below.
     */
    private RoundedImageView photoView0;
    private RoundedImageView photoView1;
    private RoundedImageView photoView2;
    private RoundedImageView photoView3;
    private SpinKitView loadingSpinner0;
    private SpinKitView loadingSpinner1;
    private SpinKitView loadingSpinner2;
    private SpinKitView loadingSpinner3;
    private RelativeLayout photoLayout0;
    private RelativeLayout photoLayout1;
    private RelativeLayout photoLayout2;
    private RelativeLayout photoLayout3;

    /**
     * Age and gender are edit texts that open pickers on focus, so their text changes only through
     * a picker choice or the prefill.
     */
    private EditText nameEdit, ageEdit, genderEdit;
    private Button doneButton;
    private OptionsPickerView agePicker, genderPicker;

    /**
     * The age list holds Integers 13 to 99 and the gender list holds the two localized labels; a
     * picker's selected index maps straight into these lists.
     */
    private ArrayList ageList, genderList;
    /**
     * Maps a slot index to the cached JPEG path shown there; valueAt is used as a slot index,
     * which matches the keys while they run from 0 upward without gaps.
     */
    private SparseArray<String> photoPaths;
    /**
     * Maps a local photo path to its remote URL once uploaded, so a retry of Done re-sends only
     * the photos that have no URL yet.
     */
    private Map<String, String> uploadedUrls;
    /**
     * One flag per slot, always four entries, that says whether the slot holds a photo; it decides
     * which action sheet a tap opens.
     */
    private List<Boolean> photoFilled;
    /**
     * The form shared with the registration call; the name, age, gender, photo URLs and mode are
     * all read from and written into it.
     */
    private ThirdPartySignUpForm signUpForm;

    /**
     * Set by any click, including Done; once true, photos that are still loading from the album
     * list are dropped instead of filling slots behind the user's back.
     */
    private boolean userInteracted = false;
    /**
     * The number of filled slots, which is also the index of the next free slot that savePhoto
     * fills.
     */
    private int photoNumber = 0;
    /**
     * The slot the user last tapped, which the action-sheet handlers act on; during automatic
     * album filling it is also used as a counter that stops at 3.
     */
    private int mCurrentImageId = 0;
    private File cacheDir;
    /**
     * The camera writes its output here through contentUri, and a downloaded album photo is saved
     * to the same path before cropping.
     */
    private File tempFile;
    /**
     * A plain file URI to destination.jpg, where the cropper writes its result and where
     * onActivityResult reads it back.
     */
    private Uri cropUri;
    private Uri contentUri;
    /**
     * These labels are static and are filled in by loadStrings, which must run before the pickers
     * and action sheets read them.
     */
    private static String takePhotoLabel;
    private static String fromLibraryLabel;
    private static String facebookLabel;
    private static String removeLabel;
    private static String setAsMainLabel;
    private static String maleLabel;
    private static String femaleLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a fixed order: the form is read first because the prefill and the
        // sheets depend on signUpForm, and the content view is set inside bindPhotoViews before
        // any findViewById. initPhotos builds the slot maps before initFacebookPhotoIfNeeded,
        // whose loaded bitmaps go straight into savePhoto.
        super.onCreate(savedInstanceState);
        EventTracker.logEvent(this, "register_profile_setup_show_v25");
        // The activity is registered so that ActivityStack.finishAll can close it together with
        // the earlier sign-up screens after a successful registration.
        ActivityStack.addActivity(this);
        RegisterProfileSetupV24Activity.this.signUpForm = this.getIntent()
                .getParcelableExtra("userform");
        loadStrings();
        bindPhotoViews();
        bindFormViews();
        initPhotos();
        initFacebookPhotoIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
        // Clears the crop and camera scratch files and the picture cache when the screen goes
        // away.
        prepareDirectories();
    }

    private void prepareDirectories() {
        // Deletes the two fixed scratch files, the crop output and the camera or download temp,
        // then the cache folder itself; initPhotos calls this first and then recreates
        // destination.jpg.
        File file = new File(FileUtil.getCacheDirectory(this, Environment.DIRECTORY_PICTURES) + "/destination.jpg");
        FileUtil.deleteFile(file);
        File file2 = new File(FileUtil.getCacheDirectory(this, Environment.DIRECTORY_PICTURES), "temp.jpg");
        FileUtil.deleteFile(file2);
        FileUtil.deleteFile(FileUtil.getCacheDirectory(this, Environment.DIRECTORY_PICTURES));
    }

    private void initHeader() {
        headerView = (HeaderView) findViewById(R.id.signup_title);
        headerView.setTitle(getResources().getString(R.string.profile_setup));
        // The title and the feedback link are sized in raw pixels taken from dimension resources,
        // so both follow the density-specific values.
        headerView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelOffset(R.dimen.text_size_profile_setup));
        Button back = UIUtil.createBackButton(this);
        TextView textView = UIUtil.createTitleTextView(this,
                getResources().getString(R.string.feedback), R.color.colorProfileSetupFeed);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelOffset(R.dimen.text_size_feedback));

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through onBackPressed rather than finish, so that an open picker is closed
                // before the screen is left.
                onBackPressed();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
            }
        });
        headerView.setLeftView(back);
        headerView.setRightView(textView);
    }

    private void loadStrings() {
        takePhotoLabel = getResources().getString(R.string.take_photo);
        fromLibraryLabel = getResources().getString(R.string.from_library);
        facebookLabel = getResources().getString(R.string.facebook);
        removeLabel = getResources().getString(R.string.remove);
        setAsMainLabel = getResources().getString(R.string.set_as_main);
        maleLabel = getResources().getString(R.string.male);
        femaleLabel = getResources().getString(R.string.female);
    }

    private void bindPhotoViews() {
        // The layout has to be set here because every findViewById in this and the following setup
        // methods depends on it.
        setContentView(R.layout.ac_profile_setup_v24);
        initHeader();

        addIcon0 = (ImageView) findViewById(R.id.iv_add0);
        addIcon1 = (ImageView) findViewById(R.id.iv_add1);
        addIcon2 = (ImageView) findViewById(R.id.iv_add2);
        addIcon3 = (ImageView) findViewById(R.id.iv_add3);

        loadingSpinner0 = (SpinKitView) findViewById(R.id.iv_photo_0_spin);
        loadingSpinner1 = (SpinKitView) findViewById(R.id.iv_photo_1_spin);
        loadingSpinner2 = (SpinKitView) findViewById(R.id.iv_photo_2_spin);
        loadingSpinner3 = (SpinKitView) findViewById(R.id.iv_photo_3_spin);

        photoView0 = (RoundedImageView) findViewById(R.id.iv_photo_0);
        photoView1 = (RoundedImageView) findViewById(R.id.iv_photo_1);
        photoView2 = (RoundedImageView) findViewById(R.id.iv_photo_2);
        photoView3 = (RoundedImageView) findViewById(R.id.iv_photo_3);
        photoLayout0 = (RelativeLayout) findViewById(R.id.photo_layout_0);
        photoLayout1 = (RelativeLayout) findViewById(R.id.photo_layout_1);
        photoLayout2 = (RelativeLayout) findViewById(R.id.photo_layout_2);
        photoLayout3 = (RelativeLayout) findViewById(R.id.photo_layout_3);

        // Only the containers get click listeners; a tap anywhere in a slot goes to onClick and
        // then to showPhotoOptions with that slot's index.
        photoLayout0.setOnClickListener(this);
        photoLayout1.setOnClickListener(this);
        photoLayout2.setOnClickListener(this);
        photoLayout3.setOnClickListener(this);
    }

    private void bindFormViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        ageEdit = (EditText) findViewById(R.id.et_age);
        genderEdit = (EditText) findViewById(R.id.et_gender);

        doneButton = (Button) findViewById(R.id.btn_register_done);
        doneButton.setOnClickListener(this);
        // Age and gender each get both a click and a focus listener: the first tap focuses the
        // field and opens its picker, and a later tap on the focused field reopens a picker that
        // was dismissed.
        ageEdit.setOnClickListener(this);

        ageEdit.setOnFocusChangeListener(this);
        ageEdit.addTextChangedListener(this);

        nameEdit.setOnFocusChangeListener(this);
        nameEdit.addTextChangedListener(this);

        genderEdit.setOnClickListener(this);
        genderEdit.setOnFocusChangeListener(this);
        genderEdit.addTextChangedListener(this);

        // In mode 2 the fields are prefilled from the incoming form: its country field goes into
        // the name box, a non-zero age is shown, and loginType 1 or 2 picks the male or female
        // label.
        if (signUpForm.signUpMode == 2) {
            nameEdit.setText(signUpForm.country);
            // Moves the cursor to the end of the prefilled text, for example after the fifth
            // character of a five-letter name.
            if (!TextUtils.isEmpty(nameEdit.getText())) {
                nameEdit.setSelection(nameEdit.getText().length());
            }
            if (signUpForm.age != 0) {
                ageEdit.setText(String.valueOf(signUpForm.age));
                ageEdit.setSelection(ageEdit.getText().length());
            }
            if (signUpForm.loginType == 1) {
                genderEdit.setText(getResources().getString(R.string.male));
            } else if (signUpForm.loginType == 2) {
                genderEdit.setText(getResources().getString(R.string.female));
            }
        }
        // The pickers are built after the prefill, and each starts with its first entry selected
        // whatever value was prefilled.
        initAgePicker();
        initGenderPicker();
        updateFormState();
    }

    private void loadFacebookPhotos() {
        FacebookTokenHelper.fetchPhotos(new FacebookTokenHelper.Callback() {
            @Override
            public void onResult(Object data) {
                // A null result means nothing was fetched, and the slots stay empty.
                if (data != null) {
                    // The callback hands over an untyped object that is cast to the album photo
                    // list before the thumbnails are downloaded.
                    List<FbPhoto> photoUrls = (List<FbPhoto>) data;
                    downloadFacebookPhotos(photoUrls);
                }
            }
        });
    }

    private void initPhotos() {
        // Removes leftovers from an earlier session before the crop target file is recreated
        // below.
        prepareDirectories();

        photoFilled = new ArrayList<>();
        // Starts all four slots as empty; the list is only updated with set afterwards, so its
        // size stays at four.
        for (int i = 0; i < 4; i++) {
            photoFilled.add(new Boolean(false));
        }

        cacheDir = FileUtil.getCacheDirectory(this, Environment.DIRECTORY_PICTURES);
        Logger.logDebug("devlog", "mCacheDirectory = " + cacheDir.toString());

        File destinationFile = new File(cacheDir + "/destination.jpg");
        tempFile = new File(cacheDir + "/temp.jpg");

        if (!destinationFile.exists()) {
            Logger.logDebug("devlog", "UploadPhotoActivity destinationFile not exist");
            try {
                // The crop output file is created ahead of time so that cropUri points at an
                // existing file; if creation fails, the stack trace is printed and setup goes on.
                destinationFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cropUri = Uri.fromFile(destinationFile);
        // The camera app gets a content URI through FileProvider, since it cannot be handed a raw
        // file path; the authority is the package name plus ".provider", so a provider with that
        // authority has to exist.
        contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()
                + ".provider", tempFile);

        photoPaths = new SparseArray<>(4);
        uploadedUrls = new HashMap<>();
    }

    private void initFacebookPhotoIfNeeded() {
        // Automatic filling from the album only happens when no user is logged in yet, the form is
        // in mode 2 and the photo permission has been granted.
        if (!UserManager.getInstance(this).isLoggedIn()) {
            if (signUpForm.signUpMode == 2) {
                boolean hasPermission = SignManager.getInstance().isPhotoPermissionGranted();
                if (!hasPermission) {
                    Logger.logDebug("devlog", "initFacebookPhotoIfNeeded no photo permission");
                } else {
                    // A photo list cached on the form class is reused if present; otherwise the
                    // list is fetched and then downloaded.
                    if (ThirdPartySignUpForm.sharedOptions != null) {
                        Logger.logDebug("devlog",
                                "initFacebookPhoto ThirdPartySignUpForm.cacheFbphotoList != null");
                        downloadFacebookPhotos(ThirdPartySignUpForm.sharedOptions);
                    } else {
                        loadFacebookPhotos();
                    }
                }
            }
        }
    }

    private void initGenderPicker() {
        genderList = new ArrayList<>();
        genderList.add(maleLabel);
        genderList.add(femaleLabel);
        // Index 0 is the male label and index 1 the female label, which the select listener turns
        // into loginType 1 or 2.
        genderPicker = new OptionsPickerView<>(this);
        genderPicker.setPicker(genderList);
        genderPicker.setTitleText(getResources().getString(R.string.select_gender));
        genderPicker.setCyclic(false);
        genderPicker.setSelectOptions(0);
        genderPicker.setSubmitText(getResources().getString(R.string.done));
        genderPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                // The picker index is shifted by one into the form's loginType: choosing index 1
                // stores 2 and shows the female label.
                signUpForm.loginType = options1 + 1;
                if (signUpForm.loginType == 1) {
                    genderEdit.setText(maleLabel);
                    genderEdit.setSelection(maleLabel.length());
                } else if (signUpForm.loginType == 2) {
                    genderEdit.setText(femaleLabel);
                    genderEdit.setSelection(femaleLabel.length());
                }
            }
        });
    }

    private void initAgePicker() {
        ageList = new ArrayList<>();
        // Builds the choices 13 through 99, 87 entries, so picker index i stands for age i + 13.
        for (int i = 13; i < 100; i++) {
            ageList.add(i);
        }
        agePicker = new OptionsPickerView<>(this);
        agePicker.setPicker(ageList);
        agePicker.setTitleText(getResources().getString(R.string.select_age));
        agePicker.setCyclic(false);
        agePicker.setSelectOptions(0);
        agePicker.setSubmitText(getResources().getString(R.string.done));
        agePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Reads the age back from the list rather than from the index, so index 5 gives
                // "18"; the value is shown in the field and parsed into signUpForm.age, which
                // validateAge checks.
                String text = String.valueOf(ageList.get(options1));
                ageEdit.setText(text);
                ageEdit.setSelection(text.length());
                signUpForm.age = Integer.parseInt(text);
            }
        });
    }

    private void downloadFacebookPhotos(List<FbPhoto> photoUrls) {
        // Each thumbnail is loaded on its own, so the order in which slots fill follows the order
        // in which the downloads finish, not the list order.
        for (FbPhoto photo : photoUrls) {
            ImageLoader.fetchBitmap(photo.thumbnailUrl, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // Once the user has tapped anything, later downloads are dropped so they don't
                    // overwrite or take slots the user is managing.
                    if (userInteracted) {
                        Logger.logError("devlog", "initFbPhotoWithUrls == " + userInteracted);
                        return;
                    }
                    if (mCurrentImageId >= 4) {
                        Logger.logError("devlog",
                                "initFbPhotoWithUrls mCurrentImageId = " + mCurrentImageId);
                        return;
                    }
                    if (bitmap == null || mCurrentImageId >= 4) {
                        return;
                    }
                    // savePhoto puts the bitmap in slot photoNumber; mCurrentImageId only counts
                    // the automatic saves here.
                    savePhoto(bitmap, null); // 保存并显示图片
                    if (mCurrentImageId < 3) {
                        mCurrentImageId += 1;
                    }
                }
            });
        }
    }

    private void onDoneClicked() {
        // The checks run in order, and the first failing check focuses its field and stops the
        // chain, so at most one field is flagged per tap.
        if (validateName() && validateAge() && validateGender()) {
            // With no photos the form is submitted at once; with photos, submission waits until
            // onUploadResult has URLs for all of them.
            if (photoNumber == 0) {
                finishSetup();
            } else if (photoNumber > 0) {
                uploadPhotos();
            }
        }
    }

    private void finishSetup() {
        submitProfile();
    }

    private void submitProfile() {
        // The progress HUD stays up until the registration callback dismisses it, whatever the
        // result.
        ProgressHudUtil.show(this);
        final HashMap<String, String> valueMap = new HashMap<>();
        // The same map is logged once as "start" and again as "success" or "input_invalid", with
        // the result key overwritten before each call.
        valueMap.put("result", "start");
        EventTracker.logEventWithParams(this, "register_profile_setup_v25", valueMap);
        UserManager.getInstance(this).registerThirdParty(this, signUpForm, new BoolCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // The new user's avatar URL is warmed in the image cache so the next screen
                    // can show it without waiting.
                    preloadAvatar();
                    // The value of defaultType chooses the VIP purchase screen variant; the second
                    // type also passes loginType so that screen knows the path. For any other
                    // value, no screen is started here.
                    if (ActivityStack.defaultType == ActivityStack.TYPE_FIRST) {
                        Intent intent = new Intent(RegisterProfileSetupV24Activity.this,
                                BuyVipRegisterActivity.class);
                        intent.putExtra("extra_source", 2);
                        startActivity(intent);
                    } else if (ActivityStack.defaultType == ActivityStack.TYPE_SECOND) {
                        Intent intent = new Intent(RegisterProfileSetupV24Activity.this,
                                BuyVipRegisterActivity.class);
                        intent.putExtra("extra_source", 2);
                        intent.putExtra("loginType", ActivityStack.TYPE_SECOND);
                        startActivity(intent);
                    }
                    // Closes every activity registered with ActivityStack, this one included,
                    // after the next screen has been started.
                    ActivityStack.finishAll();
                    // Drops the cached album photo list so a later sign-up doesn't reuse it.
                    clearSignUpForm();
                    // Sets a flag in preferences telling later screens to prompt the user to
                    // complete the profile.
                    PreferenceHelper.getInstance(RegisterProfileSetupV24Activity.this).putBoolean(
                            "need_prompt_complete_profile", true);
                    valueMap.put("result", "success");
                    EventTracker.logEventWithParams(RegisterProfileSetupV24Activity.this,
                            "register_profile_setup_v25", valueMap);
                } else {
                    valueMap.put("result", "input_invalid");
                    EventTracker.logEventWithParams(RegisterProfileSetupV24Activity.this,
                            "register_profile_setup_v25", valueMap);
                }
                ProgressHudUtil.dismiss();
            }
        });
    }

    private void preloadAvatar() {
        String url = UserManager.getInstance(this).user.photoUrl;
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.warmUpImage(url, true);
        }
    }

    private void clearSignUpForm() {
        if (ThirdPartySignUpForm.sharedOptions != null) {
            ThirdPartySignUpForm.sharedOptions = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false lets the touch event go on to the normal click and focus handling.
        return false;
    }

   @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean  mPermissionGranted =true;
        // Only request code 10001, used for both the camera and storage requests, is checked; any
        // other code leaves the flag true and shows no toast.
        if (requestCode == 10001) {
            if (grantResults == null || grantResults.length == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = false;
            }
        }
        if (!mPermissionGranted) {
            // A denial only shows a toast, and a grant does nothing further here, so the user taps
            // the slot again to go on.
            ToastUtils.showToast(this, getString(R.string.permission_denied));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug("devlog", "onActivityResult requestCode = " + requestCode
                + " resultCode = " + resultCode);
        // Request code 1 is the camera: the photo is already in tempFile, so its content URI is
        // sent to the cropper, and a cancelled capture or a missing file ends here.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK || tempFile == null || !tempFile.exists())
                return;
            startCrop(contentUri);
        }
        // Request code 2 is the gallery pick, whose data URI goes straight to the cropper; the
        // result code is not checked, but a cancel carries no data and returns.
        if (requestCode == 2) {
            if (data == null || data.getData() == null) {
                return;
            }
            startCrop(data.getData());
        }
        // Request code 3 is the album picker, which returns a photo URL that has to be downloaded
        // before it can be cropped.
        if (requestCode == 3 &&
                resultCode == Activity.RESULT_OK) {
            handleFacebookPhotoResult(data);
        }

        // 69 is the crop request code, 96 its error result code
        if (requestCode == 69 && requestCode != 0) {
            if (resultCode == 96 || resultCode != Activity.RESULT_OK) {
                Logger.logError("devlog", "RegisterProfileSetupV24Activity onActivityResult resultCode = " + resultCode
                        + " RESULT_ERROR or RESULT_NO_OK");
            } else {
                try {
                    // Reads the cropped image back from destination.jpg, the file startCrop named
                    // as the output.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cropUri);
                    if (bitmap != null) {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        int percent = 100;
                        // The bitmap's in-memory size in KB, not its file size; for example, 449
                        // by 600 pixels at 4 bytes each is 1,077,600 bytes, which gives 1052.
                        int byteCounts = bitmap.getByteCount() / 1024;
                        Logger.logDebug("devlogCrop",
                                "width = " + bitmap.getWidth() + " height = " + bitmap.getHeight()
                                        + " density = " + bitmap.getDensity());
                        Logger.logDebug("devlogCrop", "byteCounts = " + byteCounts + " percent = " + percent);
                        while (byteCounts > 1125) {
                            percent -= 5;
                            bitmap.compress(Bitmap.CompressFormat.JPEG, percent, os);
                            byteCounts = bitmap.getByteCount() / 1024;
                            Logger.logDebug("devlogCrop", "byteCounts = " + byteCounts + " percent = " + percent);
                        }
                        // The cropped bitmap fills the next free slot the same way an automatic
                        // album photo does.
                        savePhoto(bitmap, null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleFacebookPhotoResult(Intent data) {
        Logger.logDebug("devlog", "resultForFbPhoto");

        // The picker returns only a URL, so the image is downloaded to the shared temp path and
        // then cropped from that local file.
        String fbPhotoUrl = data.getStringExtra("photo_url");
        final String tempPath = cacheDir + "/temp.jpg";
        ProgressHudUtil.show(this);
        ImageLoader.saveImage(fbPhotoUrl, tempPath, new BoolCallback() {
            @Override
            public void onResult(boolean result) {
                // The HUD is dismissed before the branch, so it closes whether or not the download
                // succeeded.
                ProgressHudUtil.dismiss();
                File file = new File(tempPath);
                if (result && file.exists()) {
                    startCrop(Uri.fromFile(file));
                } else {
                    ToastUtils.showToast(RegisterProfileSetupV24Activity.this,
                            getString(R.string.please_retry));
                }
            }
        });
    }

    private void startCrop(Uri uri) {
        // Every source ends here, with a 3:4 crop capped at 449 by 600 and written to cropUri; the
        // result comes back to onActivityResult with the crop request code.
        com.kevin.crop.UCrop.of(uri, cropUri)
                .withAspectRatio(3.0F, 4.0F)
                .withMaxResultSize(449, 600)
                .withTargetActivity(CropPhotoActivity.class)
                .start(this);
    }

    /**
     * 保存并显示图片
     */
    private void savePhoto(Bitmap bitmap, String url) {
        // Shows the bitmap in the next free slot, writes it to a new timestamped JPEG in the
        // picture cache, records the path for that slot, and advances the slot count.
        Logger.logDebug("devlog", "saveAndShowPhoto");
        showPhotoAt(bitmap, photoNumber);
        // When all four slots are taken, nothing is stored and the count stays at 4.
        if (photoNumber == 4) {
            Logger.logError("devlog", "devlog to do mPhotoNumber = 4");
            return;
        }

        // The millisecond timestamp keeps file names distinct, so each saved photo has its own
        // entry in the uploaded-URL map.
        String filePath = FileUtil.getCacheDirectory(this, Environment.DIRECTORY_PICTURES)
                .toString()
                + File.separator + System.currentTimeMillis() + ".jpg";
        FileUtil.saveBitmap(bitmap, filePath);
        Logger.logDebug("devlog", "photoPosition = " + photoNumber + " filePath = " + filePath.toString());

        photoPaths.put(photoNumber, filePath.toString());
        // Only records a remote URL when one is given; every current caller passes null, so the
        // photo stays pending until it is uploaded.
        markPhotoUploaded(filePath.toString(), url);

        photoFilled.set(photoNumber, true);
        // Advancing the count makes the next slot the target and lets refreshPhotoLayout show one
        // more container.
        photoNumber += 1;
        refreshPhotoLayout();
    }

    /**
     * Hides the slot's spinner and shows the bitmap along with the slot's add icon.
     */
    private void showPhotoAt(Bitmap bitmap, int position) {
        if (position == 0) {
            loadingSpinner0.setVisibility(View.GONE);
            photoView0.setImageBitmap(bitmap);
            photoView0.setVisibility(View.VISIBLE);
            addIcon0.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            loadingSpinner1.setVisibility(View.GONE);
            photoView1.setImageBitmap(bitmap);
            photoView1.setVisibility(View.VISIBLE);
            addIcon1.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            loadingSpinner2.setVisibility(View.GONE);
            photoView2.setImageBitmap(bitmap);
            photoView2.setVisibility(View.VISIBLE);
            addIcon2.setVisibility(View.VISIBLE);
        } else if (position == 3) {
            loadingSpinner3.setVisibility(View.GONE);
            photoView3.setImageBitmap(bitmap);
            photoView3.setVisibility(View.VISIBLE);
            addIcon3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when photos are reordered: a null bitmap, when a file failed to load, turns the slot
     * into a spinner with the photo hidden, and a real bitmap replaces the image shown.
     */
    private void setPhotoImage(int position, Bitmap bitmap) {
        Logger.logDebug("devlog", "setImage position = " + position);
        if (bitmap == null) {
            showPhotoLoading(position);
            Logger.logDebug("devlog", "setImage setLoadImage");
        }
        if (position == 0) {
            if (bitmap == null) {
                photoView0.setVisibility(View.GONE);
            } else {
                photoView0.setImageBitmap(bitmap);
                photoView0.setVisibility(View.VISIBLE);
            }
        } else if (position == 1) {
            if (bitmap == null) {
                photoView1.setVisibility(View.GONE);
            } else {
                photoView1.setImageBitmap(bitmap);
                photoView1.setVisibility(View.VISIBLE);
            }
        } else if (position == 2) {
            if (bitmap == null) {
                photoView2.setVisibility(View.GONE);
            } else {
                photoView2.setImageBitmap(bitmap);
                photoView2.setVisibility(View.VISIBLE);
            }
        } else if (position == 3) {
            if (bitmap == null) {
                photoView3.setVisibility(View.GONE);
            } else {
                photoView3.setImageBitmap(bitmap);
                photoView3.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showPhotoLoading(int position) {
        if (position == 0) {
            addIcon0.setVisibility(View.GONE);
            loadingSpinner0.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            addIcon1.setVisibility(View.GONE);
            loadingSpinner1.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            addIcon2.setVisibility(View.GONE);
            loadingSpinner2.setVisibility(View.VISIBLE);
        } else if (position == 3) {
            addIcon3.setVisibility(View.GONE);
            loadingSpinner3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a slot to its empty look: no spinner, no photo, and the add icon shown.
     */
    private void resetPhotoSlot(int position) {
        if (position == 0) {
            loadingSpinner0.setVisibility(View.GONE);
            photoView0.setVisibility(View.GONE);
            addIcon0.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            loadingSpinner1.setVisibility(View.GONE);
            photoView1.setVisibility(View.GONE);
            addIcon1.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            loadingSpinner2.setVisibility(View.GONE);
            photoView2.setVisibility(View.GONE);
            addIcon2.setVisibility(View.VISIBLE);
        } else if (position == 3) {
            loadingSpinner3.setVisibility(View.GONE);
            photoView3.setVisibility(View.GONE);
            addIcon3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one container beyond the filled slots so there is always a slot to tap until all four
     * are used; for example, a count of 2 shows slots 0 to 2. Hidden containers use INVISIBLE, so
     * the grid keeps its layout.
     */
    private void refreshPhotoLayout() {
        Logger.logDebug("devlog", "refreshPhotoLayoutNum mPhotoNumber = " + photoNumber);
        if (photoNumber == 0) {
            photoLayout0.setVisibility(View.VISIBLE);
            photoLayout1.setVisibility(View.INVISIBLE);
            photoLayout2.setVisibility(View.INVISIBLE);
            photoLayout3.setVisibility(View.INVISIBLE);
        } else if (photoNumber == 1) {
            photoLayout0.setVisibility(View.VISIBLE);
            photoLayout1.setVisibility(View.VISIBLE);
            photoLayout2.setVisibility(View.INVISIBLE);
            photoLayout3.setVisibility(View.INVISIBLE);
        } else if (photoNumber == 2) {
            photoLayout0.setVisibility(View.VISIBLE);
            photoLayout1.setVisibility(View.VISIBLE);
            photoLayout2.setVisibility(View.VISIBLE);
            photoLayout3.setVisibility(View.INVISIBLE);
        } else if (photoNumber == 3 || photoNumber == 4) {
            photoLayout0.setVisibility(View.VISIBLE);
            photoLayout1.setVisibility(View.VISIBLE);
            photoLayout2.setVisibility(View.VISIBLE);
            photoLayout3.setVisibility(View.VISIBLE);
        } else {
            Logger.logError("devlog", "refreshPhotoLayoutNum mPhotoNumber = " + photoNumber);
        }
    }

    private void uploadPhotos() {
        Logger.logDebug("devlog", "uploadPhotos mPhotoNumber = " + photoNumber);

        List<PhotoUploader.PhotoItem> files = new ArrayList<>();
        // Builds one upload item per filled slot with the slot index as its type; a photo whose
        // path already has a URL goes in with that URL, so it isn't sent again.
        for (int i = 0; i < photoNumber; i++) {
            String filePath = photoPaths.valueAt(i);
            Logger.logDebug("devlog", "uploadPhotos file = " + filePath);
            if (!isPhotoUploaded(filePath)) {
                files.add(new PhotoUploader.PhotoItem(null, filePath, i));
            } else {
                files.add(new PhotoUploader.PhotoItem(uploadedUrls.get(filePath), filePath, i));
            }
        }
        PhotoUploader.getInstance().uploadPhotos(this, files,
                new PhotoUploader.BatchCallback() {
                    @Override
                    public void onAllUploaded(List<PhotoUploader.PhotoItem> items) {
                        // The batch callback gets all items back at once, each with a URL if its
                        // upload worked.
                        onUploadResult(items);
                    }
                });
    }

    private void onUploadResult(List<PhotoUploader.PhotoItem> files) {
        Logger.logDebug("devlog", "checkUploadResult size = " + files.size() + " mPhotoNumber = " + photoNumber);

        boolean uploadSuccess = true;
        // This local array hides the field of the same name; it collects the URLs in slot order by
        // using each item's type as the index.
        String[] uploadedUrls = new String[files.size()];
        for (PhotoUploader.PhotoItem item : files) {
            // Successful URLs are stored even when other items failed, so the next tap on Done
            // only re-uploads what is still missing.
            markPhotoUploaded(item.path, item.url);
            if (TextUtils.isEmpty(item.url)) {
                // Any empty URL blocks the submission; nothing else happens here, and the user has
                // to tap Done again.
                uploadSuccess = false;
            } else {
                uploadedUrls[item.type] = item.url;
            }
        }

        if (uploadSuccess) {
            signUpForm.tags = uploadedUrls;
            Logger.logDebug("devlog", "checkUploadResult dismissProgressDialog");
            finishSetup();
        }
    }

    private boolean validateName() {
        // The trimmed name is stored in the form's country field whether it is valid or not, and
        // that field is what the registration sends.
        signUpForm.country = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(signUpForm.country)) {
            ToastUtils.showToast(this, getString(R.string.nickname_beyond_empty));
            nameEdit.requestFocus();
            return false;
        } else if (signUpForm.country.length() > 30) {
            ToastUtils.showToast(this, getString(R.string.nickname_beyond_30_chars));
            nameEdit.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateAge() {
        // An age of 0 means no age has been chosen, since it is set only by the age picker or the
        // prefill; focusing the field opens the picker through onFocusChange.
        if (signUpForm.age == 0) {
            ageEdit.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateGender() {
        // Checks only the visible text; the form's loginType is set by the picker or already
        // present in the prefill.
        String genderText = genderEdit.getText().toString().trim();
        if (TextUtils.isEmpty(genderText)) {
            genderEdit.requestFocus();
            return false;
        }
        return true;
    }

    private void updateFormState() {

    }

    private boolean dismissPicker(OptionsPickerView picker) {
        // Returns true only when it actually closed a showing picker, so the back press is used up
        // by that.
        if (picker != null && picker.isShowing()) {
            picker.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateFormState();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open age or gender picker and only leaves the screen when
        // neither is showing.
        if (dismissPicker(agePicker)) {
            return;
        }
        if (dismissPicker(genderPicker)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index refers to the position in the sheet shown by showPhotoOptions. Position 0
        // removes a filled photo or opens the camera, position 1 sets the main photo or opens the
        // gallery, and position 2 opens the album picker. The order of the sheet's labels must
        // therefore stay in step with this switch.
        switch (index) {
            case 0:
                takePhotoOrRemove();
                break;
            case 1:
                setAsMainPhoto();
                break;
            case 2:
                pickFacebookPhoto();
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int vid = v.getId();
        if (vid == R.id.et_age) {
            if (hasFocus) {
                // The keyboard is turned off for this field so that focusing it shows only the
                // picker; leaving the field closes the picker.
                disableSoftInput(ageEdit);
                agePicker.show();
            } else {
                agePicker.dismiss();
            }
        } else if (vid == R.id.et_gender) {
            if (hasFocus) {
                disableSoftInput(genderEdit);
                genderPicker.show();
            } else {
                genderPicker.dismiss();
            }
        } else if (vid == R.id.et_name) {
            if (!hasFocus) {
                // Hides the keyboard when the name field loses focus, for example when the user
                // moves on to the age field.
                ClipboardUtil.hideKeyboard(RegisterProfileSetupV24Activity.this, v);
            }
        }
    }

    private void disableSoftInput(EditText edit) {
        try {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            // setShowSoftInputOnFocus(false) is called through reflection; if the lookup or call
            // throws, the error is printed and the keyboard may still show.
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.invoke(edit, false);
            setShowSoftInputOnFocus.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Logger.logDebug("devlog", "onClick Click a ImageView");
        // Any click, including the age field and Done, stops the automatic album photo filling.
        userInteracted = true;
        int vid = v.getId();
        // The photo and form branches are separate chains, and a view id matches at most one
        // branch across both.
        if (vid == R.id.photo_layout_0) {
            showPhotoOptions(0);
        } else if (vid == R.id.photo_layout_1) {
            showPhotoOptions(1);
        } else if (vid == R.id.photo_layout_2) {
            showPhotoOptions(2);
        } else if (vid == R.id.photo_layout_3) {
            showPhotoOptions(3);
        }

        if (vid == R.id.et_age) {
            Logger.logDebug("devlog", "onClick et_age");
            // Reopens the picker when the field is already focused, because then no focus change
            // fires to show it.
            if (v.hasFocus() && !agePicker.isShowing()) {
                agePicker.show();
            }
        } else if (vid == R.id.et_gender) {
            Logger.logDebug("devlog", "onClick et_gender");
            if (v.hasFocus() && !genderPicker.isShowing()) {
                genderPicker.show();
            }
        } else if (vid == R.id.btn_register_done) {
            onDoneClicked();
        }
    }

    private void showPhotoOptions(int position) {
        userInteracted = true;
        // Remembers the tapped slot for the sheet handlers, which read mCurrentImageId when a
        // button is pressed.
        mCurrentImageId = position;
        // A filled slot offers remove, and for slots other than 0 also "set as main"; an empty
        // slot offers its sources by mode, with mode 2 adding the album option. Any other mode
        // shows no sheet.
        if (photoFilled.get(mCurrentImageId)) {
            if (mCurrentImageId == 0) {
                showPhotoSheet(new String[] { removeLabel });
            } else {
                showPhotoSheet(new String[] { removeLabel, setAsMainLabel });
            }
        } else if (signUpForm.signUpMode == 2) {
            showPhotoSheet(new String[] { takePhotoLabel, fromLibraryLabel, facebookLabel });
        } else if (signUpForm.signUpMode == 3) {
            showPhotoSheet(new String[] { takePhotoLabel, fromLibraryLabel });
        } else {
            Logger.logDebug("devlog", "mUserForm.type = " + signUpForm.signUpMode);
        }
    }

    private void showPhotoSheet(String[] items) {
        // A null list falls back to the gallery and camera labels; all current callers pass a
        // list.
        if (items == null) {
            items = new String[] { getResources().getString(R.string.from_library),
                    getResources().getString(R.string.take_photo) };
        }
        // This activity is the listener, so a button press comes back through onOtherButtonClick
        // with that button's position.
        ActionSheet.createBuilder(RegisterProfileSetupV24Activity.this,
                getSupportFragmentManager())
                .setCancelButtonTitle(getResources().getString(R.string.cancel))
                .setOtherButtonTitles(items)
                .setCancelableOnTouchOutside(true)
                .setListener(RegisterProfileSetupV24Activity.this)
                .show();
    }

    private void markPhotoUploaded(String path, String url) {
        // An empty or null URL is ignored, so the path still counts as not uploaded.
        if (!TextUtils.isEmpty(url)) {
            uploadedUrls.put(path, url);
            Logger.logDebug("devlog", "markPhotoFileAsUploaded file " + path + " url = " + url);
        }
    }

    private boolean isPhotoUploaded(String path) {
        // A path counts as uploaded only if a non-empty URL is stored for it.
        return !TextUtils.isEmpty(uploadedUrls.get(path));
    }

    private void removeCurrentPhoto() {
        // Shifts every photo after the removed slot one place to the left. For example, with three
        // photos and slot 0 removed, slots 1 and 2 move to 0 and 1, and slot 2 is cleared. The
        // last filled slot is then reset and marked empty, and the caller lowers photoNumber.
        int nextImageId = mCurrentImageId + 1;
        Logger.logDebug("devlog", "reArrangePhotosPosition mCurrentImageId = "
                + mCurrentImageId + "phoneNumber = " + photoNumber);

        if (nextImageId < photoNumber) {
            for (int i = mCurrentImageId; i < photoNumber - 1; i++) {
                Logger.logDebug("devlog", "i ===" + i);
                String photoFile = photoPaths.valueAt(i + 1);
                Logger.logDebug("devlog", "nextFile = " + photoFile);
                // Each step copies the next slot's path down and blanks the source, so by the end
                // only the old last slot has an empty path.
                photoPaths.setValueAt(i, photoPaths.valueAt(i + 1));
                photoPaths.setValueAt(i + 1, "");
                // The moved photo is reloaded from its cached file, because the slot views keep
                // bitmaps only, not paths.
                Bitmap image = FileUtil.loadBitmap(photoFile);
                setPhotoImage(i, image);
            }
        } else {
            // Removing the last filled photo needs no shifting; its path is blanked, and the slot
            // is reset below.
            if (nextImageId == photoNumber) {
                photoPaths.setValueAt(mCurrentImageId, "");
            }
        }

        resetPhotoSlot(photoNumber - 1);
        photoFilled.set(photoNumber - 1, false);
    }

    private void takePhotoOrRemove() {
        if (mCurrentImageId >= 4) {
            Logger.logError("devlog", "clickButton2 == " + mCurrentImageId);
            return;
        }
        // Position 0 in the sheet means remove for a filled slot and the camera for an empty one;
        // the count is lowered only after the shift, which uses the old count.
        if (photoFilled.get(mCurrentImageId)) {
            removeCurrentPhoto();
            photoNumber -= 1;
            refreshPhotoLayout();
        } else {
            openCamera();
        }
    }

    private void setAsMainPhoto() {
        if (mCurrentImageId >= 4) {
            Logger.logError("devlog", "clickButton2 == " + mCurrentImageId);
            return;
        }
        // Position 1 means "set as main" for a filled slot: its path is swapped with slot 0's and
        // both slots are reloaded from disk. For an empty slot it opens the gallery.
        if (photoFilled.get(mCurrentImageId)) {
            String original = photoPaths.valueAt(mCurrentImageId);
            photoPaths.setValueAt(mCurrentImageId, photoPaths.valueAt(0));
            photoPaths.setValueAt(0, original);

            Bitmap current = FileUtil.loadBitmap(photoPaths.valueAt(0));
            setPhotoImage(0, current);

            current = FileUtil.loadBitmap(photoPaths.valueAt(mCurrentImageId));
            setPhotoImage(mCurrentImageId, current);
        } else {
            openGallery();
        }
    }

    private void pickFacebookPhoto() {
        if (mCurrentImageId >= 4) {
            Logger.logError("devlog", "clickButton2 == " + mCurrentImageId);
            return;
        }
        // The album picker's result comes back as request code 3 and goes to
        // handleFacebookPhotoResult.
        Intent intent = new Intent(this, FbAlbumPickerActivity.class);
        try {
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFeedback() {
        EventTracker.logEvent(this, "register_profile_setup_feedback_click_v25");
        ShareUtil.sendFeedbackEmail(this);
    }

    private void openCamera() {
        // The runtime check only applies when the manifest declares the camera permission and the
        // device runs Android 6.0 or later; otherwise the capture intent starts at once.
        if (isPermissionDeclared(this, "android.permission.CAMERA") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {

            boolean isFirstRequest = PreferenceHelper.getInstance(this).getBoolean(
                    "is_first_request_permission_camera", true);
            // shouldShowRequestPermissionRationale is also false before the first request, which
            // is why a stored first-request flag is combined with it; when both are false, the
            // user is sent to the app's settings page instead.
            if (isFirstRequest || shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                ActivityCompat.requestPermissions(this,
                        new String[]{ "android.permission.CAMERA" }, 10001);
                if (isFirstRequest) {
                    PreferenceHelper.getInstance(this).putBoolean("is_first_request_permission_camera", false);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_grant_camera_permission));
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                try {
                    startActivityForResult(intent, 10002);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full-size photo to tempFile through contentUri, and request
            // code 1 then crops it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openGallery() {
        // Unlike the camera, the storage permission is asked for on every tap while it is missing,
        // and after a denial the user taps again to open the gallery.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ "android.permission.READ_EXTERNAL_STORAGE" }, 10001);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                // Reached when no app can handle the pick intent, so the user is asked to choose
                // another way.
                ToastUtils.showToast(this, getString(R.string.please_choose_other_set_way));
                e.printStackTrace();
            }
        }
    }

    /*
     * Checks whether the permission is declared in the manifest.
     * @param context the context
     * @param permission the permission name, such as
     * Manifest.permission.ACCESS_COARSE_LOCATION
     * @return true if the permission is declared, false otherwise
     */
    public boolean isPermissionDeclared(Context context, String permission) {
        // Reads the list of permissions the package requests from the package manager and compares
        // them by exact string; a missing list or an unknown package gives false.
        String packagename = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packagename, PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                for (String s : permissions) {
                    if (s.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }
}
