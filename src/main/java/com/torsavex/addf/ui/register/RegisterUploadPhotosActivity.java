/*
 * Manages four profile photo slots (slot 0 is the main photo) while signing up or editing a
 * profile. onCreate reads the form and the "source" extra, then builds the views and cache files.
 * It then fills slots from the form's existing urls or, for some Facebook sign-ups, from Facebook
 * thumbnails. Tapping a slot opens an action sheet that leads to the camera, the library, the
 * Facebook album, removing a photo or setting it as main; picked images pass through the crop
 * screen and land in the next free slot. photoCount, photoFiles, photoLoaded and uploadedUrls must
 * stay in step, and the title-bar button uploads everything through PhotoUploader, then ends
 * according to source.
 */
package com.torsavex.addf.ui.register;

import android.Manifest;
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
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.PhotoUploader;
import com.torsavex.addf.manager.SignManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.model.FbPhoto;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.ui.CropPhotoActivity;
import com.torsavex.addf.util.FacebookTokenHelper;
import com.torsavex.addf.util.FileUtil;
import com.torsavex.addf.util.ImageLoader;
import com.torsavex.addf.util.ListUtil;
import com.torsavex.addf.util.ProgressHudUtil;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.baoyz.actionsheet.ActionSheet;
import com.github.ybq.android.spinkit.SpinKitView;
import com.kevin.crop.UCrop;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;
import com.tool.common.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the four slot layouts and as the listener for the action
 * sheets it shows.
 */
public class RegisterUploadPhotosActivity extends BaseSupportActivity implements View.OnClickListener,
		ActionSheet.ActionSheetListener {

private static final String TAG = "photolog";
/**
 * Possible values of the "source" extra; a missing extra gives 0, which matches none of them, so
 * the button reads Skip or Next and onUploadResult takes no final step.
 */
private static final int SOURCE_EDITPROFILE_ACTIVITY = 1;
private static final int SOURCE_FAKEPAGE_ACTIVITY = 2;
private static final int SOURCE_FIRST_UPLOAD_PHOTO = 3;
/**
 * Compared with userForm.signUpMode; showPhotoMenu also tests modes 1 and 3 as plain numbers.
 */
private static final int SIGN_TYPE_FACEBOOK = 2;
/**
 * Request codes told apart in onActivityResult; the three photo sources share no code with each
 * other or with the crop screen.
 */
private static final int REQUEST_CODE_TAKE_PHOTO = 1;
private static final int REQUEST_CODE_FROM_LIB = 2;
private static final int REQUEST_CODE_FACEBOOK_PHOTO = 3;
private static final int REQUEST_CODE_CROP = 69;
/**
 * Compared with resultCode, not requestCode, in the crop branch.
 */
private static final int RESULT_CODE_CROP_ERROR = 96;
/**
 * Also used for the storage request in pickFromLibrary, so onRequestPermissionsResult shows the
 * same denial toast for either permission.
 */
private static final int PERMISSION_REQUEST_CODE_CAMERA = 10001;
/**
 * onActivityResult has no branch for this code, so coming back from the settings screen changes
 * nothing until the user taps a slot again.
 */
private static final int REQUEST_CODE_PERMISSION_SETTING_CAMERA = 10002;
/**
 * Kilobytes, compared with getByteCount()/1024. For a 449 by 600 crop at 4 bytes per pixel that is
 * 449*600*4/1024 = 1052, below 1125.
 */
private static final int TARGET_SIZE = 1125;
/**
 * Number of JPEG quality points dropped on each pass of the compression loop.
 */
private static final int SIZE_INTERVAL = 5;
/**
 * Preference key; it defaults to true, so the first camera request is treated as the first one.
 */
private static final String IS_FIRST_REQUEST_PERMISSION_CAMERA = "is_first_request_permission_camera";

private HeaderView headerView;
private ImageView cameraIcon;
/**
 * Each slot has a spinner, an image and a layout, picked by the same if-chains on position 0 to 3.
 */
private SpinKitView mainSpinner, photo1Spinner, photo2Spinner, photo3Spinner;
private RoundedImageView mainImage, photo1Image, photo2Image, photo3Image;
private RelativeLayout photoLayout0, photoLayout1, photoLayout2, photoLayout3;
private ThirdPartySignUpForm userForm;
/**
 * currentPosition is the slot last tapped, and the Facebook preloading also moves it forward;
 * source comes from the intent.
 */
private int currentPosition=0, source=0;
/**
 * Set on the first slot tap; after that, late Facebook thumbnails no longer fill slots.
 */
private boolean photoPicked=false;
private ImageView add1Icon;
/**
 * The add icon of slot 2, hidden and shown like add1Icon and add3Icon.
 */
private ImageView photoPickIntentLauncher;
private ImageView add3Icon;
private TextView nextButton;
/**
 * Slot index to cached file path; an empty string marks a slot cleared by shiftPhotosLeft. The
 * keys run 0 to photoCount-1, which valueAt relies on.
 */
private SparseArray<String> photoFiles;
/**
 * Number of filled slots, and so also the index of the next free one.
 */
private int photoCount =0;
private File cacheDirectory;
private TextView cameraLabel;
private Uri destinationUri;
private Uri cameraOutputUri;
/**
 * Cached file path to remote url; a path with a url needs no new upload.
 */
private Map<String, String> uploadedUrls;
/**
 * One flag per slot, telling the menu and the option handlers whether the slot holds a photo.
 */
private List<Boolean> photoLoaded;
/**
 * Receives the full camera image and also the downloaded Facebook album photo.
 */
private File tempFile;
/**
 * Set by connectFacebook before its request, and read by its callback for the tracked event.
 */
private int uploadTimes=0;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	EventTracker.logEvent(this, "signup_profile_photo_page_show");
	ActivityStack.addActivity(this);

	// onPrepared must run before initPhotosFromUserForm, because it creates the lists and maps
	// that loadProfilePhoto writes into.
	Intent intent = getIntent();
	userForm = intent.getParcelableExtra("userform");
	source = intent.getIntExtra("source", 0);
	// For these sources the form is rebuilt from the logged-in user, replacing any "userform"
	// extra.
	if(source == SOURCE_FAKEPAGE_ACTIVITY || source == SOURCE_FIRST_UPLOAD_PHOTO){
		userForm = new ThirdPartySignUpForm(UserManager.getInstance(this).user);
	}
	initViews();
	onPrepared();
	initPhotosFromUserForm();
	initFacebookPhotoIfNeeded();
}

