/*
 * Keeps a process-wide record of the user's boost time and boost count, persisted in preferences,
 * and caches the user's rank data. A boost request goes to the server through boostMe; a success
 * stores the returned time, derives a count from it and reports through a BoolCallback. The public
 * fields are read and written directly by callers and by saveBoost and resetBoost, so they mirror
 * the stored values except lastBoostTime, which lives only in memory. cacheRankInit either stores
 * a rank string it is given or fetches one and broadcasts a refresh.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.content.Intent;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.util.DialogHelper;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import org.json.JSONObject;

public class BoostManager {

    /**
     * Lazily created singleton; volatile so the double-checked lock in getInstance publishes a
     * fully constructed object to other threads.
     */
    private static volatile BoostManager instance;

    /**
     * Boost time as returned by the server; saveBoostTime treats it as seconds when deriving
     * boostCount.
     */
    public long boostTime;
    public int boostCount;
    /**
     * Wall-clock millis of the last saveBoost call; not loaded in the constructor, so it is 0 in a
     * fresh process until a boost is saved.
     */
    public long lastBoostTime;


    /**
     * Loads the persisted time and count, defaulting to 0 when nothing has been saved.
     */
    private BoostManager(Context context) {
        boostTime = PreferenceHelper.getInstance(context).getLong("boost_time", 0L);
        boostCount = PreferenceHelper.getInstance(context).getInt("boost_count", 0);
    }

    /**
     * Only the context passed on the first call is used, and only to read preferences; later
     * contexts are ignored.
     */
    public static BoostManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BoostManager.class) {
                if (instance == null) {
                    instance = new BoostManager(context);
                }
            }
        }
        return instance;
    }

    // One boost counted per started hour of boost time.
    private void saveBoostTime(Context context, long time){
        // Integer division gives a ceiling for positive times: 3600 gives 3599/3600+1 = 1, 3601
        // gives 3600/3600+1 = 2; a time of 0 gives -1/3600 = 0 (truncated toward zero) plus 1, so
        // 1.
        saveBoost(context, time, (int)((time - 1)/3600 + 1));
    }

    /**
     * Updates memory and preferences together so the constructor restores the same values after a
     * restart; lastBoostTime is stamped here but not persisted.
     */
    public void saveBoost(Context context, long time, int count){
        boostTime = time;
        boostCount = count;
        lastBoostTime = System.currentTimeMillis();
        PreferenceHelper.getInstance(context).putLong("boost_time", time);
        PreferenceHelper.getInstance(context).putInt("boost_count", count);
    }

    /**
     * The boostCount argument is only forwarded to the request; on success the stored count is
     * recomputed from the returned time, not taken from this argument.
     */
    public void boostMe(final Context context, final BoolCallback callback, int boostCount) {
        AppApi.getInstance(context).createBoost( new TaggedJsonCallback(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.log("devlog","PromoteMeManager boostMe jsonObject = " + jsonObject);
                JSONObject data = jsonObject.optJSONObject("data");
                // With no data object, nothing is saved, no toast is shown and the callback is
                // never invoked.
                if( data != null ){
                    long time = data.optLong("boost_time");
                    saveBoostTime(context, time);
                    if( callback != null ){
                        callback.onResult(true);
                    }
                    ToastUtils.show(context, "You Are All Set\n"
                            + "Your purchase was successful");
                }
            }

            @Override
            public void onError(Exception e) {
                if( callback != null ){
                    callback.onResult(false);
                }
                ToastUtils.show(context, "Network request failed, please try again.");
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tip) {
                int code = jsonObject.optInt("code");
                // Code 1051 additionally shows the server-supplied tip in a dialog; every tagged
                // response reports false to the caller.
                if( 1051 == code ){
                    if( callback != null ){
                        callback.onResult(false);
                    }
                    DialogHelper.showMessageDialog(context, tip);
                }else{
                    if( callback != null ){
                        callback.onResult(false);
                    }
                }
            }
        }, boostCount);
    }

    /**
     * Does nothing, and never calls back, when the user is not logged in; a non-null rankStr is
     * stored without calling back or broadcasting.
     */
    public void  cacheRankInit(Context context, String rankStr, BoolCallback callback){
        // The application context is captured so the asynchronous callback below does not keep the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        if( !UserManager.getInstance(appContext).isLoggedIn() ){
            return;
        }
        Logger.log("devlog","cacheRankInitInfo");
        if( rankStr != null ){
            PreferenceHelper.getInstance(appContext).putString("rank_str", rankStr);
        }else{
            // Fetch path: the whole response JSON is stored as the rank string; failures and
            // tagged responses are only logged and leave the callback uncalled.
            AppApi.getInstance(appContext).getMyRankDetail(new TaggedJsonCallback(){

                @Override
                public void onError(final Exception e) {
                    Logger.log("devlog","cacheRankInitInfo failed Exception = " + e.toString());
                }

                @Override
                public void onSuccess(final JSONObject jsonObject) {
                    Logger.log("devlog","cacheRankInitInfo json = " + jsonObject);
                    PreferenceHelper.getInstance(appContext).putString("rank_str", jsonObject.toString());
                    // Sent after the string is stored so receivers reading rank_str see the new
                    // value.
                    BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Refresh_Rank"));
                    if( callback != null ){
                        callback.onResult(true);
                    }
                }

                @Override
                public void onSuccessWithTag(final JSONObject jsonObject, String tag) {
                    Logger.log("devlog","cacheRankInitInfo notice jsonObject = " + jsonObject);
                }
            });
        }
    }

    /**
     * Clears both fields and their preference keys, so a new instance would also start from 0;
     * lastBoostTime is left as is.
     */
    public void resetBoost(Context context) {
        boostTime = 0;
        boostCount = 0;
        PreferenceHelper.getInstance(context).remove("boost_time");
        PreferenceHelper.getInstance(context).remove("boost_count");
    }
}
