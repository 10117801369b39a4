/*
 * Wraps an IabHelper behind plain callback interfaces. Each public operation passes an anonymous
 * adapter to a helper method and forwards whatever the helper reports to the caller's callback,
 * when that callback is not null. Exceptions thrown while starting a query, consume, purchase or
 * subscription are printed and reported through onError; setup has no such catch. Purchase and
 * subscription use request code 1010, and onActivityResult forwards only that code. dispose
 * depends on the setupDone flag that the setup callback records.
 */
package com.valbelix.library.iap.googleplay;

import android.app.Activity;
import android.content.Intent;

import com.valbelix.library.iap.googleplay.util.IabHelper;
import com.valbelix.library.iap.googleplay.util.IabResult;
import com.valbelix.library.iap.googleplay.util.Inventory;
import com.valbelix.library.iap.googleplay.util.Purchase;

import java.util.List;

public class GooglePlayBilling {
    public interface SetupCallback {
        void onSetupFinished(IabResult result);
    }

    public interface PurchaseCallback {
        void onPurchaseFinished(IabResult result, Purchase purchase);
        void onError(Exception e);
    }

    public interface ConsumeCallback {
        void onConsumeFinished(IabResult result, Purchase purchase);
        void onError(Exception e);
    }

    public interface QueryInventoryCallback {
        void onInventoryLoaded(IabResult result, Inventory inv);
        void onError(Exception e);
    }

    public interface SkuDetailsCallback {
        void onSkuDetails(List<IabResult> results, List<Purchase> purchases);
        void onError(Exception e);
    }

    /**
     * Passed to the helper by purchase and subscribe; dispose sets it to null.
     */
    private Activity activity;
    /**
     * Created in the constructor and set to null by dispose. After that, every operation throws
     * NullPointerException, which the try blocks pass to onError; setup, which has no try block,
     * throws it to the caller.
     */
    private IabHelper helper;
    /**
     * Stays false until the setup callback runs; from then on it holds the value of result.ų().
     */
    private boolean setupDone = false;

    public GooglePlayBilling(Activity activity, String base64PublicKey) {
        this.activity = activity;
        this.helper = new IabHelper(this.activity, base64PublicKey);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1010, the code used by purchase and subscribe, is passed on; other
        // codes are ignored here.
        if (requestCode != 1010) {
            return;
        }
        // After dispose the helper is null, so results that arrive late are dropped.
        if (helper != null) {
            helper.ʎ(requestCode, resultCode, data);
        }
    }

    public void querySkuDetails(final List<Purchase> moreSkus, final SkuDetailsCallback skuDetailsCallback) {
        try {
            helper.ʎ(moreSkus, new IabHelper.b_2() {

                @Override
                public void ʎ(List<Purchase> inv, List<IabResult> results) {
                    if(skuDetailsCallback != null) {
                        skuDetailsCallback.onSkuDetails(results, inv);
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            if(skuDetailsCallback != null) {
                skuDetailsCallback.onError(exception);
            }
        }
    }

    public void queryInventory(final QueryInventoryCallback queryInventoryCallback) {
        try {
            helper.ʎ(new IabHelper.e() {
                @Override
                public void ʎ(IabResult result, Inventory inv) {
                    if (queryInventoryCallback != null) {
                        queryInventoryCallback.onInventoryLoaded(result, inv);
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            if(queryInventoryCallback != null) {
                queryInventoryCallback.onError(exception);
            }
        }
    }

    public void setup(final SetupCallback setupCallback) {
        helper.ʎ(new IabHelper.d() {
            @Override
            public void ʎ(IabResult result) {
                // Recorded before the caller's callback runs, so calling isSetupDone inside
                // onSetupFinished already sees this result.
                setupDone = result.ų();
                if (setupCallback != null) {
                    setupCallback.onSetupFinished(result);
                }
            }
        });
    }

    public void consumePurchase(Purchase purchase, final ConsumeCallback consumeCallback) {
        try {
            helper.ʎ(purchase, new IabHelper.a_2() {
                @Override
                public void ʎ(Purchase purchase, IabResult result) {
                    if (consumeCallback != null) {
                        consumeCallback.onConsumeFinished(result, purchase);
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            if(consumeCallback != null) {
                consumeCallback.onError(exception);
            }
        }
    }

    public void purchase(String sku, String extraData, final PurchaseCallback purchaseCallback) {
        try {
            helper.ʎ(activity, sku,
                    1010, new IabHelper.c() {
                        @Override
                        public void ʎ(IabResult result, Purchase info) {
                            if (purchaseCallback != null) {
                                purchaseCallback.onPurchaseFinished(result, info);
                            }
                        }
                    }, null != extraData ? extraData
                            : "");
        } catch (Exception exception) {
            exception.printStackTrace();
            if(purchaseCallback != null) {
                purchaseCallback.onError(exception);
            }
        }
    }

    /**
     * False before setup has called back, and also when result.ų() returned false.
     */
    public boolean isSetupDone() {
        return setupDone;
    }

    public void dispose() {
        activity = null;
        if (helper != null) {
            // Without setupDone, helper.ʎ() is skipped and the reference is simply dropped.
            if (!setupDone) {
                helper = null;
                return;
            }
            try {
                helper.ʎ();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The reference is cleared even if helper.ʎ() throws, so a second dispose call
                // does nothing.
                helper = null;
            }
        }
    }

    public void subscribe(String sku, String extraData, final PurchaseCallback purchaseCallback) {
        try {
            // Identical to purchase, with the same request code and callback adapter, except that
            // it calls helper.ࢫ.
            helper.ࢫ(activity, sku,
                    1010, new IabHelper.c() {
                        @Override
                        public void ʎ(IabResult result, Purchase info) {
                            if (purchaseCallback != null) {
                                purchaseCallback.onPurchaseFinished(result, info);
                            }
                        }
                    }, null != extraData ? extraData
                            : "");
        } catch (Exception exception) {
            exception.printStackTrace();
            if(purchaseCallback != null) {
                purchaseCallback.onError(exception);
            }
        }
    }
}
