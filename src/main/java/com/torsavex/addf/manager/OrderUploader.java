/*
 * Sends Google Play purchases to the app server and reports the result for each purchase and for a
 * whole batch. uploadOrder posts the package name, SKU, token and signature through AppApi, logs
 * an analytics event for each outcome, and turns the three server replies into PurchaseCallback
 * success or failure. uploadAll resets three shared lists, uploads every purchase with no
 * signature, and files each reply under uploaded or failed. checkAllDone then fires the
 * BatchDoneCallback once those two lists together reach the pending count, so the lists must hold
 * one batch at a time per uploader.
 */
package com.torsavex.addf.manager;

import android.content.Context;

import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.util.EventTracker;
import com.valbelix.library.iap.googleplay.util.Purchase;
import com.tool.common.callback.TaggedJsonCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderUploader {
    public interface PurchaseCallback {
        void onSuccess(Purchase puc);

        void onFailure(Purchase puc, int code, Exception e);
    }

    public interface BatchDoneCallback {
        void onFinished(List<Purchase> uploaded, List<Purchase> failed);

        void onEmpty();
    }

    private Context appContext;
    private List<Purchase> uploadedPurchases = new ArrayList<>();
    private List<Purchase> failedPurchases = new ArrayList<>();
    private List<Purchase> pendingPurchases = new ArrayList<>();

    public OrderUploader(Context context) {
        appContext = context;
    }

    /**
     * A plain success reply succeeds, a tagged reply succeeds only with code 2001 and otherwise
     * fails with the server code and its notice as the exception message, and a transport error
     * fails with code -1; the callback may be null.
     */
    public void uploadOrder(final Purchase originalJson, String purchaseSignature, final PurchaseCallback callback) {
        String packageName = originalJson.getPackageName();
        AppApi.getInstance(appContext).createAndroidOrder(packageName, originalJson.getSku(), originalJson.getToken(), purchaseSignature,
                new TaggedJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        logResult("success");
                        if (callback != null) {
                            callback.onSuccess(originalJson);
                        }
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject jsonObject, String notice) {
                        // optInt gives 0 when "code" is absent, so such a tagged reply is reported
                        // as a failure with code 0.
                        int code = jsonObject.optInt("code");
                        logResult("code=" + code + ",message=" + notice);
                        // code 2001 is treated as a successful upload
                        if (2001 == code) {
                            if (callback != null) {
                                callback.onSuccess(originalJson);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFailure(originalJson, code, new Exception(notice));
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        logResult("failed");
                        if (callback != null) {
                            // -1 marks a network or transport error, which keeps it apart from
                            // codes sent by the server.
                            callback.onFailure(originalJson, -1, e);
                        }
                    }
                });
    }

    private void logResult(String result) {
        Map<String, String> map = new HashMap<>();
        map.put("result", result);
        EventTracker.logEventWithParams(appContext, "iap_upload_order_result", map);
    }

    /**
     * Example: with 3 pending, 2 uploaded and 1 failed make 3 >= 3, so onFinished gets both lists;
     * if all 3 failed, onEmpty runs instead, and the callback must be non-null.
     */
    private void checkAllDone(BatchDoneCallback callback) {
        if (uploadedPurchases.size() + failedPurchases.size() >= pendingPurchases.size()) {
            if (uploadedPurchases.size() > 0) {
                callback.onFinished(uploadedPurchases, failedPurchases);
            } else {
                callback.onEmpty();
            }
        }
    }

    public void uploadAll(List<Purchase> inventory, final BatchDoneCallback callback) {
        // The lists are cleared before filling so that counts from an earlier batch cannot meet
        // this batch's total early.
        pendingPurchases.clear();
        failedPurchases.clear();
        uploadedPurchases.clear();
        pendingPurchases.addAll(inventory);
        for (Purchase purchase : inventory) {
            // No signature is sent for batch uploads, and each reply adds one entry to either list
            // before the completion check.
            uploadOrder(purchase, null, new PurchaseCallback() {
                @Override
                public void onSuccess(Purchase puc) {
                    uploadedPurchases.add(puc);
                    checkAllDone(callback);
                }

                @Override
                public void onFailure(Purchase puc, int code, Exception e) {
                    failedPurchases.add(puc);
                    checkAllDone(callback);
                }
            });
        }
    }
}