//load the photos that the user has already uploaded
private void initPhotosFromUserForm() {
	// Each url reserves the next slot. A first upload starts with empty slots, and a fifth url
	// falls into the photoCount == 4 branch, where it is only logged.
	if(source == SOURCE_EDITPROFILE_ACTIVITY || source == SOURCE_FAKEPAGE_ACTIVITY){
		if(userForm.tags!=null){
			for (String url : userForm.tags) {
				loadProfilePhoto(url);
			}
		}
	}
}

//prepare the cache files of the photos
private void onPrepared() {
	// Clears leftover destination and temp files from an earlier run before new ones are made.
	prepareCacheFiles();
	photoLoaded = new ArrayList<Boolean>();
	// Four flags, one per slot, all empty at first.
	for (int i = 0; i<4; i++){
		photoLoaded.add(new Boolean(false));
	}
	cacheDirectory = FileUtil.getCacheDirectory(this, Environment.DIRECTORY_PICTURES);		
	Logger.debug(TAG,"cacheDirectory = " + cacheDirectory.toString());
	File destinationFile = new File(cacheDirectory + "/destination.jpg");
	tempFile = new File(cacheDirectory + "/temp.jpg");
	if(!destinationFile.exists()){
		Logger.debug(TAG, "UploadPhotoActivity destinationFile not exist");
		try {
			destinationFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	destinationUri = Uri.fromFile(destinationFile);
	// The camera app writes into temp.jpg through a content uri, so the FileProvider authority
	// must be the package name plus ".provider".
	cameraOutputUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", tempFile);
	photoFiles = new SparseArray<String>(4);
	uploadedUrls = new HashMap<String, String>();
}

//delete the cache images of the photos
private void prepareCacheFiles(){
	// Also called from onDestroy. It removes both fixed files and then asks FileUtil to delete the
	// pictures cache directory.
	File cacheDirectoryTemp = FileUtil.getCacheDirectory(this, Environment.DIRECTORY_PICTURES);
	File destinationFile = new File(cacheDirectoryTemp + "/destination.jpg");
	File tempFileTemp = new File(cacheDirectoryTemp, "temp.jpg");
	FileUtil.deleteFile(destinationFile);
	FileUtil.deleteFile(tempFileTemp);
	FileUtil.deleteFile(cacheDirectoryTemp);
}

//res related to the titlebar, skip, done, next button
private void setupTitleBar() {
	headerView = findViewById(R.id.upload_photos_titleview);
	headerView.setTitle("Profile Photo");
	Button backButton = UIUtil.createBackButton(this);
	// Starts with empty text; updateNextButton at the end of this method sets Skip, Next or Done.
	nextButton = UIUtil.createTitleTextView(this,"",R.color.charcoalGrey);
	backButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	});
	nextButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EventTracker.logEvent(RegisterUploadPhotosActivity.this, "signup_profile_photo_page_click_next");
			onNextClicked();
		}
	});
	headerView.setLeftView(backButton);
	headerView.setRightView(nextButton);
	updateNextButton();
}

//judge whether the photo is uploaded
private boolean isUploaded(String file){
	// A missing or empty url both count as not uploaded, so that file is sent on the next upload.
	String url = uploadedUrls.get(file);
	return !TextUtils.isEmpty(url);
}

//bind the views of the photo slots
private void initViews(){
	// setupTitleBar runs here, before onPrepared, which works because updateNextButton only reads
	// photoCount, still 0.
	setContentView(R.layout.ac_upload_photos);
	setupTitleBar();

	cameraLabel = findViewById(R.id.tv_camera);
	cameraIcon = findViewById(R.id.iv_camera);
	add1Icon = findViewById(R.id.iv_add1);
	photoPickIntentLauncher = findViewById(R.id.iv_add2);
	add3Icon = findViewById(R.id.iv_add3);

	mainSpinner = findViewById(R.id.iv_photo_main_spin);
	photo1Spinner = findViewById(R.id.iv_photo_1_spin);
	photo2Spinner = findViewById(R.id.iv_photo_2_spin);
	photo3Spinner = findViewById(R.id.iv_photo_3_spin);
	mainImage = findViewById(R.id.iv_photo_main);
	photo1Image = findViewById(R.id.iv_photo_1);
	photo2Image = findViewById(R.id.iv_photo_2);
	photo3Image = findViewById(R.id.iv_photo_3);

	photoLayout0 = findViewById(R.id.photo_layout_0);
	photoLayout1 = findViewById(R.id.photo_layout_1);
	photoLayout2 = findViewById(R.id.photo_layout_2);
	photoLayout3 = findViewById(R.id.photo_layout_3);

	photoLayout0.setOnClickListener(this);
	photoLayout1.setOnClickListener(this);
	photoLayout2.setOnClickListener(this);
	photoLayout3.setOnClickListener(this);
}

