/*
 * Drives Google Play in-app billing for one activity: buying coin packs, subscribing to VIP and
 * restoring earlier purchases. A purchase runs checkPlayService, then the billing flow; on success
 * the order is uploaded to the server through OrderUploader, one-time "inapp" items are consumed,
 * the user is refreshed and the result reaches the caller's PurchaseCallback. Subscriptions skip
 * the consume step. Nearly every branch also logs an analytics event through EventTracker. Billing
 * must be set up through setIabListener before any purchase passes checkPlayService, the host
 * activity must forward onActivityResult, and dispose releases the billing helper.
 */
package com.torsavex.addf.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.model.IAPCoins;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valbelix.library.iap.googleplay.GooglePlayBilling;
import com.valbelix.library.iap.googleplay.util.IabResult;
import com.valbelix.library.iap.googleplay.util.Inventory;
import com.valbelix.library.iap.googleplay.util.Purchase;
import com.tool.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IapPurchaseManager {

    /**
     * Used for toasts, dialogs, analytics, user lookups and as the billing host.
     */
    private Activity activity;

    private GooglePlayBilling iapHelper;
    private OrderUploader uploader;

    /**
     * onAlreadyOwned is raised only by buyCoins for response 7; every other outcome goes through
     * onComplete.
     */
    public interface PurchaseCallback {
        void onComplete(boolean success);

        void onAlreadyOwned();
    }

    /**
     * Creates the billing helper with the key from resources but does not start its setup; that
     * happens in setIabListener.
     */
    public IapPurchaseManager(Activity activity) {
        this.activity = activity;
        this.uploader = new OrderUploader(activity);
        iapHelper = new GooglePlayBilling(activity, activity.getString(R.string.app_iap_key));

    }

    /**
     * Shown when a billing call reports an exception through onError.
     */
    private void showBusyToast() {
        ToastUtils.show(activity, "Another purchase is in progress");
    }


    /**
     * Looks up the sku in the cached coin list and turns its price into whole units: "$4.99"
     * becomes 4.99 and rounds to 5. A price that fails to parse is skipped silently, leaving
     * points at 0 and no price entry; if several entries share the sku, the last parsed one wins.
     * The package event is logged even when no entry matches.
     */
    private void trackCoinsPurchase(String sku) {
        Map<String, String> eventParams = new HashMap<>();
        int points = 0;
        for (IAPCoins coins : IapCoinsManager.getInstance(activity).coinList) {
            if (sku.equals(coins.productId)) {
                try {
                    points = Math.round(Float.valueOf(coins.price.replace("$", "")));
                    eventParams.put("price", String.valueOf(points));
                    Bundle params = new Bundle();
                    params.putString("fb_content_id", sku);
                    EventTracker.logPurchase(activity, points, null);
                } catch (Exception e) {
                }
            }
        }
        eventParams.put("sku", sku);
        EventTracker.logEventWithParamsAndType(activity, "buy_coins_package", eventParams, points);
    }

    private void trackBuyCoinsFailed(String type) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("type", type);
        EventTracker.logEventWithParams(activity, "buy_coins_failed", eventParams);
    }

    private void trackBuyVipFailed(String type) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("type", type);
        EventTracker.logEventWithParams(activity, "buy_vip_failed", eventParams);
    }

    /**
     * The reported revenue is fixed by vipType: 11 and 13 log 19.99, 10 and any other type log
     * 9.99, each under its own event name.
     */
    private void trackVipSuccess(int vipSource, int vipType, String sku) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("source", String.valueOf(vipSource));
        Bundle params = new Bundle();
        params.putString("fb_content_id", sku);
        if (vipType == 10) {
            EventTracker.logEventWithParams(activity, "vip_success", eventParams);
            EventTracker.logPurchase(activity, 9.99f, params);
        } else if (vipType == 11) {
            EventTracker.logEventWithParams(activity, "vip_source_11", eventParams);
            EventTracker.logPurchase(activity, 19.99f, params);
        } else if (vipType == 13){
            EventTracker.logEventWithParams(activity, "vip_source_13", eventParams);
            EventTracker.logPurchase(activity, 19.99f, params);
        } else {
            EventTracker.logEventWithParams(activity, "vip_source", eventParams);
            EventTracker.logPurchase(activity, 9.99f, params);
        }
    }

    /**
     * Reports success to the caller once the user refresh finishes, whatever the refresh itself
     * returned.
     */
    private void refreshAfterPurchase(final PurchaseCallback callback) {
        UserManager.getInstance(activity).refreshUser(activity, new BoolCallback() {
            @Override
            public void onResult(boolean success) {
                if (callback != null) {
                    callback.onComplete(true);
                }
            }
        });
    }

    /**
     * Analytics only: for a user not yet marked VIP, each configured VIP product found in the
     * inventory and bought within the last day is logged as a VIP success with type 0, 10, 11 or
     * 13. Nothing is granted here.
     */
    private void restoreFromInventory(Inventory inventory, int from) {
        if (!UserManager.getInstance(activity).isVipUser()) {
            String vip = GlobalParams.getInstance(activity).vipProductId;
            String vip10 = GlobalParams.getInstance(activity).vip10ProductId;
            String vip11 = GlobalParams.getInstance(activity).vip11ProductId;
            String vip13 = GlobalParams.getInstance(activity).vip13ProductId;
            if (!TextUtils.isEmpty(vip)) {
                Purchase purchase = inventory.getPurchase(vip);
                if (isRecentPurchase(purchase)) {
                    trackVipSuccess(from, 0, vip);
                }
            }
            if (!TextUtils.isEmpty(vip10)) {
                Purchase purchase = inventory.getPurchase(vip10);
                if (isRecentPurchase(purchase)) {
                    trackVipSuccess(from, 10, vip10);
                }
            }
            if (!TextUtils.isEmpty(vip11)) {
                Purchase purchase = inventory.getPurchase(vip11);
                if (isRecentPurchase(purchase)) {
                    trackVipSuccess(from, 11, vip11);
                }
            }
            if (!TextUtils.isEmpty(vip13)) {
                Purchase purchase = inventory.getPurchase(vip13);
                if (isRecentPurchase(purchase)) {
                    trackVipSuccess(from, 13, vip13);
                }
            }
        }
    }

    /**
     * Consuming lets the same coin pack be bought again; the coin purchase is only logged and the
     * user refreshed once consumption succeeds.
     */
    private void consumeInapp(Purchase purchase, final PurchaseCallback callback) {
        iapHelper.consumePurchase(purchase, new GooglePlayBilling.ConsumeCallback() {
            @Override
            public void onConsumeFinished(IabResult result, Purchase purchase) {
                trackConsumeResult("code:" + result.getResponse() + ", message:" + result.getMessage());
                if (result.isSuccess()) {
                    trackCoinsPurchase(purchase.getSku());
                    refreshAfterPurchase(callback);
                } else {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                    trackBuyCoinsFailed("consume code:"
                            + result.getResponse() + ", message:" + result.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                trackConsumeResult("onIabConsumeProgressException");
                trackBuyCoinsFailed("onIabConsumeProgressException");
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * The order is uploaded before any consume, so a one-time item is consumed only after the
     * server has accepted it. On upload failure the purchase stays in the Play inventory, where
     * restorePurchases can pick it up again.
     */
    private void uploadAndConsume(Purchase purchase, final String userTag, final PurchaseCallback callback) {
        uploader.uploadOrder(purchase, userTag, new OrderUploader.PurchaseCallback() {
            @Override
            public void onSuccess(Purchase realPurchase) {
                // Anything other than "inapp", such as a subscription, is not consumed and goes
                // straight to the user refresh.
                if ("inapp".equals(realPurchase.getItemType())) {
                    consumeInapp(realPurchase, callback);
                } else {
                    refreshAfterPurchase(callback);
                }
            }

            @Override
            public void onFailure(Purchase realPurchase, int responseCode, Exception e) {
                if ("inapp".equals(realPurchase.getItemType())) {
                    trackBuyCoinsFailed("upload code:"
                            + responseCode + ", exception:" + e.getMessage());
                } else {
                    trackBuyVipFailed("upload code:"
                            + responseCode + ", exception:" + e.getMessage());
                }
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    private void trackVipResult(String result) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("result_new", result);
        EventTracker.logEventWithParams(activity, "buy_vip_result", eventParams);
    }

    /**
     * True only for sources 10 and 13.
     */
    public static boolean isVipSource(int source) {
        return (source == 10) || (source == 13);
    }

    /**
     * Within 24 hours either way: 24*60*60*1000 = 86,400,000 ms, and the absolute difference also
     * accepts purchase times slightly in the future. A null purchase is false.
     */
    private boolean isRecentPurchase(Purchase purchase) {
        if (purchase != null) {
            long purchaseTime = purchase.getPurchaseTime();
            long now = System.currentTimeMillis();
            if (Math.abs(now - purchaseTime) < 24*60*60*1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails whenever billing setup has not finished. When not silent it first offers Play's own
     * resolution dialog (request code 2404) and returns; otherwise, including when Play services
     * are present but setup is not done, it shows a toast.
     */
    private boolean checkPlayService(boolean silent) {
        if (iapHelper == null || !iapHelper.isSetupDone()) {
            if (!silent) {
                int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
                if (result != ConnectionResult.SUCCESS
                        && GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                    Dialog dialog = GoogleApiAvailability.getInstance()
                            .getErrorDialog(activity, result, 2404);
                    if (dialog != null) {
                        dialog.show();
                        return false;
                    }
                }
                ToastUtils.show(activity, "Google Play Service is not available");
            }
            return false;
        }
        return true;
    }

    private void trackConsumeResult(String result) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("result", result);
        EventTracker.logEventWithParams(activity, "iap_purchase_consume_result", eventParams);
    }

    private void trackSubscribeResult(String result) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("result", result);
        EventTracker.logEventWithParams(activity, "iap_subscribe_result", eventParams);
    }

    private void trackPurchaseResult(String result) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("result", result);
        EventTracker.logEventWithParams(activity, "iap_purchase_result", eventParams);
    }

    /**
     * Batch form of uploadAndConsume. Only accepted "inapp" purchases go on to be consumed; each
     * failed upload is logged by type. With nothing to consume, the caller gets false if any
     * upload failed, otherwise the user refresh and success.
     */
    private void uploadMultiple(final List<Purchase> purchases,
                                final PurchaseCallback callback) {
        uploader.uploadAll(purchases, new OrderUploader.BatchDoneCallback() {
            @Override
            public void onFinished(final List<Purchase> canConsumePurchases,
                                   final List<Purchase> failedPurchases) {
                List<Purchase> realConsumePurchases = new ArrayList<>();
                for (Purchase purchase : canConsumePurchases) {
                    if ("inapp".equals(purchase.getItemType())) {
                        realConsumePurchases.add(purchase);
                    }
                }
                for (Purchase purchase : failedPurchases) {
                    if ("inapp".equals(purchase.getItemType())) {
                        trackBuyCoinsFailed("upload multi failed 1");
                    } else {
                        trackBuyVipFailed("upload multi failed 1");
                    }
                }
                if (realConsumePurchases.size() > 0) {
                    consumeMultiple(realConsumePurchases, failedPurchases, callback);
                } else {
                    if (failedPurchases.size() > 0) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    } else {
                        refreshAfterPurchase(callback);
                    }
                }
            }

            @Override
            public void onEmpty() {
                for (Purchase purchase : purchases) {
                    if ("inapp".equals(purchase.getItemType())) {
                        trackBuyCoinsFailed("upload multi failed 2");
                    } else {
                        trackBuyVipFailed("upload multi failed 2");
                    }
                }
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * Pairs results with purchases by position and stops at the shorter list, so an extra entry on
     * either side is ignored.
     */
    private void trackPurchaseResults(List<IabResult> results, List<Purchase> realConsumePurchases) {
        for (int i = 0; i < realConsumePurchases.size() && i < results.size(); i++) {
            IabResult iabResult = results.get(i);
            Purchase purchase = realConsumePurchases.get(i);

            if (iabResult.isSuccess()) {
                trackCoinsPurchase(purchase.getSku());
            }
        }
    }

    /**
     * Hands the accepted consumable purchases to the billing helper and inspects the returned
     * results. Any failed result, or any earlier upload failure, makes the overall outcome false;
     * only a fully clean batch leads to the refresh and success.
     */
    private void consumeMultiple(final List<Purchase> canConsumePurchases,
                                 final List<Purchase> failedPurchases,
                                 final PurchaseCallback callback) {
        iapHelper.querySkuDetails(canConsumePurchases, new GooglePlayBilling.SkuDetailsCallback() {
            @Override
            public void onSkuDetails(final List<IabResult> results, final List<Purchase> realConsumePurchases) {
                boolean success = true;
                for (IabResult iabResult : results) {
                    if (iabResult.isFailure()) {
                        trackBuyCoinsFailed("consume multi code:"
                                + iabResult.getResponse() + ", message:" + iabResult.getMessage());
                        success = false;
                    }
                    trackConsumeResult("code:" + iabResult.getResponse() + ", message:" + iabResult.getMessage());
                }

                if (success) {
                    if (failedPurchases.size() > 0) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    } else {
                        refreshAfterPurchase(callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                }

                // Runs after the caller has been notified and matches results to the input list by
                // position.
                trackPurchaseResults(results, canConsumePurchases);
            }

            @Override
            public void onError(Exception e) {
                trackConsumeResult("multi onIabConsumeProgressException");
                trackBuyCoinsFailed("onIabConsumeMultiProgressException");
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * The dialog's button opens the system app-details screen for the Play Store package; a
     * failure to start that screen is ignored.
     */
    private void showPlayStoreError() {
        DialogHelper.showPromptDialog(activity,
                "Google Play Store Error",
                "Maybe the permissions of Play Store is denied, please turn on the 'Start in background/Enable pop windows in background' permission or simply turn on all the permissions for Google Play Store.\n\nExample: In MIUI9, Please go to Settings->Apps->Google Play Store->Permission manager->Start in background.",
                "Turn on",
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", "com.android.vending", null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }
        );
    }

    private void trackBuyCoinsResult(String result) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("result_new", result);
        EventTracker.logEventWithParams(activity, "buy_coins_result", eventParams);
    }

    /**
     * The helper is not usable for further purchases after this.
     */
    public void dispose() {
        iapHelper.dispose();
    }

    /**
     * Must be called from the host activity's onActivityResult so the billing helper receives the
     * outcome of the purchase screen it launched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        iapHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * from and vipType are used only for analytics; sku is what is bought. The logged-in user's
     * id, or null, is attached to the purchase as extra data.
     */
    public void subscribe(final int from, final int vipType, final String sku, final String userTag, final PurchaseCallback callback) {
        if (!checkPlayService(false)) {
            trackVipResult("setup failed");
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }

        String extra = UserManager.getInstance(activity).isLoggedIn() ? String.valueOf(UserManager.getInstance(activity).user.userId) : null;
        iapHelper.subscribe(sku, extra, new GooglePlayBilling.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(IabResult result, Purchase purchase) {
                // -1005 is the user cancelling; it gets its own result event below instead of the
                // generic subscribe event.
                if (result.getResponse() != -1005) {
                    trackSubscribeResult("code:" + result.getResponse() + ", message:" + result.getMessage());
                }
                if (result.isSuccess()) {
                    trackVipResult("success");
                    trackVipSuccess(from, vipType, sku);
                    // Tracked as a VIP success as soon as Play reports success, before the server
                    // upload runs.
                    uploadAndConsume(purchase, userTag, callback);
                } else {
                    if (result.getResponse() == -1005) { // cancel
                        trackVipResult("cancelled");
                        ToastUtils.show(activity, "Cancelled");
                    } else if (result.getResponse() == -1002) { // bad response
                        trackVipResult("bad response");
                        trackBuyVipFailed("buy code:"
                                + result.getResponse() + ", message:" + result.getMessage());
                        showPlayStoreError();
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    } else {
                        trackVipResult("failed");
                        ToastUtils.show(activity, "Subscribe failed");
                        trackBuyVipFailed("subscribe code:" + result.getResponse() + result.getMessage());
                    }
                    // Every failure branch reaches this point, then a local broadcast tells
                    // listeners to refresh their purchase state.
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                    BaseApplication.getInstance();
                    BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.RefreshIAP"));
                }
            }

            @Override
            public void onError(Exception e) {
                trackVipResult("progress");
                trackBuyVipFailed("subscribe onIabPurchaseProgressException");
                trackSubscribeResult("onIabPurchaseProgressException");
                showBusyToast();
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * The product id and VIP type both come from GlobalParams; an empty id ends the flow with a
     * toast and false, without touching billing.
     */
    public void buyVip(int from, String userTag, final PurchaseCallback callback){
        String productId = GlobalParams.getInstance(activity).getVipProductId(activity);
        if (TextUtils.isEmpty(productId)) {
            trackVipResult("product info failed");
            ToastUtils.show(activity, "Get product info failed");
            if (callback != null) {
                callback.onComplete(false);
            }
        } else {
            subscribe(from, GlobalParams.getInstance(activity).iapVipType, productId, userTag, callback);
        }
    }

    /**
     * Starts billing setup; until it finishes, checkPlayService fails and every purchase entry
     * point reports false.
     */
    public void setIabListener(GooglePlayBilling.SetupCallback callback){
        iapHelper.setup(callback);
    }

    /**
     * Same flow as subscribe but for a one-time item, which uploadAndConsume consumes after a
     * successful upload.
     */
    public void buyCoins(String sku, final String userTag, final PurchaseCallback callback) {
        if (!checkPlayService(false)) {
            trackBuyCoinsResult("setup failed");
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }

        String extra = UserManager.getInstance(activity).isLoggedIn() ? String.valueOf(UserManager.getInstance(activity).user.userId) : null;
        iapHelper.purchase(sku, extra, new GooglePlayBilling.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.getResponse() != -1005) {
                    trackPurchaseResult("code:" + result.getResponse() + ", message:" + result.getMessage());
                }
                if (result.isSuccess()) {
                    trackBuyCoinsResult("success");
                    uploadAndConsume(purchase, userTag, callback);
                } else {
                    // Response 7 means the item is still owned and unconsumed; the caller is told
                    // through onAlreadyOwned rather than onComplete and can run restorePurchases
                    // to finish it.
                    if (result.getResponse() == 7) { // already owned
                        trackBuyCoinsResult("owned");
                        trackBuyCoinsFailed("buy code:7, message:own");
                        if (callback != null) {
                            callback.onAlreadyOwned();
                        }
                    } else if (result.getResponse() == -1005) { // cancel
                        trackBuyCoinsResult("cancelled");
                        ToastUtils.show(activity, "Cancelled");
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    } else if (result.getResponse() == -1002) { // bad response
                        trackBuyCoinsResult("bad response");
                        trackBuyCoinsFailed("buy code:"
                                + result.getResponse() + ", message:" + result.getMessage());
                        showPlayStoreError();
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    } else {
                        trackBuyCoinsResult("failed");
                        ToastUtils.show(activity, "Purchase failed");
                        trackBuyCoinsFailed("buy code:"
                                + result.getResponse() + ", message:" + result.getMessage());
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                trackBuyCoinsResult("progress");
                trackBuyCoinsFailed("buy onIabPurchaseProgressException");
                trackPurchaseResult("onIabPurchaseProgressException");
                showBusyToast();
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * silent suppresses the setup-failure toast or dialog and the busy toast, so this can run in
     * the background. An empty inventory counts as success; one purchase is uploaded on its own
     * with no user tag; several go through the batch path.
     */
    public void restorePurchases(final boolean silent, final int from,
                                 final PurchaseCallback callback) {

        if (!checkPlayService(silent)) {
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }

        iapHelper.queryInventory(new GooglePlayBilling.QueryInventoryCallback() {
            @Override
            public void onInventoryLoaded(IabResult result, Inventory inventory) {
                if (result.isSuccess()) {
                    List<Purchase> purchases = inventory.getAllPurchases();
                    if (purchases.size() == 0) {
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    } else if (purchases.size() == 1) {
                        Purchase purchase = purchases.get(0);
                        uploadAndConsume(purchase, null, callback);
                    } else {
                        uploadMultiple(purchases, callback);
                    }
                    // Runs after the uploads are started, whatever their outcome, and only adds
                    // analytics events.
                    restoreFromInventory(inventory, from);
                } else {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (!silent) {
                    showBusyToast();
                }
                if (callback != null) {
                    callback.onComplete(false);
                }

            }
        });
    }
}
