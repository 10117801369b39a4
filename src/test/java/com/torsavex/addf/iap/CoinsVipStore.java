package com.torsavex.addf.iap;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.util.Base64;

import com.torsavex.addf.R;
import com.valbelix.library.iap.googleplay.util.IabHelper;
import com.valbelix.library.iap.googleplay.util.Purchase;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

/**
 * Test-only Play store (shared by the iap and likes tests): a key pair made for the test run, the app's key resource set to its public half (through
 * the Robolectric shadow below), and purchases signed with its private half in IabHelper.store.
 */
public final class CoinsVipStore {
    static final KeyPair KEYS = keys();

    /** Gives R.string.app_iap_key the test key; every other resource reads as usual. */
    @Implements(Resources.class)
    public static class KeyResources extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected CharSequence getText(int id) {
            return id == R.string.app_iap_key ? Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP)
                    : reflector(Real.class, real).getText(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            CharSequence getText(int id);
        }
    }

    static KeyPair keys() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the store with nothing in it (billing service present). */
    public static void open() {
        IabHelper.store = new ArrayList<>();
    }

    /** The store grants (or holds) a purchase of sku, signed by the given key pair. */
    static Purchase grant(String type, String sku, KeyPair signer) throws Exception {
        if (IabHelper.store == null) open();
        String json = new JSONObject().put("orderId", "GPA." + sku).put("packageName", "com.torsavex.addf").put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", "token-" + System.nanoTime()).toString();
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(signer.getPrivate());
        s.update(json.getBytes("UTF-8"));
        Purchase p = new Purchase(type, json, Base64.encodeToString(s.sign(), Base64.NO_WRAP));
        IabHelper.store.add(p);
        return p;
    }

    public static Purchase grant(String type, String sku) throws Exception {
        return grant(type, sku, KEYS);
    }
}