//show the photos menu when you click the photo button
private void showPhotoMenu(final int position){
	// Set even when no sheet is shown, which stops Facebook preloading from filling more slots.
	photoPicked = true;
	currentPosition = position;
	// The button index that onOtherButtonClick receives means Remove or Take Photo for index 0,
	// and Set as Main or From Library for index 1. The handlers tell them apart by reading
	// photoLoaded again.
	if (photoLoaded.get(currentPosition)) {
		if (currentPosition==0) {
			showActionSheet(new String[]{"Remove"});
		}else{
			showActionSheet(new String[]{"Remove", "Set as Main"});
		}
	} else {
		// For an empty slot the choices depend on sign-up mode and source; mode 1 from any other
		// source shows no sheet and only logs.
		if (userForm.signUpMode == SIGN_TYPE_FACEBOOK || source == SOURCE_FAKEPAGE_ACTIVITY) {
			showActionSheet(new String[]{"Take Photo", "From Library", "Facebook"});
		}else if(userForm.signUpMode == 3){
			showActionSheet(new String[]{"Take Photo", "From Library"});
		}else if(userForm.signUpMode == 1 && (source == SOURCE_EDITPROFILE_ACTIVITY
				||source == SOURCE_FIRST_UPLOAD_PHOTO)){
			showActionSheet(new String[]{"Take Photo", "From Library"});
		}else{
			Logger.debug(TAG, "userForm.type = " + userForm.signUpMode);
		}
	}
}

private void showActionSheet(String[] operations){
	if (operations == null) {operations = new String[]{"From Library", "Take Photo"}; }
	// The order of the titles decides the index passed to onOtherButtonClick.
	ActionSheet.createBuilder(this, getSupportFragmentManager())
			.setCancelButtonTitle("Cancel")
			.setOtherButtonTitles(operations)
			.setCancelableOnTouchOutside(true)
			.setListener(this)
			.show();
}

//update the text and color of the next button
private void updateNextButton(){
	// Counts of 2 to 4 leave the text as set at count 1. Removing from 2 photos to 1 resets it,
	// and removing from 1 to 0 returns it to Skip or Done.
	if(photoCount == 0){
		if(source == SOURCE_EDITPROFILE_ACTIVITY || source ==SOURCE_FIRST_UPLOAD_PHOTO
				|| source == SOURCE_FAKEPAGE_ACTIVITY){
			nextButton.setText("Done");
		}else {
			nextButton.setText("Skip");
		}
		// The default color shows that no photo is chosen yet; any count of 1 or more switches to
		// the edit color.
		nextButton.setTextColor(getResources().getColor(R.color.titleMenuColorDefault));
	}else if(photoCount == 1){
		if(source == SOURCE_EDITPROFILE_ACTIVITY || source ==SOURCE_FIRST_UPLOAD_PHOTO
				|| source == SOURCE_FAKEPAGE_ACTIVITY){
			nextButton.setText("Done");
		}else {
			nextButton.setText("Next");
		}
		nextButton.setTextColor(getResources().getColor(R.color.titleMenuColorEdit));
	}
}

