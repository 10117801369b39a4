/*
 * A store screen where the user gets coins in several ways: buying coin packs through Google Play,
 * claiming a VIP bonus pack, inviting friends, watching a rewarded video, or opening a Tapjoy or
 * Fyber offerwall. onCreate reads the launch extras and stops early if gotoMainIfLogout reports
 * the screen is finishing; otherwise it creates the billing helper before building the views, so
 * purchase buttons always find one. Building the views first fills the coin buttons from cached
 * IapCoinsManager data and then asks the server for fresh packs, which rebuilds the buttons and
 * fills in the VIP bonus. All the asynchronous flows share one progress spinner. Billing results
 * come back through onActivityResult, and onDestroy releases the helper and cancels the pending
 * coin request.
 */
package com.torsavex.addf.ui.iap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.listener.MapCallback;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.IapCoinsManager;
import com.torsavex.addf.manager.IapPurchaseManager;
import com.torsavex.addf.manager.AdController;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.model.IAPCoins;
import com.torsavex.addf.model.TitledType;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.ui.InviteFriendsActivity;
import com.torsavex.addf.view.BuyCoinButton;
import com.torsavex.addf.view.FreeCoinsView;
import com.torsavex.addf.view.HeaderCoinView;
import com.torsavex.addf.view.HeaderView;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.valbelix.library.offerwall.FyberOfferwall;
import com.valbelix.library.rewarded.RewardListener;
import com.valbelix.library.vungle.VungleAgent;
import com.valbelix.library.tapjoy.TapjoyManager;
import com.valbelix.library.iap.googleplay.GooglePlayBilling;
import com.valbelix.library.iap.googleplay.util.IabResult;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener only for the VIP bonus panel; onClick ignores every other
 * view id.
 */
