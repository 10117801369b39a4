/*
 * Holds the in-app coin packages, split into regular packages and VIP-limited ones, behind a
 * lazily created singleton. On construction it loads the JSON saved in preferences, falling back
 * to a bundled asset. requestIapCoins fetches fresh JSON from the server, and initIapCoins both
 * parses it and saves it for the next start. getVipBonusState separately asks the server whether a
 * product was bought and reports the answer as a string map.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.text.TextUtils;

import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.listener.MapCallback;
import com.torsavex.addf.model.IAPCoins;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.AssetUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * iap coins manager
 */

public class IapCoinsManager {

    /**
     * Holds packages from the "iap_coins" array; it is null when the last parsed data had no such
     * array. A slot stays null where its element was not a JSON object.
     */
    public IAPCoins[] iapCoins = null;
    /**
     * Holds packages from the "vip_limit" array, under the same rules as iapCoins.
     */
    public IAPCoins[] vipLimitCoins = null;
    /**
     * Holds iapCoins followed by vipLimitCoins, rebuilt on every initIapCoins call; null slots
     * from either array are copied in as well.
     */
    public List<IAPCoins> coinList = null;
    private static volatile IapCoinsManager instance = null;
    // Context to use
    private Context appContext = null;

    /**
     * Only the context from the first call is kept; contexts passed to later calls are ignored.
     */
    public static IapCoinsManager getInstance(Context context) {

        if (instance == null) {
            synchronized (IapCoinsManager.class) {
                if (instance == null) {
                    instance = new IapCoinsManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Keeps the application context so the singleton does not hold an activity. The list must
     * exist before initIapCoins runs, because that method clears and refills it.
     */
    private IapCoinsManager(Context context) {
        appContext = context.getApplicationContext();
        coinList = new ArrayList<>();
        // Passing null makes initIapCoins load the saved or bundled JSON instead of a server
        // reply.
        initIapCoins((JSONObject) null);
    }

    /**
     * Returns the Volley request built by AppApi. The callback gets true only after a plain
     * success has been parsed and stored, and false on an error or a tagged reply.
     */
    public StringRequest requestIapCoins(final BoolCallback callback) {

        return AppApi.getInstance(appContext).getCoins(new
                                                           TaggedJsonCallback() {

                                                               @Override
                                                               public void onSuccess(JSONObject jsonObject) {
                                                                   initIapCoins(jsonObject);
                                                                   if (callback != null) {
                                                                       callback.onResult(true);
                                                                   }
                                                               }

                                                               @Override
                                                               public void onError(Exception e) {
                                                                   Logger.i("jdoe", "failed = " + e.toString());
                                                                   if (callback != null) {
                                                                       callback.onResult(false);
                                                                   }
                                                               }

                                                               @Override
                                                               public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                                                                   // A tagged reply counts as failure, and its data is
                                                                   // not stored.
                                                                   Logger.i("jdoe", "notice = " + jsonObject + "  " + tag);
                                                                   if (callback != null) {
                                                                       callback.onResult(false);
                                                                   }
                                                               }
                                                           });
    }

    /**
     * Sends the result through callback.onData, so callback must not be null. On an error it sends
     * a map with "method" set to "failed"; on a tagged reply, "method" is "notice".
     */
    public void getVipBonusState(final MapCallback callback, String product_id) {

        AppApi.getInstance(appContext).hasBought(new
                                                         TaggedJsonCallback() {

                                                             @Override
                                                             public void onSuccess(JSONObject jsonObject) {
                                                                 HashMap<String, String> map;
                                                                 Logger.i("jdoe", "getVipBonusState jsonObject = " + jsonObject);
                                                                 JSONObject dataObj = jsonObject.optJSONObject("data");
                                                                 // The booleans become 1 or 0. For example, is_vip
                                                                 // true and has_bought false send null, while any
                                                                 // other pair sends a map such as {is_vip: "0",
                                                                 // has_bought: "1"}.
                                                                 int isVip = dataObj.optBoolean("is_vip") ? 1 : 0;
                                                                 int hasBought = dataObj.optBoolean("has_bought") ? 1 : 0;
                                                                 if (isVip == 1 && hasBought == 0) {
                                                                     callback.onData(null);
                                                                 } else {
                                                                     map = new HashMap<>();
                                                                     map.put("is_vip", String.valueOf(isVip));
                                                                     map.put("has_bought", String.valueOf(hasBought));
                                                                     callback.onData(map);
                                                                 }
                                                             }

                                                             @Override
                                                             public void onError(Exception e) {
                                                                 Logger.i("jdoe", "getVipBonusState failed = " + e.toString());
                                                                 HashMap<String, String> map;
                                                                 map = new HashMap<>();
                                                                 map.put("method", "failed");
                                                                 callback.onData(map);
                                                             }

                                                             @Override
                                                             public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                                                                 Logger.i("jdoe", "getVipBonusState notice = " + jsonObject + "  " + tag);
                                                                 HashMap<String, String> map;
                                                                 map = new HashMap<>();
                                                                 map.put("method", "notice");
                                                                 callback.onData(map);
                                                             }
                                                         }, product_id);
    }

    /**
     * With a server object, saves its text under "purchase_product_iaps" and parses it. With null,
     * reads the saved text, or the bundled asset when nothing is saved, and returns early only if
     * both are empty.
     */
    public void initIapCoins(JSONObject jsonObject) {

        Logger.i("jdoe", "initIAPCoins jsonObject = " + jsonObject);

        if (jsonObject == null) {

            String json = PreferenceHelper.getInstance(appContext).getString("purchase_product_iaps", "");
            if (TextUtils.isEmpty(json)) {
                Logger.i("jdoe", "initIAPCoins cache = null");
                json = AssetUtils.readAsset(appContext, "iap_coins_packages.json");
                if (TextUtils.isEmpty(json)) {
                    Logger.e("jdoe", "initIAPCoins fatal error");
                    return;
                }
                Logger.i("jdoe", "initIAPCoins json = " + json);
            }
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            PreferenceHelper.getInstance(appContext).putString("purchase_product_iaps", jsonObject.toString());
        }

        // Either array may be absent; the matching field is then set to null.
        JSONObject data = jsonObject.optJSONObject("data");
        JSONArray iapCoinsArr = data.optJSONArray("iap_coins");
        JSONArray vipLimitArr = data.optJSONArray("vip_limit");

        // The list is cleared first so that a repeated call replaces the packages instead of
        // appending to them.
        coinList.clear();
        if (iapCoinsArr != null) {
            // The array is sized to the JSON array so indexes match. For example, three elements
            // whose second is not an object give {coin, null, coin}.
            iapCoins = new IAPCoins[iapCoinsArr.length()];
            JSONObject obj;
            for (int i = 0; i < iapCoinsArr.length(); i++) {
                obj = iapCoinsArr.optJSONObject(i);
                if (obj != null) {
                    iapCoins[i] = new IAPCoins(obj);
                }
            }
            // Regular packages come first in coinList, and VIP-limited ones are appended after
            // them.
            coinList.addAll(Arrays.asList(iapCoins));
        } else {
            iapCoins = null;
        }
        if (vipLimitArr != null) {
            vipLimitCoins = new IAPCoins[vipLimitArr.length()];
            JSONObject obj;
            for (int i = 0; i < vipLimitArr.length(); i++) {
                obj = vipLimitArr.optJSONObject(i);
                if (obj != null) {
                    vipLimitCoins[i] = new IAPCoins(obj);
                }
            }
            coinList.addAll(Arrays.asList(vipLimitCoins));
        } else {
            vipLimitCoins = null;
        }
    }

}