//handle the results of the camera, the library, the Facebook album and the crop tool
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	Logger.debug(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

	//camera
	if(requestCode==REQUEST_CODE_TAKE_PHOTO){
		// Success is judged by the result code and temp.jpg existing, because EXTRA_OUTPUT sends
		// the full image there and data carries no image.
		if(resultCode != RESULT_OK || tempFile==null || !tempFile.exists() ){return;}
		// The crop screen reads the camera image through the same content uri it was written to.
		startCrop(cameraOutputUri);
	}
	//public library
	if(requestCode==REQUEST_CODE_FROM_LIB){
		// The result code is not checked; a cancelled pick comes back with no data and returns
		// here.
		if( data==null || data.getData()==null ){return;}
		startCrop(data.getData());
	}
	//facebook picture
	if(requestCode==REQUEST_CODE_FACEBOOK_PHOTO){
		if (resultCode == RESULT_OK){handleFacebookPhotoResult(data);}
	}

	if(requestCode == REQUEST_CODE_CROP && requestCode != RESULT_CODE_CROP_ERROR){
		if(resultCode == RESULT_CODE_CROP_ERROR || resultCode != RESULT_OK){
			Logger.debug(TAG, "RegisterUploadPhotosActivity onActivityResult resultCode = " + resultCode + " RESULT_ERROR or RESULT_NO_OK");
		}else{
			try {
				// The crop screen writes its output to destinationUri, so the image is read back
				// from there.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), destinationUri);
				if (bitmap != null) {
					//lower the jpeg quality while the bitmap is large
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Worked number: a 449 by 600 bitmap gives 1052 KB here, so with startCrop's
					// size limit the loop below is not entered.
					int bytecount = bitmap.getByteCount() / 1024;
					int percent = 100;
					Logger.debug(TAG + "Crop", "width = " + bitmap.getWidth()
							+ " height = " + bitmap.getHeight() + " density = " + bitmap.getDensity());
					Logger.debug(TAG + "Crop", "byteCounts = " + bytecount
							+ " percent = " + percent);
					while (bytecount > TARGET_SIZE) {
						percent -= SIZE_INTERVAL;
						bitmap.compress(Bitmap.CompressFormat.JPEG, percent, bos);
						bytecount = bitmap.getByteCount() / 1024;
						Logger.debug(TAG + "Crop", "byteCounts = " + bytecount
								+ " percent = " + percent);
					}
					// A null url leaves the new file out of uploadedUrls, so uploadPhotos sends
					// it.
					saveAndShowPhoto(bitmap, null);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
	//tell the user when the permission was denied
	if(requestCode==PERMISSION_REQUEST_CODE_CAMERA){
		// Only the first result is checked because each request asks for one permission. A grant
		// does not resume the camera or the picker; the user must choose the option again.
		if (grantResults==null || grantResults.length==0 || grantResults[0]!= PackageManager.PERMISSION_GRANTED) {
			ToastUtils.show(this, "Permission denied.");
		}
	}
	super.onRequestPermissionsResult(requestCode, perms, grantResults);
}

//check whether the permission is declared in the manifest
public boolean isPermissionDeclared(Context context, String permission) {
	String packageName = context.getPackageName();
	try {
		// Reads the requested permissions from the app's own package info; a NameNotFoundException
		// or an empty list gives false.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		String[] permissions = packageInfo.requestedPermissions;
		if (permissions!=null && permissions.length>0) {
			for (String s : permissions) {
				if (s.equals(permission)) { return true;}
			}
		}
	} catch (   PackageManager.NameNotFoundException ignored) { }
	return false;
}

//open the photo menu of the clicked slot
@Override
public void onClick(View v) {
	Logger.debug(TAG,"onClick Click a ImageView");
	// Maps each layout id to its slot index 0 to 3.
	if (v.getId() == R.id.photo_layout_0) {
		showPhotoMenu(0);
	}else if(v.getId() == R.id.photo_layout_1){
		showPhotoMenu(1);
	}else if(v.getId() == R.id.photo_layout_2){
		showPhotoMenu(2);
	}else if(v.getId() == R.id.photo_layout_3){
		showPhotoMenu(3);
	}
}

//load the photo through the crop tool
private void startCrop(Uri image) {
	// Each crop overwrites destination.jpg, so only one crop can be in flight at a time.
	UCrop crop = UCrop.of(image, destinationUri);
	// 3:4 aspect ratio, capped at 449 by 600 pixels, which keeps nearly the same ratio.
	crop = crop.withAspectRatio(3.0f,4.0f);
	crop = crop.withMaxResultSize(449,600);
	crop.withTargetActivity(CropPhotoActivity.class).start(this);
}

//remember the uploaded url of a photo file
private void markPhotoUploaded(String file, String url) {
	// An empty url is not stored, so a failed upload leaves the file marked as not uploaded and it
	// is retried next time.
	if (!TextUtils.isEmpty(url)) {
		uploadedUrls.put(file, url);
		Logger.debug(TAG, "markPhotoFileAsUploaded file " + file + " url = " + url);
	}
}

//find the position of the photo of the URL
private int findPhotoPosition(String url) {
	String fileName = null;
	// Reverse lookup from url to file path; the first matching entry wins.
	for (Map.Entry<String, String> entry: uploadedUrls.entrySet()) {
		if (TextUtils.equals(url, entry.getValue())) {
			fileName = entry.getKey();
			Logger.warn(TAG, "findTheUrlPosition fileName = " + fileName);
			break;
		}
	}
	// Returns -1 when the url is no longer mapped or its file has left every slot, for example
	// after the slot was removed during the download.
	if (!TextUtils.isEmpty(fileName)) {
		for (int i = 0; i < 4; i++) {
			String photoFile = photoFiles.get(i);
			if (TextUtils.equals(photoFile, fileName)) {
				Logger.warn(TAG, "findTheUrlPosition fileName = " + fileName + " photoFile = " + photoFile
						+ " i == " + i);
				return i;
			}
		}
	}
	return -1;
}

//count the non-empty urls that differ from the photos of the logged in user
private int countUploadedFbPhotos() {
	int count = 0;
	// Returns 0 when no user is logged in; otherwise counts the non-empty entries of the list that
	// ListUtil.listDifference builds from the form's urls and the user's photos.
	if (UserManager.getInstance(this).isLoggedIn()) {

		List<String> newUrls = ListUtil.listDifference(
				Arrays.asList(userForm.tags), Arrays.asList(UserManager.getInstance(this).user.photos));
		for (String url : newUrls){
			if(!TextUtils.isEmpty(url)){
				count++;
			}
		}
	}
	return count;
}

//handle the photo menu that the user choose
@Override
public void onOtherButtonClick(ActionSheet actionSheet, int index) {
	// Index 2 exists only in the three-option sheet for an empty slot, so openFacebookAlbum is
	// reached only from there.
	switch (index) {
		case 0: //first option
			onTakePhotoOptionClicked();
			break;
		case 1: //second option
			onLibraryOptionClicked();
			break;
		case 2: //third option
			openFacebookAlbum();
			break;
	}
}

//nothing to do when the menu is dismissed
@Override
public void onDismiss(ActionSheet actionSheet, boolean isCancel) { }

//remove the photo, or take a new one with the camera
private void onTakePhotoOptionClicked(){
	// Slots run 0 to 3; currentPosition is never set above 3 in the code shown, so this check only
	// logs.
	if(currentPosition >=4){
		Logger.warn(TAG,"clickButton2 == "+currentPosition);
		return;
	}
	if (photoLoaded.get(currentPosition)) {
		// Must run before the decrement, because shiftPhotosLeft uses the old photoCount to find
		// the last filled slot.
		shiftPhotosLeft();
		photoCount--;
		updateNextButton();
	}else{
		takePhotoWithCamera();
	}
}

//set the photo as the main one, or pick a new one from the library
private void onLibraryOptionClicked(){
	if(currentPosition >=4){
		Logger.warn(TAG,"clickButton2 == "+currentPosition);
	}else{
		if (photoLoaded.get(currentPosition)) {
			//first
			String firstFile = photoFiles.valueAt(currentPosition);
			String secondFile = photoFiles.valueAt(0);
			photoFiles.setValueAt(currentPosition, secondFile);
			photoFiles.setValueAt(0, firstFile);
			Bitmap secondBitmap = FileUtil.loadBitmap(photoFiles.valueAt(0));
			setPhotoImage(0, secondBitmap);
			//second
			Bitmap firstBitmap = FileUtil.loadBitmap(photoFiles.valueAt(currentPosition));
			setPhotoImage(currentPosition, firstBitmap);
		}else {
			pickFromLibrary();
		}
	}

}

// get the photo from the library
private void pickFromLibrary() {
	// Without the storage permission it only asks for it, reusing the camera request code; the
	// picker is not opened until the next tap.
	if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED){
		ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE_CAMERA);
	}else{
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI , "image/*");
		try{
			// Throws when no app handles the pick intent; the toast asks the user to pick another
			// source.
			startActivityForResult(intent,REQUEST_CODE_FROM_LIB);
		}catch (Exception e){
			ToastUtils.show(this,"Please choose other way to set your photo");
			e.printStackTrace();
		}
	}
}

//get the photo from the camera
private void takePhotoWithCamera(){
	// The runtime check runs only when CAMERA is declared and the API level is 23 or higher;
	// otherwise the camera intent is sent straight away.
	if(isPermissionDeclared(this,Manifest.permission.CAMERA) && Build.VERSION.SDK_INT >= 23){
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if(permission != PackageManager.PERMISSION_GRANTED){
			boolean isFirstTime = PreferenceHelper.getInstance(this)
					.getBoolean(IS_FIRST_REQUEST_PERMISSION_CAMERA,true);
			// After the first request, a denial with no rationale to show means the dialog will
			// not appear again, so the app settings page is opened instead.
			if(!isFirstTime && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
				//Open system setting
				ToastUtils.show(this,"Please grant Camera Permission to take Photo");
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				try {
					startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTING_CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// Both branches return, so the camera starts only from a later tap once the permission
			// is granted.
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},PERMISSION_REQUEST_CODE_CAMERA);
			if(isFirstTime){
				PreferenceHelper.getInstance(this).putBoolean(IS_FIRST_REQUEST_PERMISSION_CAMERA,false);
			}
			return;
		}
	}
	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	// EXTRA_OUTPUT makes the camera write the full image to temp.jpg, which the camera branch of
	// onActivityResult checks for.
	intent.putExtra(MediaStore.EXTRA_OUTPUT,cameraOutputUri);
	try{
		startActivityForResult(intent,REQUEST_CODE_TAKE_PHOTO);
	}catch (Exception e){
		e.printStackTrace();
	}
}

//remove the current photo and move the following photos one slot to the left
private void shiftPhotosLeft(){
	final int currentImageId = currentPosition +1;
	Logger.debug(TAG,"reArrangePhotosPosition currentImageId = "+currentPosition+"phoneNumber = "+photoCount);
	// Example with 3 photos and slot 0 removed: slot 0 takes slot 1's file, then slot 1 takes slot
	// 2's, and slot 2 is emptied. Removing the last filled slot only clears its path.
	if (currentImageId<photoCount) {
		for (int i = currentPosition; i < photoCount -1; i++) {
			Logger.debug(TAG,"i ==="+i);
			String nextFile = photoFiles.valueAt(i + 1);
			Logger.debug(TAG,"nextFile = "+nextFile);
			photoFiles.setValueAt(i, nextFile);
			photoFiles.setValueAt(i + 1, "");
			setPhotoImage(i, FileUtil.loadBitmap(nextFile));
		}
	} else if (currentImageId==photoCount) {
		photoFiles.setValueAt(currentPosition, "");
	}
	// Only the last filled slot becomes empty; earlier slots stay filled with shifted photos, so
	// their flags stay true.
	setEmptyPhotoSlot(photoCount -1);
	photoLoaded.set(photoCount-1, false);
}

//show the bitmap in a slot, or hide the slot's image while there is none
private void setPhotoImage(int position, Bitmap bitmap) {
	Logger.debug(TAG,"setImage position = "+position);
	// A null bitmap, for example from a file FileUtil.loadBitmap cannot read, leaves the slot
	// showing its spinner with the image hidden.
	if (bitmap == null) {
		showPhotoSpinner(position);
		Logger.debug(TAG,"setImage setLoadImage");
	}

	if (position == 0) {
		if (bitmap == null) {
			mainImage.setVisibility(View.GONE);
		} else {
			mainImage.setImageBitmap(bitmap);
			mainImage.setVisibility(View.VISIBLE);
		}
	} else if (position == 1) {
		if (bitmap == null) {
			photo1Image.setVisibility(View.GONE);
		} else {
			photo1Image.setImageBitmap(bitmap);
			photo1Image.setVisibility(View.VISIBLE);
		}
	} else if (position == 2) {
		if (bitmap == null) {
			photo2Image.setVisibility(View.GONE);
		} else {
			photo2Image.setImageBitmap(bitmap);
			photo2Image.setVisibility(View.VISIBLE);
		}
	} else if (position == 3) {
		if (bitmap == null) {
			photo3Image.setVisibility(View.GONE);
		} else {
			photo3Image.setImageBitmap(bitmap);
			photo3Image.setVisibility(View.VISIBLE);
		}
	}
}

//show the loading spinner of a slot
private void showPhotoSpinner(int position) {
	// Hides the slot's add icon, or the camera label and icon for slot 0, while loading; position
	// 4 matches no branch.
	if(position == 0){
		cameraLabel.setVisibility(View.GONE);
		cameraIcon.setVisibility(View.GONE);
		mainSpinner.setVisibility(View.VISIBLE);
	}else if (position == 1) {
		add1Icon.setVisibility(View.GONE);
		photo1Spinner.setVisibility(View.VISIBLE);
	}else if (position == 2) {
		photoPickIntentLauncher.setVisibility(View.GONE);
		photo2Spinner.setVisibility(View.VISIBLE);
	}else if (position == 3) {
		add3Icon.setVisibility(View.GONE);
		photo3Spinner.setVisibility(View.VISIBLE);
	}
}

//hide the spinner and show the loaded bitmap in a slot
private void showPhotoAt(Bitmap bitmap, int position) {
	// Reverses showPhotoSpinner for the slot and makes the add icon or camera label visible again.
	if (position == 0) {
		mainSpinner.setVisibility(View.GONE);
		mainImage.setImageBitmap(bitmap);
		mainImage.setVisibility(View.VISIBLE);
		cameraLabel.setVisibility(View.VISIBLE);
		cameraIcon.setVisibility(View.VISIBLE);
	} else if (position == 1) {
		photo1Spinner.setVisibility(View.GONE);
		photo1Image.setImageBitmap(bitmap);
		photo1Image.setVisibility(View.VISIBLE);
		add1Icon.setVisibility(View.VISIBLE);
	} else if (position == 2) {
		photo2Spinner.setVisibility(View.GONE);
		photo2Image.setImageBitmap(bitmap);
		photo2Image.setVisibility(View.VISIBLE);
		photoPickIntentLauncher.setVisibility(View.VISIBLE);
	} else if (position == 3) {
		photo3Spinner.setVisibility(View.GONE);
		photo3Image.setImageBitmap(bitmap);
		photo3Image.setVisibility(View.VISIBLE);
		add3Icon.setVisibility(View.VISIBLE);
	}
}

//reset a slot to its empty state
private void setEmptyPhotoSlot(int position) {
	// Used when the last slot is cleared, hiding both the spinner and the image.
	if (position == 0) {
		mainSpinner.setVisibility(View.GONE);
		mainImage.setVisibility(View.GONE);
		cameraLabel.setVisibility(View.VISIBLE);
		cameraIcon.setVisibility(View.VISIBLE);
	} else if (position == 1) {
		photo1Spinner.setVisibility(View.GONE);
		photo1Image.setVisibility(View.GONE);
		add1Icon.setVisibility(View.VISIBLE);
	} else if (position == 2) {
		photo2Spinner.setVisibility(View.GONE);
		photo2Image.setVisibility(View.GONE);
		photoPickIntentLauncher.setVisibility(View.VISIBLE);
	} else if (position == 3) {
		photo3Spinner.setVisibility(View.GONE);
		photo3Image.setVisibility(View.GONE);
		add3Icon.setVisibility(View.VISIBLE);
	}
}

//save the downloaded photo of a url and show it in the slot that holds the url
private void refreshProfilePhoto(Bitmap bitmap, int position, String url) {
	// The position argument is only checked against 4. The slot is found again by url, because
	// removals may have shifted slots during the download.
	if (position == 4) {
		Logger.warn(TAG, "refreshProfilePhoto to do photoNumber = 4");
	} else {
		String filePath = FileUtil.getCacheDirectory(this, Environment.DIRECTORY_PICTURES).toString() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		// Saved under a new timestamped path, which replaces the path reserved in
		// loadProfilePhoto; the reserved path's map entry stays. When the url is no longer in a
		// slot, the file is still saved but not shown.
		FileUtil.saveBitmap(bitmap, filePath);
		int foundPosition = findPhotoPosition(url);
		Logger.debug(TAG, "refreshProfilePhoto positionBeFound = " + foundPosition + " filePath = " + filePath);
		if (foundPosition < 0) {
			return;
		}
		photoFiles.setValueAt(foundPosition, filePath);
		showPhotoAt(bitmap, foundPosition);
		markPhotoUploaded(filePath, url);
	}
}

//save the photo to the cache and show it in the next free slot
private void saveAndShowPhoto(Bitmap bitmap, String url) {
	Logger.debug(TAG, "saveAndShowPhoto");
	// Runs before the limit check; at photoCount 4 no branch matches, so nothing changes on
	// screen.
	showPhotoAt(bitmap, photoCount);
	if (photoCount == 4) {
		Logger.warn(TAG, TAG + " to do photoNumber = 4");
	} else {
		String filePath = FileUtil.getCacheDirectory(this, Environment.DIRECTORY_PICTURES).toString() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		FileUtil.saveBitmap(bitmap, filePath);
		Logger.debug(TAG, "photoPosition = " + photoCount + " filePath = " + filePath);
		// Writing at key photoCount keeps the keys contiguous, so valueAt(i) matches slot i in
		// uploadPhotos.
		photoFiles.put(photoCount, filePath);
		markPhotoUploaded(filePath, url);
		photoLoaded.set(photoCount, true);
		photoCount++;
		updateNextButton();
	}
}

//reserve the next slot for an uploaded photo and download it
private void loadProfilePhoto(final String url) {
	Logger.debug(TAG, "loadingProfilePhoto url = " + url);
	if (!TextUtils.isEmpty(url)) {
		// Captured before the increment so the callback knows the reserved slot.
		final int position = photoCount;
		showPhotoSpinner(photoCount);
		if (photoCount == 4) {
			Logger.warn(TAG, "loadingProfilePhoto to do photoNumber = 4");
		} else {
			String filePath = FileUtil.getCacheDirectory(this, Environment.DIRECTORY_PICTURES).toString() + File.separator
					+ System.currentTimeMillis() + ".jpg";
			Logger.debug(TAG, "loadingProfilePhoto = " + photoCount + " filePath = " + filePath);
			photoFiles.put(photoCount, filePath);
			// The reserved path is mapped to its url before any file exists, so uploadPhotos
			// reuses the url even if the download never finishes.
			markPhotoUploaded(filePath, url);
			photoLoaded.set(photoCount, true);
			photoCount++;
			updateNextButton();
			// The slot counts as filled right away; the callback only replaces the spinner with
			// the image.
			ImageLoader.fetchBitmap(url, new ImageLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					if (bitmap != null) {
						refreshProfilePhoto(bitmap, position, url);
					} else {
						Logger.warn(TAG, "loadingProfilePhoto Glide\u4e0b\u8f7d\u56fe\u7247\u5931\u8d25");
					}
				}
			});
		}
	}
}

