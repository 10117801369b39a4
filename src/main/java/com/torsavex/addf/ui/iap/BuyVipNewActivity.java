/*
 * Shows a swipeable VIP sales page and starts a VIP purchase through IapPurchaseManager. The
 * integer "extra_source" in the launching intent decides which slide is shown first and how the
 * page can be left. onCreate reads the source first, then builds the views, the billing helper and
 * a local broadcast receiver, and finally jumps the pager to the chosen slide. Source 2 turns the
 * page into a timed offer: the close button is hidden, a per-second countdown runs, and leaving
 * early goes through LastOfferDialog. Login and sign-up broadcasts refresh the page and rebuild
 * the billing helper, and onDestroy releases the helper, the receiver and the timer.
 */
package com.torsavex.addf.ui.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.VipAdapter;
import com.torsavex.addf.listener.BoolCallback;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.IapPurchaseManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.ui.dialog.LastOfferDialog;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.IndicatorView;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BuyVipNewActivity extends BaseSupportActivity implements View.OnClickListener {
    private IndicatorView indicator;
    private ViewPager viewPager;
    private VipAdapter pagerAdapter;
    private LinearLayout startButtonLayout;
    private View closeButton;
    private ImageView backgroundImage;
    private TextView leftText;
    private TextView specialOfferText;
    private TextView giveUpText;
    private TextView startText;
    private KProgressHUD progressHud;
    /**
     * Starting slide from 0 to 6 picked from the source; after that it holds the raw pager
     * position reported on each page change.
     */
    private int currentPage = -1;
    private Timer timer;
    /**
     * Seconds left in the source-2 offer. The timer stops at 0, and onBackPressed treats 0 as the
     * offer having ended.
     */
    private int countdownSeconds = 200;

    /**
     * Launch source from the intent extra, defaulting to 1. Only 2 enables the timed offer; the
     * other values change only the starting slide.
     */
    private int source = 1;
    private UserStateReceiver receiver;
    private IapPurchaseManager billingHelper;
    /**
     * Set only for source 2 when the user is already VIP, so a back press skips the last-offer
     * dialog.
     */
    private boolean isVip = false;
    private LastOfferDialog exitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, because initViews logs the source and uses it for visibility and
        // to start the countdown.
        source = getIntent().getIntExtra("extra_source", 1);
        initViews();
        initBilling();
        receiver = new UserStateReceiver();
        receiver.register();
        // Source 6 or 7 opens slide 2 and source 16 opens slide 3. Any unlisted source, including
        // the default 1 and also 2, opens slide 0.
        switch (source) {
            case 6:
            case 7:
                currentPage = 2;
                break;
            case 16:
                currentPage = 3;
                break;
            case 5:
                currentPage = 4;
                break;
            case 14:
                currentPage = 5;
                break;
            case 9:
                currentPage = 6;
                break;

            default:
                currentPage = 0;
                break;

        }
        // Integer.MAX_VALUE / 2 is 1073741823, an exact multiple of 7, so position % 7 in
        // updateIndicator gives back currentPage. For source 5 the item is 1073741827, and
        // 1073741827 % 7 is 4.
        int step = Integer.MAX_VALUE / 2 + currentPage; //起始的currentItem
        viewPager.setCurrentItem(step);
    }

    private void initIndicator() {
        indicator = (IndicatorView) findViewById(R.id.viewpager_indicator);
        indicator.setCount(7);
    }

    private void initViews() {
        setContentView(R.layout.ac_buy_vip_new);
        HashMap<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(source));
        // Logs each showing of the page with the source as a parameter.
        EventTracker.logEventWithParams(this, "show_buy_vip", params);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        startButtonLayout = (LinearLayout) findViewById(R.id.vip_button_start);
        backgroundImage = (ImageView) findViewById(R.id.vip_bg_image);
        pagerAdapter = new VipAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Attached before onCreate calls setCurrentItem, so the indicator can follow the initial
        // jump.
        viewPager.setOnPageChangeListener(pageChangeListener);
        closeButton = findViewById(R.id.btn_1);
        giveUpText = (TextView) findViewById(R.id.vip_give_up);
        leftText = (TextView) findViewById(R.id.vip_left);
        specialOfferText = (TextView) findViewById(R.id.vip_special_offer);
        startText = (TextView) findViewById(R.id.vip_start_text);
        initIndicator();
        startButtonLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        giveUpText.setOnClickListener(this);
        // Runs after every findViewById, because updateBackground touches startButtonLayout,
        // giveUpText and startText.
        updateBackground();
        updateVisibility();
    }

    private void updateVisibility() {
        // In timed-offer mode there is no close button. The exits are back, the give-up link and a
        // successful purchase.
        if (source == 2) {
            closeButton.setVisibility(View.GONE);
            specialOfferText.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
            giveUpText.setVisibility(View.VISIBLE);
            giveUpText.setOnClickListener(this);
            startCountdown();
        } else {
            closeButton.setVisibility(View.VISIBLE);
            specialOfferText.setVisibility(View.GONE);
            leftText.setVisibility(View.GONE);
            giveUpText.setVisibility(View.GONE);
        }
    }

    /**
     * Ticks every 1000 ms on the Timer's own thread, starting at once. Each tick posts to the UI
     * thread, which shows the value and then decrements it, so 200 counts down to 0 over about 200
     * seconds. At 0 the text is made fully opaque and the task cancels itself.
     */
    private void startCountdown() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // Checked on the timer thread; once the count is 0 and the task is cancelled, no
                // more UI updates are queued.
                if (leftText != null && countdownSeconds >= 0) {
                    BuyVipNewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            leftText.setText(countdownSeconds + "s left");
                            if (countdownSeconds == 0) {
                                leftText.setAlpha(1.0f);
                                // This is the enclosing TimerTask's cancel, since Runnable has no
                                // such method.
                                cancel();
                            } else {
                                countdownSeconds--;
                            }
                        }
                    });
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            updateIndicator(currentPage);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updateIndicator(int position) {
        // Folds the large pager position onto one of the seven dots; for example, 1073741830 % 7
        // is 0.
        int viewPosition = position % 7;
        indicator.setSelect(viewPosition);
    }

    @Override
    public void onBackPressed() {
        // During a running offer, a non-VIP user gets the last-offer dialog on back. Once the
        // count is 0, and for any other source, back leaves through onPrepared.
        if (source == 2 && !isVip && countdownSeconds != 0) {
            showExitDialog();
        } else {
            onPrepared();
        }
    }

    private void showExitDialog() {
        // Accepting starts the purchase; declining leaves the page through onPrepared.
        exitDialog = new LastOfferDialog(this, new BoolCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    startPurchase();
                } else {
                    onPrepared();
                }
            }
        });
        exitDialog.show();
    }

    /**
     * Always finishes the page. For source 2 it also opens the main tab screen with isRegister
     * set, unless the intent's loginType is TYPE_SECOND.
     */
    private void onPrepared() {
        finish();
        if (source == 2) {
            int type = getIntent().getIntExtra("loginType", ActivityStack.TYPE_FIRST);
            if (type != ActivityStack.TYPE_SECOND) {
                Intent intent = UIUtil.getMainTabIntentByName(this);
                intent.putExtra("isRegister", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_button_start:
                startPurchase();
                break;

            case R.id.btn_1:
                // Closes without opening any follow-up screen. This button is hidden for source 2.
                finish();
                break;

            case R.id.vip_give_up:
                showExitDialog();
                break;
        }
    }

    private void updateBackground() {
        if (backgroundImage != null) {
            // A logged-out user, or one with gender 1, gets the boy background; any other gender
            // gets the girl one.
            if (UserManager.getInstance(this).isLoggedIn()) {
                if (UserManager.getInstance(this).user.gender == 1) {
                    backgroundImage.setImageResource(R.drawable.bg_vip_boy);
                } else {
                    backgroundImage.setImageResource(R.drawable.bg_vip_girl);
                }
            } else {
                backgroundImage.setImageResource(R.drawable.bg_vip_boy);
            }

            // A VIP user has nothing to buy, so the start button is hidden. For source 2 the
            // give-up link is hidden too, and isVip lets back exit without the dialog.
            if (UserManager.getInstance(this).isVipUser()) {
                startButtonLayout.setVisibility(View.INVISIBLE);
                if (source == 2) {
                    giveUpText.setVisibility(View.INVISIBLE);
                    isVip = true;
                }
            } else if (IapPurchaseManager.isVipSource(GlobalParams.getInstance(this).iapVipType)) {
                startText.setText("Get Started");
            }
        }
    }

    /**
     * Replaces billingHelper with a new manager that has no listener. The receiver calls this
     * again after a login or sign-up.
     */
    private void initBilling() {
        billingHelper = new IapPurchaseManager(this);
        billingHelper.setIabListener(null);
    }

    private void startPurchase() {
        // Buying needs a logged-in user; without one the sign-up screen opens instead. The
        // receiver then refreshes this page when a login or sign-up broadcast arrives.
        if (UserManager.getInstance(this).isLoggedIn()) {
            if (billingHelper != null) {
                showProgress();
                // Passes the source to buyVip. Either callback hides the spinner, and onComplete
                // re-reads the VIP state through updateBackground before leaving on success.
                billingHelper.buyVip(source, null, new IapPurchaseManager.PurchaseCallback() {
                    @Override
                    public void onAlreadyOwned() {
                        hideProgress();
                    }

                    @Override
                    public void onComplete(boolean isSuccess) {
                        hideProgress();
                        updateBackground();
                        if (isSuccess) {
                            onPrepared();
                        }
                    }
                });
            }
        } else {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            startActivity(new Intent(this, SignUpActivity.class));
        }
    }

    /**
     * Creates the spinner once, on first use. It cannot be cancelled, so it stays up until a
     * purchase callback hides it, and calling this while it is showing does nothing.
     */
    private void showProgress() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this);
            progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false);
        }
        if (progressHud != null && !progressHud.isShowing()) {
            progressHud.show();
        }
    }

    private void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper != null) {
            // Gives the billing helper every activity result before the default handling.
            billingHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer here stops ticks from posting UI work after the activity is
        // destroyed.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        if (receiver != null) {
            receiver.unregister();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Every Sign_Up, Login or RefreshMe broadcast refreshes the background and button state. Every
     * one except RefreshMe also rebuilds the billing helper.
     */
    private class UserStateReceiver extends BroadcastReceiver {
        /**
         * Guards register and unregister so that repeated calls take effect once.
         */
        private boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            updateBackground();
            if (!"com.torsavex.addf.RefreshMe".equals(action)) {
                initBilling();
            }
        }

        public void register() {
            if (!registered) {
                registered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.torsavex.addf.Sign_Up");
                filter.addAction("com.torsavex.addf.Login");
                filter.addAction("com.torsavex.addf.RefreshMe");
                BaseApplication.registerLocalReceiver(this, filter);
            }
        }

        public void unregister() {
            if (registered) {
                registered = false;
                BaseApplication.unregisterLocalReceiver(this);
            }
        }
    }

}
