/*
 * A boost purchase screen for a logged-in user: it offers three coin-priced boost packages, buys
 * the selected one, then shows a live countdown of the remaining boost time and the user's boost
 * rank. onCreate builds the views and package items, and each onResume reloads the user and rank
 * from the server. updateBoostState and showBoostActive fill totalSeconds, remainingSeconds and
 * remainingHours and then call startCountdown. The countdown fields are shared between the UI
 * thread and the Timer thread, which sends every view change back through runOnUiThread. onDestroy
 * cancels the timer, the purchase manager and the last network requests.
 */
package com.torsavex.addf.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.BitmapFileCache;
import com.torsavex.addf.manager.BoostManager;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.IapPurchaseManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.BoostPackage;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.register.RegisterUploadPhotosActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.ImageLoader;
import com.torsavex.addf.util.ProgressHudUtil;
import com.torsavex.addf.util.StringUtil;
import com.torsavex.addf.view.BoostImagesAnimateView;
import com.torsavex.addf.view.BoostItemView;
import com.torsavex.addf.view.HeaderCoinView;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BoostActivity extends BaseSupportActivity implements View.OnClickListener {

    /**
     * randomizeAvatars picks two indexes in 0..9 from this array, so it must keep ten entries:
     * male images at 0–4 and female at 5–9.
     */
    private static final int[] AVATAR_RES_IDS = new int[]{
            R.drawable.ic_photo_male_1,
            R.drawable.ic_photo_male_2,
            R.drawable.ic_photo_male_3,
            R.drawable.ic_photo_male_4,
            R.drawable.ic_photo_male_5,
            R.drawable.ic_photo_female_1,
            R.drawable.ic_photo_female_2,
            R.drawable.ic_photo_female_3,
            R.drawable.ic_photo_female_4,
            R.drawable.ic_photo_female_5
    };
    private Button boostButton;
    private HeaderCoinView coinView;
    private IapPurchaseManager uploadPhotoHelper;
    /**
     * Holds a 1-based package choice (1..3) that maps to boostItems index 0..2. It starts at 2 to
     * match the selectItem(2) call in initItems; buyBoost treats any value other than 1 or 2 as
     * the third package.
     */
    private int selectedItem = 2;
    private TimerTask countdownTask = null;
    private Timer countdownTimer = null;
    /**
     * Decremented on the Timer thread; the countdown ends when it reaches exactly zero.
     */
    private long remainingSeconds = 60;
    /**
     * The hour figure shown in boostNumberText; the countdown lowers it by one each time
     * remainingSeconds crosses a whole hour.
     */
    private int remainingHours = 0;
    private long totalSeconds = 0;
    private BroadcastReceiver uploadReceiver;
    private LinearLayout noBoostLayout;
    private RelativeLayout topLayout;
    private TextView freeViewsText;
    private TextView freeFriendsText;
    private BoostItemView item1View;
    private BoostItemView item2View;
    private BoostItemView item3View;
    private Button backButton;
    private RelativeLayout titleLayout;
    private ImageView logo1View;
    private ImageView logo2View;
    private ImageView myLogoView;
    private BoostImagesAnimateView imagesAnimateView;
    private TextView boostNumberText;
    private TextView rankedNumberText;
    private TextView rankNumberText;
    private View profileLayout;
    private LinearLayout boostLayout;
    private int rank;
    /**
     * Filled in initItems, either from the server config or from three built-in defaults; buyBoost
     * and initItems read indexes 0 to 2, so it needs at least three entries.
     */
    private BoostPackage[] boostItems = null;
    private StringRequest userRequest;
    private StringRequest rankRequest;
    /**
     * Makes startAnimations run once per activity instance instead of on every resume.
     */
    private boolean imagesStarted = false;

    /**
     * The order of steps is: log the tap, check for a photo, check the coin balance, then ask the
     * server to boost. Each failed check shows a dialog and stops before any coins are spent.
     */
    private void buyBoost() {
        int boostCount;
        if (selectedItem == 1) {
            boostCount = boostItems[0].boostCount;
        } else if (selectedItem == 2) {
            boostCount = boostItems[1].boostCount;
        } else {
            boostCount = boostItems[2].boostCount;
        }

        Map<String, String> params = new HashMap<>();
        params.put("click_count", String.valueOf(boostCount));
        // Logged before any check, so the event counts taps even when the purchase is refused
        // later.
        EventTracker.logEventWithParams(this, "boost_pressbuy", params);

        if (ensurePhotoUploaded()) {
            return;
        }

        if (StringUtil.isEmpty(UserManager.getInstance(this).user.photoUrl)) {
            DialogHelper.showMessageDialog(this, "Please upload a photo first!");
            return;
        }

        int price = selectedItem == 1 ? boostItems[0].price : selectedItem == 2 ? boostItems[1].price : boostItems[2].price;

        // When coins are short, Yes opens the coin store, while Cancel offers a special-offer
        // dialog whose confirm button leads to checkLoginState.
        if (!CoinsManager.getInstance(this).hasEnoughCoins(price)) {
            DialogHelper.showYesNoDialog(this, "Not Enough Coins", "You currently don't have enough coins.\nGet more?", new DialogHelper.TwoButtonListener() {
                @Override
                public void onOk() {
                    AddCoinsActivity.launch(BoostActivity.this);
                }

                @Override
                public void onCancel() {
                    DialogHelper.showSpecialOfferDialog(BoostActivity.this, new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            checkLoginState();
                        }
                    });
                }
            });

            return;
        }

        // The callback below dismisses this HUD whether the boost succeeds or fails; a failed
        // boost shows nothing more.
        ProgressHudUtil.show(this);

        // A copy of the boost count for the callback, which logs it with the purchase event.
        final int finalCount = boostCount;
        BoostManager.getInstance(this).boostMe(this, new BoolCallback() {
            @Override
            public void onResult(boolean boolResult) {
                ProgressHudUtil.dismiss();
                if (boolResult) {
                    // After a successful boost the screen reloads the balance and rank and
                    // broadcasts Refresh_User so other screens reload the user.
                    CoinsManager.getInstance(BoostActivity.this).refreshCoins(BoostActivity.this);
                    showBoostActive();
                    refreshRankMe();
                    BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Refresh_User"));

                    Map<String, String> params = new HashMap<>();
                    params.put("count", String.valueOf(finalCount));
                    EventTracker.logEventWithParams(BoostActivity.this, "boost_buy", params);
                }
            }
        }, boostCount);
    }

    /**
     * One receiver instance is reused, so onDestroy can unregister the same object that was
     * registered here.
     */
    private void registerUploadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torsavex.addf.First_Upload_Photo");
        if (uploadReceiver == null) {
            uploadReceiver = new UploadPhotoReceiver();
        }
        BaseApplication.registerLocalReceiver(uploadReceiver, intentFilter);
    }

    private void showBoostActive() {
        totalSeconds = BoostManager.getInstance(this).boostTime;
        // Rounds the boost time up to whole hours: 5400 s gives 5400 % 3600 = 1800 > 0, so 1 + 1 =
        // 2 hours; 7200 s gives exactly 2.
        remainingHours = (int) ((totalSeconds % 3600 > 0) ? (totalSeconds / 3600 + 1) : (totalSeconds / 3600));

        noBoostLayout.setVisibility(View.GONE);
        boostLayout.setVisibility(View.VISIBLE);
        boostNumberText.setText(String.valueOf(remainingHours));

        // Starts from the full boost time, while updateBoostState starts one second below it.
        remainingSeconds = totalSeconds;
        startCountdown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results to the purchase manager before the base handling, so it can finish flows
        // it started from this activity.
        if (uploadPhotoHelper != null) {
            uploadPhotoHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A logged-in user gets a HUD and a buyVip request; on success the user and rank are reloaded,
     * and onAlreadyOwned only clears the HUD. Otherwise sign-up opens with
     * ActivityStack.defaultType set to TYPE_FIRST. uploadPhotoHelper is created in onPrepared
     * during onCreate, so it is set by the time this runs.
     */
    private void checkLoginState() {
        if (UserManager.getInstance(this).isLoggedIn()) {
            ProgressHudUtil.show(this);
            uploadPhotoHelper.buyVip(13, String.valueOf(1), new IapPurchaseManager.PurchaseCallback() {
                @Override
                public void onComplete(boolean s) {
                    ProgressHudUtil.dismiss();
                    if (s) {
                        refreshUser();
                        refreshRankMe();
                    }
                }

                @Override
                public void onAlreadyOwned() {
                    ProgressHudUtil.dismiss();
                }
            });
        } else {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            startActivity(new Intent(BoostActivity.this, SignUpActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips initViews and onPrepared, so uploadPhotoHelper stays null; that is
        // why onActivityResult and onDestroy check it for null.
        if (!UserManager.getInstance(this).isLoggedIn()) {
            ToastUtils.show(this , "Please login!");
            this.finish();
            return;
        }
        initViews();
        onPrepared();
    }

    private void bindViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_boost_titleview);
        topLayout = (RelativeLayout) findViewById(R.id.rl_boost_top);
        coinView = (HeaderCoinView) findViewById(R.id.boost_coin_view);
        backButton = (Button) findViewById(R.id.btn_boost_back);
        logo1View = (ImageView) findViewById(R.id.iv_boost_logo1);
        logo2View = (ImageView) findViewById(R.id.iv_boost_logo2);
        myLogoView = (ImageView) findViewById(R.id.iv_boost_mylogo);
        noBoostLayout = (LinearLayout) findViewById(R.id.ll_no_boost);
        boostLayout = (LinearLayout) findViewById(R.id.ll_boost);
        boostNumberText = (TextView) findViewById(R.id.boost_number);
        imagesAnimateView = (BoostImagesAnimateView) findViewById(R.id.rl_boost_imageset);

        rankedNumberText = (TextView) findViewById(R.id.boost_ranked_number);
        rankNumberText = (TextView) findViewById(R.id.boost_rank_number);

        coinView.setTextColorResource(R.color.white);

        // The header height adds this dimension to a fixed dp value that depends on the platform
        // version: 276 dp below KitKat and 301 dp from KitKat on.
        int height = (int) getResources().getDimension(R.dimen.boost_middle_height);

        // boost header
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 276) + height);
            topLayout.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 301) + height);
            topLayout.setLayoutParams(layoutParams);
        }

        backButton.setOnClickListener(this);
        coinView.setOnClickListener(this);
        // Runs last because it needs the three logo ImageViews bound above.
        randomizeAvatars();
    }

    /**
     * Reads the "data" object into a User and keeps only boostRank, which fills both rank labels.
     * The tagged-success and error paths only log. Each call replaces rankRequest, so onDestroy
     * cancels only the latest request.
     */
    private void refreshRankMe() {
        rankRequest = AppApi.getInstance(this).getMyRankPosition(new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.d("devlog", "refreshRankMeInfo jsonObject = " + jsonObject);
                JSONObject dataObject = jsonObject.optJSONObject("data");
                User user = new User(dataObject);
                rank = user.boostRank;
                rankedNumberText.setText(formatRank());
                rankNumberText.setText(formatRank());
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                Logger.d("devlog", "refreshRankMeInfo jsonObject = " + jsonObject);
            }

            @Override
            public void onError(Exception e) {
                Logger.d("devlog", "refreshRankMeInfo e");
            }
        });
    }

    /**
     * Returns true when the upload prompt was shown, so the caller stops. Upload opens the photo
     * screen with source 3 and starts listening for First_Upload_Photo so the avatar can be
     * reloaded afterwards.
     */
    private boolean ensurePhotoUploaded() {
        if (StringUtil.isEmpty(UserManager.getInstance(this).user.photoUrl)) {
            String message = "Please upload a photo first!";
            DialogHelper.showGotoDialog(this, new DialogHelper.TwoButtonListener() {
                @Override
                public void onOk() {
                    Intent intent = new Intent(BoostActivity.this, RegisterUploadPhotosActivity.class);
                    intent.putExtra("source", 3);
                    startActivity(intent);
                    registerUploadReceiver();
                }

                @Override
                public void onCancel() {
                }
            }, message, "No, thanks", "Upload");
            return true;
        }
        return false;
    }

    /**
     * Updates the screen at once from the cached user, then again after a successful server
     * reload. Each call can restart the countdown through startCountdown.
     */
    private void refreshUser() {
        updateBoostState();
        if (UserManager.getInstance(this).isLoggedIn()) {
            userRequest = UserManager.getInstance(this).refreshUser(this, new BoolCallback() {
                @Override
                public void onResult(boolean s) {
                    if (s) {
                        updateBoostState();
                    }
                }
            });
        }
    }


    private void initItems() {
        item1View = (BoostItemView) findViewById(R.id.boost_item1);
        item2View = (BoostItemView) findViewById(R.id.boost_item2);
        item3View = (BoostItemView) findViewById(R.id.boost_item3);
        profileLayout = findViewById(R.id.ll_boost_profile);
        boostButton = (Button) findViewById(R.id.btn_boost);

        item1View.setOnClickListener(this);
        item2View.setOnClickListener(this);
        item3View.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        boostButton.setOnClickListener(this);

        // The server config is used when present; otherwise three built-in packages take its
        // place. What each constructor argument means is defined in BoostPackage.
        boostItems = GlobalParams.getInstance(this).boostConfig;

        if (boostItems == null) {
            boostItems = new BoostPackage[3];
            boostItems[0] = new BoostPackage(0, 1, 200);
            boostItems[1] = new BoostPackage(30, 5, 1000);
            boostItems[2] = new BoostPackage(60, 10, 1800);
        }

        item1View.setNumberFromServer(boostItems[0]);
        item2View.setNumberFromServer(boostItems[1]);
        item3View.setNumberFromServer(boostItems[2]);

        // Highlights the middle package to match selectedItem's starting value.
        selectItem(2);
    }

    /**
     * Counts both labels from 0 to 999 over two seconds, slowing toward the end. The numbers are
     * fixed and not read from any server data.
     */
    private void animateCounter() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 999);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                freeViewsText.setText(String.valueOf(value));
                freeFriendsText.setText(String.valueOf(value));
            }
        });
        valueAnimator.setDuration(2000);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    /**
     * A value outside 1..3 leaves every highlight as it was but is still stored, and buyBoost
     * would then buy the third package.
     */
    private void selectItem(int num) {
        switch (num) {
            case 1:
                item1View.setSelectedState(true);
                item2View.setSelectedState(false);
                item3View.setSelectedState(false);
                break;
            case 2:
                item1View.setSelectedState(false);
                item2View.setSelectedState(true);
                item3View.setSelectedState(false);
                break;
            case 3:
                item1View.setSelectedState(false);
                item2View.setSelectedState(false);
                item3View.setSelectedState(true);
                break;

            default:
                break;
        }

        selectedItem = num;
    }

    private void showBoostTip() {
        EventTracker.logEvent(this, "boost_showtip");
        DialogHelper.showViewDialog(this,
                R.string.boost_profile_text_title,
                R.string.boost_profile_text,
                R.string.btn_ok);
    }

    /**
     * Sends each tap to its action by view id; only the ids given listeners in bindViews and
     * initItems reach this method.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_boost_back:
                this.onBackPressed();
                break;
            case R.id.boost_coin_view:
                AddCoinsActivity.launch(BoostActivity.this);
                break;
            case R.id.ll_boost_profile:
                showBoostTip();
                break;
            case R.id.boost_item1:
                selectItem(1);
                break;
            case R.id.boost_item2:
                selectItem(2);
                break;
            case R.id.boost_item3:
                selectItem(3);
                break;
            case R.id.btn_boost:
                buyBoost();
                break;
            default:
                break;
        }
    }

    /**
     * setContentView must run before any findViewById. The two free-count labels are bound before
     * animateCounter because its update listener writes to them.
     */
    private void initViews() {
        setContentView(R.layout.ac_boost);
        bindViews();
        initItems();
        freeViewsText = (TextView) findViewById(R.id.free_boost_views);
        freeFriendsText = (TextView) findViewById(R.id.free_boost_friends);

        animateCounter();
    }

    /**
     * The purchase manager is created here so that checkLoginState and onActivityResult can use
     * it; it is disposed in onDestroy.
     */
    private void onPrepared() {
        uploadPhotoHelper = new IapPurchaseManager(this);
        uploadPhotoHelper.setIabListener(null);
    }

    /**
     * Reuses one Timer and cancels any earlier task, so only one countdown ticks at a time. A
     * TimerTask cannot be scheduled twice, so each start builds a new one. The first tick comes
     * after one second and then every second.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }

        if (countdownTask != null) {
            countdownTask.cancel();
        }


        // ticks once a second; the hour count drops at each full hour
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // With 7201 s left and remainingHours 3, the first tick leaves 7200, mod is 0, and
                // the label becomes 2. At zero the first branch wins, so the hour count is not
                // lowered again at the end.
                remainingSeconds--;
                long mod = remainingSeconds % 3600;
                if (remainingSeconds == 0) {
                    cancel();
                    final TimerTask finishedTask = this;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // If startCountdown replaced the task, or onPause cleared it, before
                            // this Runnable ran, this stale finish leaves the newer state alone.
                            if (countdownTask != finishedTask) {
                                return;
                            }
                            countdownTask = null;
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                // Setting it to null makes the next startCountdown create a fresh
                                // Timer, since a cancelled Timer cannot take new tasks.
                                countdownTimer = null;
                            }
                            noBoostLayout.setVisibility(View.VISIBLE);
                            boostLayout.setVisibility(View.GONE);
                        }
                    });
                } else if ((int) mod == 0) {
                    // The new value is copied to a local so the posted Runnable shows the value
                    // from this tick, not whatever the field holds when it runs.
                    final int hours = --remainingHours;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            boostNumberText.setText(String.valueOf(hours));
                        }
                    });
                }
            }
        };
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    private void randomizeAvatars() {
        // Each index is in 0..9, because Math.random() * 100 truncates to 0..99 and % 10 keeps the
        // last digit. On a match the second index moves by five, for example 7 to 2, which always
        // gives two different images, one from each half of the array.
        int idx0 = (int) (Math.random() * 100) % 10;
        int idx1 = (int) (Math.random() * 100) % 10;
        if (idx0 == idx1) {
            idx1 = (idx0 + 5) % 10;
        }

        logo1View.setImageResource(AVATAR_RES_IDS[idx0]);
        logo2View.setImageResource(AVATAR_RES_IDS[idx1]);

        // Shows the locally cached small photo first, then asks ImageLoader to load the user's
        // avatar into the same view.
        Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(this, "user_tiny_photo");
        myLogoView.setImageBitmap(bitmap);
        ImageLoader.loadUserAvatar(UserManager.getInstance(this).user, myLogoView);
    }

    /**
     * Only onDestroy calls this; uploadReceiver is left set afterwards.
     */
    private void unregisterUploadReceiver() {
        if (uploadReceiver != null) {
            BaseApplication.unregisterLocalReceiver(uploadReceiver);
        }
    }

    /**
     * Stops the timer and its task, disposes the purchase manager and cancels the last user and
     * rank requests, so that nothing is left running after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterUploadReceiver();
        if (uploadPhotoHelper != null) {
            uploadPhotoHelper.dispose();
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (userRequest != null) {
            userRequest.cancel();
        }

        if (rankRequest != null) {
            rankRequest.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Because onPause cancels the countdown task, this reload is what restarts it, through
     * refreshUser and updateBoostState.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // updateBoostState reads user.boostTime without a null check, so both refreshes run only
        // when a cached user exists.
        if (UserManager.getInstance(this).user != null) {
            Logger.d("devlog","onResume userModel != null");
            refreshUser();
            refreshRankMe();
        }
        if (!imagesStarted) {
            imagesAnimateView.startAnimations();
            imagesStarted = true;
        }
    }

    /**
     * Only the task is cancelled; the Timer is kept and the next startCountdown reuses it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * A boost counts as active only above 2 seconds. Here the hour label comes from
     * user.boostCount, not from the seconds. For example, boostTime 3 shows the active layout with
     * 2 seconds left, and the countdown ends after two ticks, while boostTime 2 shows the
     * not-boosted layout.
     */
    private void updateBoostState() {
        if (UserManager.getInstance(this).user.boostTime > 2) {
            remainingHours = UserManager.getInstance(this).user.boostCount;
            totalSeconds = UserManager.getInstance(this).user.boostTime;
            remainingSeconds = totalSeconds - 1;
            noBoostLayout.setVisibility(View.GONE);
            boostLayout.setVisibility(View.VISIBLE);
            boostNumberText.setText(String.valueOf(remainingHours));

            startCountdown();
        } else {
            noBoostLayout.setVisibility(View.VISIBLE);
            boostLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Integer division truncates, so 1000–1999 shows "1K" and 2500 shows "2K". Zero shows "-", and
     * values from 1 to 999, or any negative value, are shown as they are.
     */
    private String formatRank(){
        if (rank >= 1000) {
            return (rank / 1000) + "K";
        } else if (rank == 0) {
            return "-";
        } else {
            return String.valueOf(rank);
        }
    }

    /**
     * When a first photo upload is announced, reloads the user's avatar into the header and
     * broadcasts Refresh_User.
     */
    private class UploadPhotoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("devlog","UploadPhotoSuccessReceiver upload Photo Success");
            ImageLoader.loadUserAvatar(UserManager.getInstance(BoostActivity.this).user, myLogoView);
            BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Refresh_User"));
        }

    }

}