//clean up the cached photo files
@Override
protected void onDestroy() {
	super.onDestroy();
	ActivityStack.removeActivity(this);
	prepareCacheFiles();
}

//preload the Facebook photos of a user who signs up with Facebook
private void initFacebookPhotoIfNeeded() {
	// Runs only for a Facebook sign-up with no logged-in user and with photo permission granted in
	// SignManager.
	if( UserManager.getInstance(this).isLoggedIn() || userForm.signUpMode != SIGN_TYPE_FACEBOOK){
		return;
	}
	if(!SignManager.getInstance().isPhotoPermissionGranted()){
		Logger.debug(TAG,"initFacebookPhotoIfNeeded no photo permission");
		return;
	}
	// A cached list on ThirdPartySignUpForm avoids fetching the photo list again.
	if (ThirdPartySignUpForm.sharedOptions != null) {
		Logger.debug(TAG,"initFacebookPhoto ThirdPartySignUpForm.cacheFbphotoList != null");
		initFbPhotosWithUrls(ThirdPartySignUpForm.sharedOptions);
	} else {
		loadFacebookPhotos();
	}
}

//get the photo from Facebook
private void loadFacebookPhotos() {
	FacebookTokenHelper.fetchPhotos(
            new FacebookTokenHelper.Callback() {
				public void onResult(Object data) {
					if (data==null){
						return;
					}
					// The callback data is cast without a check; null data is ignored.
					List<FbPhoto> photoList = (List<FbPhoto>) data;
					initFbPhotosWithUrls(photoList);
				}
			}
	);
}

