/*
 * Holds the user's coin balance in memory, mirrors it to the "coins" preference, and brings it in
 * line with the server. Every change goes through changeCoins into setCoins, which stores the
 * value and sends a local "Refresh_Coins" broadcast. refreshCoins and addShareCoins both treat the
 * server's "coins" as the new total and apply it with the set operation. When first created, the
 * singleton reads the cached balance and then asks the server for the current one.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.content.Intent;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import org.json.JSONObject;

public class CoinsManager {

    private static volatile CoinsManager instance = null;

    public static CoinsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CoinsManager.class) {
                if (instance == null) {
                    instance = new CoinsManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Current balance. It starts from the preference value and changes only through setCoins.
     */
    private int coins;

    private CoinsManager(Context context) {
        // The cached value is read first, so getCoins has a number before the server replies.
        coins = PreferenceHelper.getInstance(context).getInt("coins", 0);
        refreshCoins(context);
    }


    /**
     * Writes memory, then the preference, then broadcasts, so receivers reading getCoins or the
     * preference see the new value.
     */
    private void setCoins(Context context, int num) {
        coins = num;
        PreferenceHelper.getInstance(context).putInt("coins", coins);
        BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Refresh_Coins"));
    }

    public int getCoins() {
        return coins;
    }

    /**
     * The response's "coins" is treated as the new total and set, not added. The callback gets
     * true when the response is applied, and false on a parse failure, a tagged response or an error.
     */
    public void addShareCoins(final int type, final Context context, final BoolCallback callback) {
        AppApi.getInstance(context).getSharesByType(type, new com.tool.common.callback.TaggedJsonCallback() {

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {


                Logger.w("jdoe", "addShareCoins notice jsonObject = " + jsonObject);
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.d("jdoe", "addShareCoins jsonObject = " + jsonObject + " type = " + type);
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // optInt gives 0 when "coins" is missing, so a data object without it sets the
                    // balance to 0.
                    int resultPoints = data.optInt("coins");
                    CoinsManager.this.changeCoins(context, resultPoints, 3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onError(Exception ex) {


                Logger.w("jdoe", "addShareCoins failed");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * change the Coins
     */
    public void changeCoins(Context context, int num, int type) {
        // Example with a balance of 10: (4, 1) gives 14, (4, 2) gives 6, (15, 2) leaves 10 because
        // hasEnoughCoins fails, and (3, 3) gives 3. Any other type does nothing. A zero num skips
        // the add and subtract cases, so no broadcast is sent.
        switch (type) {
            case 1://plus operation
                if (num != 0) {
                    setCoins(context, coins + num);
                }
                break;
            case 2://sub operation
                if (num != 0 && hasEnoughCoins(num)) {
                    setCoins(context, coins - num);
                }
                break;
            case 3://set operation
                setCoins(context, num);
                break;
            default:
                break;
        }
    }

    /**
     * whether the number of coins is at least the number of Coins we need
     */
    public boolean hasEnoughCoins(int num) {
        // True when the balance equals num, so spending exactly the whole balance is allowed.
        if (coins < num) {
            return false;
        } else {
            return true;
        }
    }

    public void refreshCoins(Context context) {
        // The application context is captured for the callback instead of the caller's context.
        final Context appContext = context.getApplicationContext();
        AppApi.getInstance(context).getMyCoins(new TaggedJsonCallback() {


            @Override
            public void onSuccess(JSONObject jsonObject) {


                Logger.d("jdoe", "CoinsManager refreshCoin jsonObject = " + jsonObject);
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    int resultPoints = data.optInt("coins");
                    CoinsManager.this.changeCoins(appContext, resultPoints, 3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Tagged responses and errors leave the cached balance unchanged.
            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {


            }

            @Override
            public void onError(Exception ex) {


            }
        });
    }
}
