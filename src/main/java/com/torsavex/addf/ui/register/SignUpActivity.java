/*
 * Runs the sign-up landing screen: a two-page ViewPager carousel that advances on a timer until
 * the user touches a control, plus entry points for Facebook login, phone login through Account
 * Kit, and email login. The Facebook and phone paths both fill the shared signUpForm, in mode 2 or
 * 3, and pass it to sendTokenToServer. Depending on the server reply, login completes and tracked
 * activities close, a message is shown, or, for code 1030, the user is routed to social account
 * registration with profile data fetched from Facebook. The timer field also acts as the flag that
 * makes page scrolls last one second.
 */
package com.torsavex.addf.ui.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.SignupAdapter;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.SignManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.model.FbPhoto;
import com.torsavex.addf.model.FbUserInfo;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.ui.dialog.LoginTypeDialog;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.FacebookTokenHelper;
import com.torsavex.addf.util.ImageLoader;
import com.torsavex.addf.util.ProgressHudUtil;
import com.torsavex.addf.util.UIUtil;
import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SignUpActivity extends BaseSupportActivity implements View.OnClickListener, View.OnTouchListener {
    private TextView loginPhoneView;
    private TextView loginEmailView;
    private Button closeButton;
    private View phoneOrEmailView;

    @BindView(R.id.tv_have_account)
    View haveAccount;

    @BindView(R.id.btn_new_here)
    View newHere;

    private ViewPager viewPager;
    private View indicator1;
    private View indicator2;
    private View facebookPromiseView;
    /**
     * updateIndicator swaps these two backgrounds between the two indicator views.
     */
    private int selectedIndicatorRes = R.drawable.bg_indicator_selected;
    private int normalIndicatorRes = R.drawable.bg_signup_indicator_normal;

    private ImageView backgroundImage;

    /**
     * Non-null only while auto-scroll runs; the custom scroller checks it on every scroll to pick
     * a 1000 ms duration, and cancelAutoScroll sets it back to null.
     */
    private Timer autoScrollTimer;
    private TimerTask autoScrollTask;
    /**
     * Shared between the timer thread, which increments it, and onPageSelected, which writes the
     * shown position back; the start value gives 1073741822 % 2 = 0, so the first page maps to
     * indicator 1.
     */
    private int currentPage = 1073741822;
    /**
     * Read from the show_close extra in onCreate before initViews uses it; it defaults to true.
     */
    private boolean showClose = true;
    /**
     * Created in onCreate; each login path either keeps it, when it already holds the same mode,
     * or replaces it, and then sends it to the server and to the next registration screen.
     */
    private ThirdPartySignUpForm signUpForm;
    // Held here because SignManager keeps the login callback only weakly.
    private BoolCallback facebookLoginCallback;

    /**
     * 加载facebook photo
     */
    private void loadFacebookPhotos() {
        // Photos are fetched only when SignManager reports the photo permission; otherwise the
        // shared options are left unchanged.
        if (SignManager.getInstance().isPhotoPermissionGranted()) {
            FacebookTokenHelper.fetchPhotos(new FacebookTokenHelper.Callback() {
                @Override
                public void onResult(Object object) {
                    if (object != null) {
                        List<FbPhoto> list = ((List<FbPhoto>) object);
                        if (list != null) {
                            // Lists under five are kept whole and longer ones are cut to the first
                            // four, so 3 photos keep 3, while exactly 5 or 7 photos both keep 4.
                            if (list.size() < 5) {
                                // sharedOptions is static, so the list is held on the class rather
                                // than in signUpForm.
                                ThirdPartySignUpForm.sharedOptions = list;
                            } else {
                                ThirdPartySignUpForm.sharedOptions = list.subList(0, 4);
                            }
                            Logger.d("zhumr", "cacheFbphotoList size = " + ThirdPartySignUpForm.sharedOptions.size());

                            // Requests the bitmap for each kept thumbnail; the callback does
                            // nothing with the loaded bitmap.
                            for (FbPhoto photo : ThirdPartySignUpForm.sharedOptions) {
                                ImageLoader.fetchBitmap(photo.thumbnailUrl, new ImageLoader.BitmapCallback() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap) {
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    private void setupViewPagerScroller() {
        Field mScroller = null;
        // If either private field is missing or inaccessible, the empty catch blocks leave the
        // pager with its default scroller and default durations.
        try {
            // Replaces ViewPager's private scroller through reflection and reuses ViewPager's own
            // static interpolator, read with get(null), so only the scroll duration changes.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field interpolator = ViewPager.class
                    .getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            Scroller scroller = new Scroller(this,
                    (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy,
                                        int duration) {
                    // Checked on each scroll rather than at setup: the timer is still null when
                    // this scroller is installed, but initViews starts it afterwards, so scrolls
                    // take 1000 ms until a touch cancels the timer and ViewPager's requested
                    // duration applies again.
                    if (autoScrollTimer != null) {
                        // 1秒切换一个页面
                        super.startScroll(startX, startY, dx, dy, 1000);
                    } else {
                        super.startScroll(startX, startY, dx, dy, duration);
                    }

                }
            };
            mScroller.set(viewPager, scroller);

        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }

    }

    private void startAutoScroll() {


        // Each call creates a new Timer; cancelAutoScroll is the only place that stops one.
        autoScrollTimer = new Timer();
        autoScrollTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's background thread, so only the counter changes here; the
                // page change is posted to the UI thread, where ViewPager must be updated.
                currentPage++;
                runOnUiThread(new Runnable() {
                    public void run() {
                        viewPager.setCurrentItem(currentPage);
                    }
                });

            }
        };
        // The first advance comes after 5 seconds, then one every 6 seconds.
        autoScrollTimer.schedule(autoScrollTask, 5000, 6 * 1000);
    }

    /**
     * Each call returns a new listener that stops auto-scroll on any touch event and returns
     * false, so the view still handles the event and its clicks still fire.
     */
    private View.OnTouchListener createCancelTimerListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d("zhumr", "onTouch cancelTimer");
                cancelAutoScroll();
                return false;
            }
        };
    }

    private void initViews() {
        // ButterKnife.bind has to follow setContentView because it looks up newHere and
        // haveAccount in the inflated layout, and setupViewPager uses both.
        setContentView(R.layout.ac_new_sign_up);
        ButterKnife.bind(this);
        closeButton = (Button) findViewById(R.id.btn_signup_close);
        viewPager = (ViewPager) findViewById(R.id.vp_signup);
        indicator1 = findViewById(R.id.signup_indicator1);
        indicator2 = findViewById(R.id.signup_indicator2);
        phoneOrEmailView = findViewById(R.id.account_phone_or_email);
        backgroundImage = (ImageView) findViewById(R.id.iv_bg_sign_up);
        loginPhoneView = (TextView) findViewById(R.id.login_phone);
        loginEmailView = (TextView) findViewById(R.id.login_email);

        facebookPromiseView = findViewById(R.id.tv_fb_promise);
        facebookPromiseView.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        // setupViewPager later replaces this listener with a wrapper that calls both the cancel
        // listener and this activity's onTouch, so the pressed-alpha effect is kept.
        phoneOrEmailView.setOnTouchListener(this);
        phoneOrEmailView.setOnClickListener(this);

        loginPhoneView.setOnClickListener(this);
        loginEmailView.setOnClickListener(this);

        facebookPromiseView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DialogHelper.showSecondDialog(SignUpActivity.this);
                // Returning false leaves the long press unconsumed, so releasing the finger can
                // still deliver the normal click to onClick.
                return false;
            }
        });


        // Must run after all views above are found, because it attaches touch listeners to them
        // and to the ButterKnife-bound views.
        setupViewPager();

        setupFacebookLogin();


        if (showClose) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        // Started last, after the custom scroller is installed, so the first timed scroll already
        // sees a non-null timer.
        startAutoScroll();
    }

    /**
     * Only 0 and 1 are handled, which matches the position % 2 that onPageSelected passes in; any
     * other value changes nothing.
     */
    private void updateIndicator(int position) {
        switch (position) {
            case 0:
                indicator1.setBackgroundResource(selectedIndicatorRes);
                indicator2.setBackgroundResource(normalIndicatorRes);
                backgroundImage.setImageResource(R.drawable.bg_signup1);
                break;
            case 1:
                indicator1.setBackgroundResource(normalIndicatorRes);
                indicator2.setBackgroundResource(selectedIndicatorRes);
                backgroundImage.setImageResource(R.drawable.bg_signup2);
                break;
        }
    }

    /**
     * Sends the form's userId, lastName and signUpMode to connectLogin; callers show the progress
     * HUD first, and each branch below decides whether to dismiss it.
     */
    private void sendTokenToServer(ThirdPartySignUpForm form) {
        Logger.d("zhumr", "sendTokenToServer");
        AppApi.getInstance(this).connectLogin(new TaggedJsonCallback() {
            @Override
            public void onError(Exception error) {
                ProgressHudUtil.dismiss();
                ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.network_error));
                Logger.d("zhumr", "sendTokenToServer failed e = " + error.toString());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.d("zhumr", "sendTokenToServer jsonObject = " + jsonObject);
                ProgressHudUtil.dismiss();
                UserManager.getInstance(SignUpActivity.this).onLoginSuccess(SignUpActivity.this, jsonObject);
                Logger.d("zhumr", "loginType = " + ActivityStack.defaultType);
                // TYPE_FIRST opens the main tab screen with isLogin set before closing the tracked
                // activities, TYPE_SECOND only closes them, and any other type leaves this screen
                // open.
                if (ActivityStack.defaultType == ActivityStack.TYPE_FIRST) {
                    Intent i = UIUtil.getMainTabIntentByName(SignUpActivity.this);
                    i.putExtra("isLogin", true);
                    SignUpActivity.this.startActivity(i);
                    ActivityStack.finishAll();
                } else if (ActivityStack.defaultType == ActivityStack.TYPE_SECOND) {
                    ActivityStack.finishAll();
                }
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                Logger.d("zhumr", "sendTokenToServer notice jsonObject = " + jsonObject);
                // Code 1030 starts the photo fetch and social registration and leaves the HUD
                // showing for openRegisterSocialAccount to dismiss; any other tagged reply shows
                // the tag text as a toast.
                if (jsonObject.optInt("code") == 1030) {
                    loadFacebookPhotos();
                    openRegisterSocialAccount();
                } else {
                    ToastUtils.show(SignUpActivity.this, tag);
                    ProgressHudUtil.dismiss();
                }
            }
        }, form.userId, form.lastName, form.signUpMode);
    }

    private void setupFacebookLogin() {
        findViewById(R.id.btn_login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logEvent(SignUpActivity.this, "register_fb_click_v25");

                SignManager.getInstance().startFacebookLogin(SignUpActivity.this, facebookLoginCallback = new BoolCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            // A form already in Facebook mode 2 is kept, so fields stored by an
                            // earlier attempt survive; a form in any other mode is replaced with a
                            // new one.
                            if (signUpForm.signUpMode != 2) {
                                signUpForm = new ThirdPartySignUpForm();
                            }
                            AccessToken tempToken = AccessToken.getCurrentAccessToken();
                            // userId receives the access token string and lastName receives the
                            // Facebook user id, and connectLogin gets them in that order.
                            signUpForm.userId = tempToken.getToken();
                            signUpForm.lastName = tempToken.getUserId();
                            signUpForm.signUpMode = 2;
                            ProgressHudUtil.show(SignUpActivity.this);
                            sendTokenToServer(signUpForm);
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void setupViewPager() {
        SignupAdapter adapter = new SignupAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Writes the shown position back to currentPage so the timer's next increment
                // continues from the page actually displayed; for example, position 1073741823
                // gives 1073741823 % 2 = 1 and selects indicator 2.
                currentPage = position;
                int count = 2;
                int index = position % count;
                updateIndicator(index);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on currentPage, whose value modulo 2 is 0, matching the first background image set
        // below.
        viewPager.setCurrentItem(currentPage);

        setupViewPagerScroller();
        viewPager.setOnTouchListener(createCancelTimerListener());
        // The wrapper calls this one listener first to stop auto-scroll, then returns the
        // activity's own onTouch result, which is false, so clicks on the view still fire.
        final View.OnTouchListener cancelTimerListener = createCancelTimerListener();
        phoneOrEmailView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancelTimerListener.onTouch(v, event);
                return SignUpActivity.this.onTouch(v, event);
            }
        });
        // Each login control stops the carousel on touch, so the pages stop moving while the user
        // chooses a login path.
        findViewById(R.id.btn_login_facebook).setOnTouchListener(createCancelTimerListener());
        loginEmailView.setOnTouchListener(createCancelTimerListener());
        loginPhoneView.setOnTouchListener(createCancelTimerListener());
        newHere.setOnTouchListener(createCancelTimerListener());
        haveAccount.setOnTouchListener(createCancelTimerListener());
        //默认显示第一张
        backgroundImage.setImageResource(R.drawable.bg_signup1);
    }

    /**
     * Can be called any number of times because a null timer is skipped; setting the field to null
     * also switches the custom scroller back to ViewPager's requested durations.
     */
    private void cancelAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        autoScrollTimer = null;
        autoScrollTask = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_phone:
                EventTracker.logEvent(this, "register_phone_click_v25");
                startPhoneLogin();
                break;
            case R.id.login_email:
                EventTracker.logEvent(this, "register_email_click_v25");
                Intent intent = new Intent(this, LoginActivity.class);
                // Passes the shared form, which carries whatever an earlier Facebook or phone
                // attempt stored in it.
                intent.putExtra("userform", signUpForm);
                startActivity(intent);
                break;
            case R.id.btn_signup_close:
                finish();
                break;
            case R.id.tv_fb_promise:
                onPrepared();
                break;
            case R.id.account_phone_or_email:
                // The dialog's three choices map to Facebook, phone and email: confirm clicks the
                // Facebook button in code, and the other two call this method again with the phone
                // or email view, so each path logs its own event.
                new LoginTypeDialog(this, new DialogHelper.ThreeButtonListener() {
                    @Override
                    public void onConfirm() {
                        findViewById(R.id.btn_login_facebook).performClick();
                    }

                    @Override
                    public void onDecline() {
                        onClick(loginPhoneView);
                    }

                    @Override
                    public void onLater() {
                        onClick(loginEmailView);
                    }
                }).show();
                break;
        }

    }

    /**
     * 打开三方账号注册
     */
    private void openRegisterSocialAccount() {
        // Mode 2 fills in more form fields before opening registration, mode 3 opens it with the
        // form as is, and any other mode starts nothing.
        if (signUpForm.signUpMode == 2) {

            FacebookTokenHelper.fetchUserInfo(this, new FacebookTokenHelper.Callback() {
                @Override
                public void onResult(Object object) {
                    if (object != null) {
                        FbUserInfo userInfo = (FbUserInfo) object;

                        // country receives the Facebook name; a gender of exactly "female" maps to
                        // 2, and any other value, including null, maps to 1.
                        signUpForm.age = userInfo.age;
                        signUpForm.country = userInfo.name;
                        //1:男 2:女
                        signUpForm.loginType = "female".equals(userInfo.gender) ? 2 : 1;
                    }
                    // Runs even when the fetch returns null, so registration still opens with the
                    // values the form already holds.
                    Intent intent = new Intent(SignUpActivity.this, RegisterSocialAccountV24Activity.class);
                    intent.putExtra("userform", signUpForm);
                    ProgressHudUtil.dismiss();
                    startActivity(intent);

                }
            });
        } else if (signUpForm.signUpMode == 3) {
            Intent intent = new Intent(SignUpActivity.this, RegisterSocialAccountV24Activity.class);
            intent.putExtra("userform", signUpForm);
            ProgressHudUtil.dismiss();
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("zhumr", "onActivityResult");

        // Every result goes to the SignManager session first, when one exists, before the
        // phone-login request is checked.
        if (SignManager.getInstance().getSession() != null) {
            SignManager.getInstance().getSession().onActivityResult(requestCode, resultCode, data);
        }
        //FB电话登录
        // confirm that this response matches your request
        if (requestCode == 99 && data != null) {
            // Request code 99 is the one startPhoneLogin uses; results with a null data intent are
            // ignored.
            AccountKitLoginResult loginResult = (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;
            // An error shows its text in a toast, a cancel only sets the logged message, and a
            // success builds a mode 3 form and sends it to the server.
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
                ToastUtils.show(this, loginResult.getError().toString());
            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";
            } else {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                } else {
                    toastMessage = String.format(
                            "Success:%s...",
                            loginResult.getAuthorizationCode().substring(0, 10));
                }
                // Works like the Facebook path: a form already in phone mode 3 is kept, and any
                // other form is replaced.
                if (signUpForm.signUpMode != 3) {
                    signUpForm = new ThirdPartySignUpForm();
                }
                // As in the Facebook path, userId receives the token string and lastName receives
                // the Account Kit account id.
                signUpForm.userId = loginResult.getAccessToken().getToken();
                signUpForm.lastName = loginResult.getAccessToken().getAccountId();
                signUpForm.signUpMode = 3;
                Logger.d("zhumr", "uid = " + signUpForm.lastName + " type = " + signUpForm.signUpMode);
                ProgressHudUtil.show(this);
                sendTokenToServer(signUpForm);
            }
            // toastMessage is only written to the log; the error toast above uses the error's own
            // toString.
            Logger.d("zhumr", "toastMessage = " + toastMessage);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An already logged-in user gets only a log line: no layout, listeners, timer or form are
        // created, and the activity is not added to ActivityStack.
        if (UserManager.getInstance(this).isLoggedIn()) {
            Logger.e("zhumr", "fatal error");
        } else {
            EventTracker.logEvent(this, "register_show_v25");
            // Read before initViews, which uses it to show or hide the close button.
            showClose = this.getIntent().getBooleanExtra("show_close", true);
            Logger.d("zhumr", "showClose = " + showClose);
            initViews();
            // Empties the tracked list so that this activity becomes its first entry.
            ActivityStack.activities.clear();
            ActivityStack.addActivity(this);
            // Created after initViews; the listeners set there read signUpForm only when the user
            // acts, and by then it exists.
            signUpForm = new ThirdPartySignUpForm();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer here stops it from posting page changes after the activity is gone.
        ActivityStack.removeActivity(this);
        cancelAutoScroll();
        super.onDestroy();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the phone-or-email view to half opacity while pressed and restores it on release;
        // returning false leaves the event to the normal click handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            phoneOrEmailView.setAlpha(.5f);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            phoneOrEmailView.setAlpha(1.f);
        }
        return false;
    }


    /**
     * 调用Facebook的电话号码登录接口
     */
    public void startPhoneLogin() {
        // Any existing Account Kit session is logged out first, so the launched screen starts a
        // new phone login.
        if (com.facebook.accountkit.AccountKit.getCurrentAccessToken() != null) {
            com.facebook.accountkit.AccountKit.logOut();
        }

        final Intent intent = new Intent(SignUpActivity.this, AccountKitActivity.class);
        // The TOKEN response type asks Account Kit for an access token, which onActivityResult
        // reads from the result.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);

        // The result comes back to onActivityResult under request code 99.
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());

        // launch the AccountKitActivity
        startActivityForResult(intent, 99);

    }

    /**
     * Stops the auto-scroll and shows the Facebook promise dialog.
     */
    void onPrepared() {
        // The carousel is stopped before the dialog opens, so pages do not change behind it.
        cancelAutoScroll();
        DialogHelper.showFbPromiseDialog(this);
    }
}
