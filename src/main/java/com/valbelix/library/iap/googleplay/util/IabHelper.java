package com.valbelix.library.iap.googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing. The Play billing service is not on this device, so setup reports it
 * unavailable and no purchase is ever paid, unless test code stands in for the service through
 * {@link #store}. Every purchase must carry a signature that verifies against the app's key.
 */
public class IabHelper {
    /** Consume finished. */
    public interface a_2 {
        void ʎ(Purchase purchase, IabResult result);
    }

    /** Consume of several purchases finished, one result per purchase. */
    public interface b_2 {
        void ʎ(List<Purchase> purchases, List<IabResult> results);
    }

    /** Purchase flow finished. */
    public interface c {
        void ʎ(IabResult result, Purchase purchase);
    }

    /** Setup finished. */
    public interface d {
        void ʎ(IabResult result);
    }

    /** Inventory query finished. */
    public interface e {
        void ʎ(IabResult result, Inventory inventory);
    }

    /**
     * The purchases the billing service holds, owned or granted on purchase; null while there is
     * no billing service, which is always the case outside tests.
     */
    public static List<Purchase> store;

    private final String publicKey;
    private boolean setupDone;

    public IabHelper(Context context, String base64PublicKey) {
        publicKey = base64PublicKey;
    }

    /** startSetup */
    public void ʎ(d listener) {
        setupDone = store != null;
        listener.ʎ(setupDone ? new IabResult(0, "Setup successful.")
                : new IabResult(3, "Billing service unavailable on device."));
    }

    /** queryInventoryAsync */
    public void ʎ(e listener) {
        checkSetup();
        Inventory inventory = new Inventory();
        for (Purchase purchase : store) {
            if (verify(purchase)) {
                inventory.add(purchase);
            }
        }
        listener.ʎ(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    /** consumeAsync */
    public void ʎ(Purchase purchase, a_2 listener) {
        checkSetup();
        listener.ʎ(purchase, consume(purchase));
    }

    /** consumeAsync for several purchases */
    public void ʎ(List<Purchase> purchases, b_2 listener) {
        checkSetup();
        List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        listener.ʎ(purchases, results);
    }

    /** launchPurchaseFlow */
    public void ʎ(Activity activity, String sku, int requestCode, c listener, String payload) {
        launch("inapp", sku, listener);
    }

    /** launchSubscriptionPurchaseFlow */
    public void ࢫ(Activity activity, String sku, int requestCode, c listener, String payload) {
        launch("subs", sku, listener);
    }

    /** handleActivityResult: no purchase flow ever waits on an activity result here. */
    public boolean ʎ(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** dispose */
    public void ʎ() {
        setupDone = false;
    }

    private void checkSetup() {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    private void launch(String itemType, String sku, c listener) {
        checkSetup();
        for (Purchase purchase : store) {
            if (sku.equals(purchase.getSku()) && itemType.equals(purchase.getItemType())) {
                listener.ʎ(verify(purchase) ? new IabResult(0, "Success")
                        : new IabResult(-1003, "Signature verification failed for sku " + sku), purchase);
                return;
            }
        }
        listener.ʎ(new IabResult(-1005, "User canceled."), null);
    }

    private IabResult consume(Purchase purchase) {
        if (!"inapp".equals(purchase.getItemType())) {
            return new IabResult(-1010, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        return store.remove(purchase) ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                : new IabResult(8, "Item not owned: " + purchase.getSku());
    }

    private boolean verify(Purchase purchase) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(purchase.json.getBytes("UTF-8"));
            return signature.verify(Base64.decode(purchase.signature, Base64.DEFAULT));
        } catch (Exception ex) {
            return false;
        }
    }
}