public class AddCoinsActivity extends BaseSupportActivity implements
        OnClickListener {
    private LinearLayout offerwallContainer;
    private HeaderView headerView;
    private HeaderCoinView headerCoinView;
    private LinearLayout buyCoinsGroup;
    private LinearLayout buyCoinsView;
    private ArrayList<IAPCoins> coinsList;
    private TextView originCoinText;
    private TextView moreCoinText;
    private TextView bonusPriceText;
    private BuyCoinButton shareCoinsButton;
    private BuyCoinButton watchVideoButton;
    private KProgressHUD progressHud;
    private IapPurchaseManager iapHelper;
    /**
     * Stays null until the coin request returns a non-empty VIP limit list; it is set in the same
     * step that makes the bonus panel visible.
     */
    private IAPCoins bonusCoins = null;
    /**
     * Read from the "push_from" extra, defaulting to 0; both launch methods pass 2. Only the value
     * 1 makes onBackPressed go on to the main or splash screen, and the value is also handed to
     * gotoMainIfLogout.
     */
    private int pushFrom = 0;
    /**
     * When true, the share button just goes back instead of starting InviteFriendsActivity.
     */
    private boolean fromInvite = false;
    private RelativeLayout vipBonusLayout;
    /**
     * Kept so onDestroy can cancel the coin request if it is still pending.
     */
    private StringRequest coinsRequest;

    /**
     * Does nothing when the spinner was never created or is not showing, so callbacks may call it
     * more than once; showOfferwall's onError calls it twice in a row.
     */
    private void dismissProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * Shows the spinner and requests the Tapjoy placement. Each callback moves to the UI thread
     * before touching views: ready content hides the spinner and is shown, a failure shows a
     * toast, and closing the content reloads the coin balance.
     */
    private void showTapjoyOffer() {
        showProgress();
        TapjoyManager.getInstance(this).showPlacement(getString(R.string.tapjoy_placement_id), new TapjoyManager.TapjoyListener() {
            @Override
            public void onContentReady2() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        TapjoyManager.getInstance(AddCoinsActivity.this).showContent();
                    }
                });
            }

            @Override
            public void onRequestFailed(int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        ToastUtils.show(AddCoinsActivity.this, "No offer, please try again later");
                    }
                });
            }

            @Override
            public void onContentDismissed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CoinsManager.getInstance(AddCoinsActivity.this).refreshCoins(AddCoinsActivity.this);
                    }
                });
            }
        });
    }

    /**
     * The share button opens the invite screen, unless this screen was opened from the invite
     * flow, in which case it goes back.
     */
    private void initShareButton() {
        shareCoinsButton = (BuyCoinButton) findViewById(R.id.btn_share_coins);
        shareCoinsButton.showInviteFriends();
        shareCoinsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromInvite) {
                    onBackPressed();
                } else {
                    InviteFriendsActivity.startFromAddCoin(AddCoinsActivity.this, true);
                }
            }
        });
    }


    /**
     * The header shows the store title, a live coin balance on the right, and a back button that
     * routes through onBackPressed so the pushFrom handling still applies.
     */
    private void initHeader() {
        headerView = (HeaderView) findViewById(R.id.coins_header_view);
        headerView.setTitle(getResources().getString(R.string.text_store));
        headerCoinView = new HeaderCoinView(this);
        headerView.setRightView(headerCoinView);

        Button backButton = UIUtil.createBackButton(this);
        backButton.setOnClickListener(v -> onBackPressed());
        headerView.setLeftView(backButton);
    }

    /**
     * Creates one spinner on first use and reuses it for every flow. It is not cancellable, so the
     * user cannot close it while a callback is pending; after creation the null check always
     * passes.
     */
    private void showProgress() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this);
            progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(
                    false);
        }
        if (progressHud != null && !progressHud.isShowing()) {
            progressHud.show();
        }
    }

    /**
     * The video button is hidden when the configured Vungle task reward is zero or less. A click
     * logs "rewarded_video_coins_click" with a "state" parameter in both branches. A finished
     * video logs a second event and reloads the balance from CoinsManager.
     */
    private void initWatchVideoButton() {
        watchVideoButton = (BuyCoinButton) findViewById(R.id.btn_watch_video_coins);
        if (GlobalParams.getInstance(this).taskCoinsVungle <= 0) {
            watchVideoButton.setVisibility(View.GONE);
        } else {
            watchVideoButton.setVisibility(View.VISIBLE);
        }
        watchVideoButton.showWatchVideo();
        watchVideoButton.setOnClickListener(v -> {
            Map<String, String> param = new HashMap<>();
            if (AdController.getSecondaryInstance().isReady()) {
                Logger.log("playable");
                param.put("state", "playable");
                AdController.getSecondaryInstance().show(AddCoinsActivity.this, new RewardListener() {
                    @Override
                    public void onRewarded() {
                        Logger.log("onVideoPlayEnd");
                        EventTracker.logEvent(AddCoinsActivity.this, "rewarded_video_coins_finish");
                        CoinsManager.getInstance(AddCoinsActivity.this).refreshCoins(AddCoinsActivity.this);
                    }
                });
            } else {
                Logger.log("not playable");
                param.put("state", "not playable");
                ToastUtils.show(AddCoinsActivity.this, "Video is not prepared!");
            }
            EventTracker.logEventWithParams(AddCoinsActivity.this, "rewarded_video_coins_click", param);
        });
    }

    /**
     * Without a billing helper this does nothing and shows no spinner. Otherwise both callbacks
     * hide the spinner, and only onComplete shows a toast with the result.
     */
    private void restorePurchase() {
        if (iapHelper != null) {
            showProgress();
            iapHelper.restorePurchases(false, 0, new IapPurchaseManager.PurchaseCallback() {
                @Override
                public void onAlreadyOwned() {
                    dismissProgress();
                }

                @Override
                public void onComplete(boolean result) {
                    if (result) {
                        ToastUtils.show(AddCoinsActivity.this, "Restore success");
                    } else {
                        ToastUtils.show(AddCoinsActivity.this, "Restore failed");
                    }
                    dismissProgress();
                }
            });
        }
    }

    /**
     * setContentView must run first, because every later step looks up views by id. bindViews also
     * starts the server coin request, so that request goes out before the share, video and
     * offerwall controls are set up.
     */
    private void initViews() {
        setContentView(R.layout.ac_add_iap_coins);
        offerwallContainer = (LinearLayout) findViewById(R.id.offerwall_container);

        initHeader();
        bindViews();
        initShareButton();
        initWatchVideoButton();

        populateOfferwall();
    }

    /**
     * Uses push_from 2, so pressing back simply closes the screen.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AddCoinsActivity.class);
        intent.putExtra("push_from", 2);
        context.startActivity(intent);
    }

    public static void launch(Context context, boolean fromInvite) {
        Intent intent = new Intent(context, AddCoinsActivity.class);
        intent.putExtra("push_from", 2);
        intent.putExtra("isFromInvite", fromInvite);
        context.startActivity(intent);
    }

    /**
     * Purchases flagged isActivity are sent with scene "2"; all others get a null scene. If the
     * product is already owned, the user is offered a restore. A finished purchase only hides the
     * spinner and does not reload the balance here.
     */
    private void purchaseCoins(IAPCoins coins) {
        if (iapHelper != null) {
            showProgress();
            String scene = coins.isActivity ? String.valueOf(2) : null;
            iapHelper.buyCoins(coins.productId, scene, new IapPurchaseManager.PurchaseCallback() {
                @Override
                public void onAlreadyOwned() {
                    dismissProgress();
                    promptRestore();
                }

                @Override
                public void onComplete(boolean result) {
                    dismissProgress();
                }
            });
        }
    }

    /**
     * Null items are skipped. Each item is stored as the view's tag and read back on click, so one
     * listener works for all rows. Type 1 opens Tapjoy and type 2 opens Fyber; any other type only
     * logs the "click_offerwall" event.
     */
    private void addOfferwallItem(TitledType item) {
        if (item != null) {
            FreeCoinsView freeCoinsView = new FreeCoinsView(this);
            LinearLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtils.dpToPx(this, 10);
            offerwallContainer.addView(freeCoinsView, params);

            freeCoinsView.setTag(item);
            freeCoinsView.countView.setText(item.title);
            freeCoinsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && (tag instanceof TitledType)) {
                        TitledType offerwall = (TitledType) tag;
                        Map<String, String> param = new HashMap<>();
                        param.put("type", String.valueOf(offerwall.type));
                        EventTracker.logEventWithParams(AddCoinsActivity.this, "click_offerwall", param);
                        if (offerwall.type == 1) {
                            showTapjoyOffer();
                        } else if (offerwall.type == 2) {
                            showOfferwall();
                        }
                    }
                }
            });
        }
    }

    /**
     * Confirming runs restorePurchase; cancelling does nothing.
     */
    private void promptRestore() {
        DialogHelper.showGotoDialog(AddCoinsActivity.this,
                new DialogHelper.TwoButtonListener() {
                    @Override
                    public void onOk() {
                        restorePurchase();
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                "You have an uncompleted purchase order, do you wanna restore it?",
                "No", "Yes");
    }

    /**
     * Asks the server for the VIP bonus state of the bonus product. A null result buys the bonus
     * product directly and hides the panel if the purchase succeeds. A "method" of "notice" or
     * "failed" only hides the spinner. Otherwise is_vip and has_bought decide the outcome: 1 and 1
     * hide the panel, is_vip 0 opens the VIP purchase screen with source 14, and is_vip 1 with
     * has_bought 0 matches neither branch, so only the spinner is hidden.
     */
    private void claimVipBonus() {
        if (iapHelper != null && bonusCoins.productId != null) {
            showProgress();
            IapCoinsManager.getInstance(this).getVipBonusState(new MapCallback() {
                @Override
                public void onData(HashMap<String, String> result) {
                    if (result == null) {
                        iapHelper.buyCoins(bonusCoins.productId, null, new IapPurchaseManager.PurchaseCallback() {
                            @Override
                            public void onAlreadyOwned() {

                            }

                            @Override
                            public void onComplete(boolean result) {
                                if (result) {
                                    vipBonusLayout.setVisibility(View.GONE);
                                }
                                dismissProgress();
                            }
                        });
                    } else {
                        String notice = result.get("method");
                        if (TextUtils.equals(notice, "notice") || TextUtils.equals(notice, "failed")) {
                            dismissProgress();
                        } else {
                            boolean isVip = Integer.parseInt(result.get("is_vip")) == 1;
                            boolean hasBought = Integer.parseInt(result.get("has_bought")) == 1;
                            if (isVip && hasBought) {
                                vipBonusLayout.setVisibility(View.GONE);
                            } else if (!isVip) {
                                //非vip,跳转会员页面购买
                                Intent intent = new Intent(AddCoinsActivity.this, BuyVipNewActivity.class);
                                intent.putExtra("extra_source", 14);
                                startActivity(intent);
                            }
                            dismissProgress();
                        }
                    }
                }
            }, bonusCoins.productId);
        }
    }

    /**
     * On success, the first VIP limit pack fills the bonus panel: its original coins are shown
     * struck through, next to the larger coin count and the price. The coin buttons are rebuilt
     * only when the returned pack list is non-empty; a failed request just logs and leaves the
     * cached buttons as they are.
     */
    private void onPrepared() {
        coinsRequest = IapCoinsManager.getInstance(this).requestIapCoins(new BoolCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    //VIP金币获取完毕
                    if (IapCoinsManager.getInstance(AddCoinsActivity.this).vipLimitCoins != null && IapCoinsManager.getInstance(AddCoinsActivity.this).vipLimitCoins.length != 0) {
                        originCoinText.setText(IapCoinsManager.getInstance(AddCoinsActivity.this).vipLimitCoins[0].originalCoins + " Coins");
                        moreCoinText.setText(IapCoinsManager.getInstance(AddCoinsActivity.this).vipLimitCoins[0].coins + " Coins");
                        bonusPriceText.setText(IapCoinsManager.getInstance(AddCoinsActivity.this).vipLimitCoins[0].price);
                        vipBonusLayout.setVisibility(View.VISIBLE);
                        bonusCoins = IapCoinsManager.getInstance(AddCoinsActivity.this).vipLimitCoins[0];
                    }
                    //内购金币获取完毕
                    if (IapCoinsManager.getInstance(AddCoinsActivity.this).iapCoins != null && IapCoinsManager.getInstance(AddCoinsActivity.this).iapCoins.length != 0) {
                        populateCoinButtons();
                    }
                } else {
                    Logger.log("devlog", "Server notice or fail");
                }
            }
        });
    }

    /**
     * Mirrors showTapjoyOffer for Fyber. The offerwall's closing result arrives in
     * onActivityResult with request code 100, which is where the balance gets reloaded.
     */
    private void showOfferwall() {
        showProgress();
        FyberOfferwall.getInstance().loadOffers(this, new FyberOfferwall.OfferwallCallback() {
            @Override
            public void onOffersReady() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        FyberOfferwall.getInstance().showOffers(AddCoinsActivity.this);
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                dismissProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        ToastUtils.show(AddCoinsActivity.this, "No offer, please try again later");
                    }
                });
            }
        });
    }

    /**
     * Must run after setContentView. It fills the buttons from cached data first, so the screen is
     * not empty while onPrepared waits for the server, then starts that request.
     */
    private void bindViews() {
        buyCoinsView = (LinearLayout) findViewById(R.id.ll_buy_coins_view);
        buyCoinsGroup = (LinearLayout) findViewById(R.id.ll_buy_coins_viewgroup);
        originCoinText = (TextView) findViewById(R.id.tv_bonus_origin_coin);
        vipBonusLayout = (RelativeLayout) findViewById(R.id.rl_vip_bonus);
        moreCoinText = (TextView) findViewById(R.id.tv_bonus_more_coin);
        bonusPriceText = (TextView) findViewById(R.id.tv_bonus_price);

        vipBonusLayout.setOnClickListener(this);
        // The original price is drawn struck through, the flag added to the paint's existing ones.
        originCoinText.getPaint().setFlags(
                originCoinText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
        );
        populateCoinButtons();
        onPrepared();
    }

    /**
     * The setup callback is empty, so the screen does not react to whether billing setup succeeds
     * or fails.
     */
    private void createIapHelper() {
        iapHelper = new IapPurchaseManager(this);
        iapHelper.setIabListener(new GooglePlayBilling.SetupCallback() {
            @Override
            public void onSetupFinished(IabResult result) {

            }
        });
    }

    /**
     * The offerwall list comes from GlobalParams. A null or empty list hides the container;
     * otherwise old rows are removed first so that filling it again does not duplicate them.
     */
    private void populateOfferwall() {
        TitledType[] offerwalls = GlobalParams.getInstance(this).offerwall;
        if (offerwalls == null || offerwalls.length == 0) {
            offerwallContainer.setVisibility(View.GONE);
        } else {
            offerwallContainer.removeAllViews();
            offerwallContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < offerwalls.length; i++) {
                addOfferwallItem(offerwalls[i]);
            }
        }
    }

    /**
     * Copies the cached pack array into coinsList and rebuilds every button. The visibility check
     * counts null entries, but the index only counts non-null ones: for [A, null, B], A gets index
     * 0 and B gets index 1, and [null] leaves a visible group with no buttons. Each button carries
     * its pack as its tag, 50dp tall with a 10dp top margin.
     */
    private void populateCoinButtons() {
        coinsList = new ArrayList<IAPCoins>();
        IAPCoins[] tmpCoins = IapCoinsManager.getInstance(this).iapCoins;
        if (tmpCoins != null && tmpCoins.length > 0) {
            for (IAPCoins coins : tmpCoins) {
                coinsList.add(coins);
            }
        }
        if (coinsList.size() == 0) {
            buyCoinsGroup.setVisibility(View.GONE);
        } else {
            buyCoinsGroup.setVisibility(View.VISIBLE);
            buyCoinsView.removeAllViews();
            int index = 0;
            for (IAPCoins coins : coinsList) {
                if (coins != null) {
                    BuyCoinButton buyButton = new BuyCoinButton(this);
                    buyButton.bindIapCoins(coins, index);
                    index += 1;
                    LinearLayout.LayoutParams params = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            DensityUtils.dpToPx(this, 50));
                    params.setMargins(0, DensityUtils.dpToPx(this, 10), 0, 0);
                    buyButton.setLayoutParams(params);
                    buyButton.setTag(coins);
                    buyButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IAPCoins coins = (IAPCoins) v.getTag();
                            purchaseCoins(coins);
                        }
                    });
                    buyCoinsView.addView(buyButton);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 (the Fyber offerwall closing) only refreshes coins and is not forwarded
        // to the billing helper. All other results go to iapHelper.
        if (requestCode == 100) {
            CoinsManager.getInstance(this).refreshCoins(this);
        } else if (iapHelper != null) {
            iapHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super.onBackPressed runs first, so the screen is already finishing when pushFrom 1 opens the
     * main or splash screen.
     */
    @Override
    public void onBackPressed() {
        Logger.log("devlog", getClass().getSimpleName() + " onBackPressed mPushFrom = " + pushFrom);
        super.onBackPressed();
        if (pushFrom == 1) {
            UIUtil.gotoMainOrSplash(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_vip_bonus) {
            claimVipBonus();
        }
    }

    /**
     * When gotoMainIfLogout returns true, nothing below is set up, which leaves headerCoinView and
     * iapHelper null. Otherwise the Tapjoy placement and Fyber offers are preloaded with null
     * listeners, so a later tap has content ready sooner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pushFrom = getIntent().getIntExtra("push_from", 0);
        fromInvite = getIntent().getBooleanExtra("isFromInvite", false);
        boolean isFinish = UIUtil.gotoMainIfLogout(this, pushFrom);
        Logger.log("devlog", "onCreate isFinish = " + isFinish);
        if (!isFinish) {
            createIapHelper();
            initViews();
            GlobalParams.getInstance(this).updateGlobalParams(this);
            EventTracker.logEvent(this, "enter_buy_coins");

            //预加载
            TapjoyManager.getInstance(this).showPlacement(getString(R.string.tapjoy_placement_id), null);
            FyberOfferwall.getInstance().loadOffers(this, null);
        }
    }

    /**
     * Releases the billing helper and the secondary ad controller. Cancelling the pending Volley
     * request stops its response from being delivered, so the callback does not update views after
     * this point.
     */
    @Override
    protected void onDestroy() {
        if (iapHelper != null) {
            iapHelper.dispose();
        }
        AdController.getSecondaryInstance().destroy();
        super.onDestroy();
        if (coinsRequest != null) {
            coinsRequest.cancel();
        }
    }

    /**
     * Tells the Vungle SDK that the screen has paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VungleAgent.onPause2();
    }

    /**
     * Resumes Vungle and reloads the header balance, for example after coins were earned
     * elsewhere. The null check covers an onCreate that stopped early and never built the header.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VungleAgent.onResume2();

        if (headerCoinView != null) {
            headerCoinView.refresh();
        }
    }
}
