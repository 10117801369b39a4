/*
 * Keeps one AdController per integer type in a static map, and each controller wraps its own
 * RewardedVideoManager. Callers get a controller, call load to preload a placement, check isReady,
 * then call show with a reward listener, and call destroy to release the manager.
 */
package com.torsavex.addf.manager;

import android.content.Context;

import com.valbelix.library.rewarded.RewardListener;
import com.valbelix.library.rewarded.RewardedVideoManager;

import java.util.HashMap;

public class AdController {
    private static HashMap<Integer, AdController> instances = new HashMap<>();
    private RewardedVideoManager adHolder;
    private int type;

    private AdController(int type) {
        this.adHolder = new RewardedVideoManager();
        this.type = type;
    }

    public static AdController getPrimaryInstance() {
        return getInstance(1);
    }

    /**
     * Synchronized on the class, so concurrent first calls for one type share a single controller.
     * Entries are never removed from the map, and destroy leaves the controller registered.
     */
    public static synchronized AdController getInstance(int type) {
        AdController ad = instances.get(type);
        if (ad == null) {
            ad = new AdController(type);
            instances.put(type, ad);
        }

        return ad;
    }

    public static AdController getSecondaryInstance() {
        return getInstance(0);
    }

    public boolean isReady() {
        return adHolder.isReady();
    }

    public void show(Context context, RewardListener listener) {
        adHolder.play(context, listener);
    }

    public void load(Context context, int[] thems, String placementId) {
        // The primary instance loads the placement with a ":1" suffix.
        if (type == 1) {
            placementId = String.format("%s:1", placementId);
        }

        adHolder.preload(context, thems, placementId);
    }

    public void destroy() {
        adHolder.release();
    }
}