private void initFbPhotosWithUrls(List<FbPhoto> photoList) {
	// Each loaded thumbnail takes the next free slot until the user taps a slot. currentPosition
	// stops at 3, so a fifth thumbnail reaches saveAndShowPhoto with photoCount 4 and is only
	// logged.
	for (final FbPhoto photo : photoList) {
		ImageLoader.fetchBitmap(photo.thumbnailUrl, new ImageLoader.BitmapCallback() {
			public void onBitmapLoaded(Bitmap bitmap) {
				if (photoPicked) {
					Logger.warn(TAG,"initFbPhotoWithUrls == "+photoPicked);
				} else {
					if (currentPosition >=4){
						Logger.warn(TAG,"initFbPhotoWithUrls currentImageId = "+currentPosition);
						return;
					}
					if (bitmap == null) {
						return;
					}
					if(currentPosition < 4) {
						// A null url means each thumbnail is uploaded by uploadPhotos.
						saveAndShowPhoto(bitmap, null);
						if(currentPosition < 3)
							currentPosition++;
					}
				}
			}
		});
	}
}

//get the Facebook photo and handle
private void handleFacebookPhotoResult(Intent data) {
	Logger.debug(TAG,"resultForFbPhoto");
	// The "photo_url" extra is downloaded into temp.jpg, the same file the camera uses, and then
	// cropped.
	String url = data.getStringExtra("photo_url");
	final String path = cacheDirectory + "/temp.jpg";
	// The progress indicator is dismissed in the callback, whether the download succeeded or
	// failed.
	ProgressHudUtil.show(this);
	ImageLoader.saveImage(url, path, new BoolCallback() {
		public void onResult(boolean finished) {
			ProgressHudUtil.dismiss();
			File file = new File(path);
			if (finished && file.exists()) {
				startCrop(Uri.fromFile(file));
			} else {
				ToastUtils.show(RegisterUploadPhotosActivity.this, "Please retry again!");
			}
		}
	});
}

private void openFacebookAlbum(){
	if(currentPosition >=4){
		Logger.warn(TAG,"clickButton2 == "+currentPosition);
		return;
	}
	// The album screen returns its pick under REQUEST_CODE_FACEBOOK_PHOTO with a "photo_url"
	// extra.
	Intent intent = new Intent(this, FbAlbumPickerActivity.class);
	try{
		startActivityForResult(intent, REQUEST_CODE_FACEBOOK_PHOTO);
	}catch (Exception e){
		e.printStackTrace();
	}
}

//handle the next button
private void onNextClicked(){
	// With zero photos the tap leaves the screen as it is, whatever the button says.
	if(photoCount==0){
		//nothing to upload
	}else if(photoCount>0){
		uploadPhotos();
	}
}

//upload the photos, passing the urls of the ones already uploaded
private void uploadPhotos() {
	Logger.debug(TAG, "uploadPhotos photoNumber = "+photoCount);
	List<PhotoUploader.PhotoItem> menuList = new ArrayList<>();
	// The slot index is passed as the item type, and onUploadResult uses it to put each url back
	// in slot order.
	for (int i = 0; i<photoCount; i++) {
		String file = photoFiles.valueAt(i);
		Logger.debug(TAG, "uploadPhotos file = " + file);
		String url = uploadedUrls.get(file);
		// A null url marks the item for upload; items with a known url carry it along.
		if (!isUploaded(file)) {
			menuList.add(new PhotoUploader.PhotoItem(null, file, i));
		}else{
			menuList.add(new PhotoUploader.PhotoItem(url, file, i));
		}
	}
	PhotoUploader.getInstance().uploadPhotos(this, menuList,
            new PhotoUploader.BatchCallback(){
				public void onAllUploaded(List<PhotoUploader.PhotoItem> results){
					onUploadResult(results);
				}
			}
	);
}

//handle the resulting after uploading the photos
private void onUploadResult(List<PhotoUploader.PhotoItem> items) {
	Logger.debug(TAG, "checkUploadResult size = " + items.size() +" photoNumber = " + photoCount);
	// Sized by the number of returned items, with each url written at its slot index.
	String[] finalUrls = new String[items.size()];
	boolean uploadAll = true;
	for (PhotoUploader.PhotoItem item : items) {
		// Successful urls are recorded even when others fail, so a later tap only sends the failed
		// files again.
		markPhotoUploaded(item.path, item.url);
		if (TextUtils.isEmpty(item.url)) {
			uploadAll = false;
		} else {
			finalUrls[item.type] = item.url;
		}
	}

	// A single missing url blocks the final step; source 0 also ends here without further action.
	if (uploadAll) {
		userForm.tags = finalUrls;
		Logger.debug(TAG, "checkUploadResult dismissProgressDialog");
		if (source==SOURCE_EDITPROFILE_ACTIVITY) {
			Logger.debug(TAG, "checkUploadResult source == SOURCE_EDITPROFILE_ACTIVITY");
			returnPhotoUrls();
		} else if (source==SOURCE_FAKEPAGE_ACTIVITY) {
			connectFacebook(false);
		} else if (source==SOURCE_FIRST_UPLOAD_PHOTO){
			finishAfterFirstUpload();
		}
	}
}

private void returnPhotoUrls() {
	Intent intent = new Intent();
	// The caller receives the final url array under the "photo_finalurls" extra.
	intent.putExtra("photo_finalurls", userForm.tags);
	setResult(RESULT_OK, intent);
	finish();
}

private void finishAfterFirstUpload(){
	Logger.debug(TAG,"firstUploadPhotoResult");
	Logger.debug(TAG,"size = " + userForm.tags.length);
	for(String url : userForm.tags){
		Logger.debug(TAG,"url = " + url);
	}
	ProgressHudUtil.show(this);
	// Saves the form with its new urls; on failure the screen stays open with the indicator
	// dismissed.
	UserManager.getInstance(this).editUser(this, userForm, new BoolCallback() {
		public void onResult(boolean finished) {
			ProgressHudUtil.dismiss();
			if (finished) {
				finish();
				Logger.debug(TAG,"sendbroadcast FIRST_UPLOAD_PHOTO");
				// Notifies local listeners after the screen is finished.
				BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.First_Upload_Photo"));
			}
		}
	});
}

//save the photos to the user's profile and log how many were added
private void connectFacebook(final boolean shouldMatch){
	// shouldMatch is only logged.
	Logger.debug(TAG, "connectFacebookResult shouldCheck = " + shouldMatch);
	// Counted before the edit request is sent; the callback logs this stored value.
	uploadTimes = countUploadedFbPhotos();
	ProgressHudUtil.show(this);
	UserManager.getInstance(this).editUser(this, userForm,
            new BoolCallback(){
				public void onResult(boolean result){
					ProgressHudUtil.dismiss();
					// The event and finish happen only when the edit succeeds; on failure the
					// screen stays open.
					if(result == true){
						Map<String, String> params = new HashMap<String, String>();
						params.put("counts", String.valueOf(uploadTimes));
						Logger.debug(TAG, "Connect Facebook uploadTimes = " + uploadTimes);
						EventTracker.logEventWithParams(RegisterUploadPhotosActivity.this, 
						"recommend_connect_and_uploadphotos_did_upload", params);
						finish();
					}
				}
			}
	);
}

}
