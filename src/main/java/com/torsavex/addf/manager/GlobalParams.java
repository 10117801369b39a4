/*
 * Holds app-wide settings as one lazily created singleton: coin rewards and costs, ad placement
 * lists, rating prompts, video chat values and in-app purchase product ids. The constructor first
 * assigns hard-coded defaults, then, if a JSON string is cached in preferences under
 * "k_golbal_params_str", overwrites the fields from it. The two update methods fetch through
 * AppApi, store the response's "data" object under that same key and replace the singleton with a
 * new instance built from it, so server values reach the fields only through that cached string.
 * Callers read the public fields directly from getInstance.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.text.TextUtils;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.model.AdConfigModel;
import com.torsavex.addf.model.BoostPackage;
import com.torsavex.addf.model.IAPCoins;
import com.torsavex.addf.model.TitledType;
import com.torsavex.addf.util.LogUtil;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalParams {
    public int version;
    public int taskCoinsSignIn;
    public int taskCoinsShareInstagram;
    public int taskCoinsCompleteProfileName;
    public int unlockCoinsLike;
    public int unlockCoinsMatch;
    public int taskCoinsAdcolony;
    public int taskCoinsCompleteProfilePhoto;
    public int taskCoinsCompleteProfileBio;
    public int unlockCoinsView;
    public int taskCoinsCompleteProfileTags;
    public int taskCoinsShareTwitter;
    public int taskCoinsShareFacebook;
    public int taskCoinsShareSnapchat;
    public int shareCoinsUrlTotal;
    public int shareCoinsInstagramTotal;
    public int shareCoinsSnapchatTotal;
    public int shareCoinsMessageTotal;
    public int unlockCoinsPopular;
    public int taskCoinsRate;
    public int firstFreeCount;
    public int featureTime;
    public int featureCoins;
    public int numberOfCell;
    public int vipAlertInterval;
    public int rateTimes;
    public int rateDays;
    public int rateDaysReward;
    public int adProbability;
    public int adAddFriendsProbability;
    public String shareMessage;
    public String vipProductId;
    public String vip10ProductId;
    public String vip11ProductId;
    public String vip13ProductId;
    public int iapVipType;
    public int taskCoinsVungle;
    public int adProfile;
    public int adLaunchScreen;
    public int adBecomeActive;
    public int adGift;
    public int adProfileProbability;
    public int adProfileInterval;
    public int adProfileFinishProbability;
    public int recommendProfileInterval;
    public int recommendProfileProbability;
    public String videoChatIp;
    public int videoChatFemalePrice;
    public int videoChatMalePrice;
    public boolean proguardFlag1223;
    public String[] videoMatchMessage;
    public int[] videoPlatform;
    /**
     * Stays -1 only when no cached JSON exists, because a cache without "register_enforced" falls
     * back to 0, so the two cases give different values.
     */
    public int registerEnforced;
    /**
     * With a cached JSON that lacks "video_chat_timeout_autoskip", optInt sets this to 0, not 10.
     */
    public int videoChatTimeoutAutoskip;  // default: 10
    public int videoChatTimeoutConnect;
    public int fbNativeActionGift;
    public int fbNativeActionProfile;
    public int fbNativeActionSuccess;
    public int fbNativeActionInterstitial;
    public boolean checkinRemind;
    public String checkinRemindTitle;
    public String checkinRemindMessage;
    public String checkinRemindImage;
    public int unlockLikedVip;
    public int unlockViewedVip;
    public int unlockPopularVip;
    /**
     * Array fields stay null unless their JSON array is present and non-empty, and a slot whose
     * element is not a JSON object stays null as well.
     */
    public TitledType[] offerwall;
    public IAPCoins[] iapCoins;
    public AdConfigModel[] adsProfile;
    public AdConfigModel[] adsProfileSuccess;
    public AdConfigModel[] adsLaunchScreen;
    public AdConfigModel[] adsAddFriends;
    public AdConfigModel[] adsGift;
    public AdConfigModel[] adsForeground;
    public int addFriendsAdMode;
    public BoostPackage[] boostConfig;
    public String registerImageUrl;

    /**
     * Picks the product id by iapVipType: 10, 11 and 13 select their own field, and any other
     * value uses vipProductId. An empty or null id falls back to the package name plus a suffix,
     * e.g. type 11 with an empty vip11ProductId in package "a.b" gives "a.b.vip11". A cache
     * without "iap_vip_type" sets the type to 0, which takes the last branch.
     */
    public String getVipProductId(Context context) {
        if(iapVipType == 10) {
            final String id = vip10ProductId;
            if(TextUtils.isEmpty(id)) {
                return context.getPackageName() + ".vip10";
            }
            return id;
        }
        if(iapVipType == 11) {
            final String id = vip11ProductId;
            if(TextUtils.isEmpty(id)) {
                return context.getPackageName() + ".vip11";
            }
            return id;
        }
        if(iapVipType == 13) {
            final String id = vip13ProductId;
            if(TextUtils.isEmpty(id)) {
                return context.getPackageName() + ".vip13";
            }
            return id;
        }
        final String id = vipProductId;
        if(TextUtils.isEmpty(id)) {
            return context.getPackageName() + ".vip";
        }
        return id;
    }

    /**
     * Volatile, so the double-checked read in getInstance and the unlocked replacement in the
     * update callbacks hand other threads a fully built object.
     */
    private static volatile GlobalParams instance;

    /**
     * Builds the instance in two layers: the defaults below, then the cached JSON. When the cache
     * is missing or empty only the defaults apply, and every array field, including all six ad
     * lists, stays null.
     */
    private GlobalParams(Context context) {
        version = 0;
        taskCoinsSignIn = 5;
        taskCoinsCompleteProfilePhoto = 10;
        firstFreeCount = 1;
        taskCoinsCompleteProfileName = 5;
        taskCoinsCompleteProfileBio = 5;
        unlockCoinsPopular = 99;
        taskCoinsShareTwitter = 5;
        unlockCoinsView = 1;
        taskCoinsShareFacebook = 5;
        taskCoinsCompleteProfileTags = 5;
        unlockCoinsLike = 5;
        unlockCoinsMatch = 99;
        taskCoinsRate = 30;
        featureTime = 21600;
        taskCoinsShareInstagram = 5;
        taskCoinsShareSnapchat = 5;
        shareCoinsUrlTotal = 20;
        shareCoinsInstagramTotal = 5;
        shareCoinsSnapchatTotal = 5;
        shareCoinsMessageTotal = 5;
        taskCoinsAdcolony = 10;
        featureCoins = 200;
        rateDays = 0;
        rateDaysReward = 3;
        numberOfCell = 4;
        vipAlertInterval = 4;
        rateTimes = 10;
        iapVipType = 11;
        taskCoinsVungle = 5;
        adProbability = 100;
        adAddFriendsProbability = 60;
        adProfile = 1;
        adLaunchScreen = 0;
        adBecomeActive = 0;
        adGift = 1;
        adProfileProbability = 60;
        adProfileInterval = 3;
        adProfileFinishProbability = 100;
        recommendProfileProbability = 10;
        recommendProfileInterval = 1;
        videoChatTimeoutAutoskip = 10;
        videoChatTimeoutConnect = 10;
        videoChatFemalePrice = 8;
        videoChatMalePrice = 8;
        fbNativeActionGift = 1;
        fbNativeActionProfile = 1;
        fbNativeActionSuccess = 1;
        fbNativeActionInterstitial = 1;
        registerEnforced = -1;
        // A null default means a key never written counts as empty, and parsing is skipped.
        String cache = PreferenceHelper.getInstance(context).getString("k_golbal_params_str", null);
        if(!TextUtils.isEmpty(cache)) {
            // Any exception below, from malformed JSON or a failed resource lookup, is caught and
            // printed. Fields assigned before the failure keep their cached values and the rest
            // keep their defaults; malformed JSON fails at once, leaving every default.
            try {
                JSONObject o = new JSONObject(cache);
                version = o.optInt("version", 0);
                taskCoinsSignIn = o.optInt("task_coins_sign_in", 5);
                // Keys read without a fallback become 0 when absent, replacing the defaults above;
                // e.g. a cache without "first_free_count" leaves firstFreeCount at 0, not 1. Among
                // the ints, only version, task_coins_sign_in, the four share totals, the
                // fb_native_action keys and register_enforced carry explicit fallbacks.
                firstFreeCount = o.optInt("first_free_count");
                taskCoinsShareInstagram = o.optInt("task_coins_share_instagram");
                unlockCoinsPopular = o.optInt("unlock_coins_popular");
                taskCoinsCompleteProfileName = o.optInt("task_coins_complete_profile_name");
                unlockCoinsLike = o.optInt("unlock_coins_like");
                unlockCoinsMatch = o.optInt("unlock_coins_match");
                taskCoinsRate = o.optInt("task_coins_rate");
                taskCoinsAdcolony = o.optInt("task_coins_adcolony");
                taskCoinsCompleteProfilePhoto = o.optInt("task_coins_complete_profile_photo");
                taskCoinsCompleteProfileBio = o.optInt("task_coins_complete_profile_bio");
                unlockCoinsView = o.optInt("unlock_coins_view");
                taskCoinsCompleteProfileTags = o.optInt("task_coins_complete_profile_tags");
                taskCoinsShareTwitter = o.optInt("task_coins_share_twitter");
                taskCoinsShareFacebook = o.optInt("task_coins_share_facebook");
                taskCoinsShareSnapchat = o.optInt("task_coins_share_snapchat");
                shareCoinsUrlTotal = o.optInt("share_coins_url_total", 20);
                shareCoinsInstagramTotal = o.optInt("share_coins_instagram_total", 5);
                // The fallback here is 10, while the no-cache default above is 5, so a cache
                // lacking this key yields 10.
                shareCoinsSnapchatTotal = o.optInt("share_coins_snapchat_total", 10);
                shareCoinsMessageTotal = o.optInt("share_coins_message_total", 5);
                featureTime = o.optInt("feature_time");
                featureCoins = o.optInt("feature_coins");
                numberOfCell = o.optInt("number_of_cell");
                adProbability = o.optInt("ad_probability");
                rateTimes = o.optInt("rate_times");
                rateDays = o.optInt("rate_days");
                rateDaysReward = o.optInt("rate_days_reward");
                vipAlertInterval = o.optInt("vip_alert_interval");
                // An absent key and an explicit 0 both read as 0, and both are replaced by 4, so
                // the cache never leaves this interval at 0.
                if(vipAlertInterval == 0) {
                    vipAlertInterval = 4;
                }
                // optString returns an empty string rather than null for absent keys, so after
                // parsing these ids are empty, and the isEmpty check in getVipProductId covers
                // both null and empty.
                shareMessage = o.optString("sh");
                vipProductId = o.optString("iap_vip_product_id");
                vip10ProductId = o.optString("iap_vip10_product_id");
                vip11ProductId = o.optString("iap_vip11_product_id");
                vip13ProductId = o.optString("iap_vip13_product_id");
                iapVipType = o.optInt("iap_vip_type");
                taskCoinsVungle = o.optInt("task_coins_vungle");
                adProfile = o.optInt("ad_profile");
                adLaunchScreen = o.optInt("ad_launch_screen");
                adBecomeActive = o.optInt("ad_become_active");
                adGift = o.optInt("ad_gift");
                adProfileProbability = o.optInt("ad_profile_probability");
                adProfileInterval = o.optInt("ad_profile_interval");
                adProfileFinishProbability = o.optInt("ad_profile_finish_probability");
                recommendProfileProbability = o.optInt("recommend_profile_probability");
                recommendProfileInterval = o.optInt("recommend_profile_interval");
                videoChatIp = o.optString("video_chat_ip");
                videoChatFemalePrice = o.optInt("video_chat_female_price");
                videoChatMalePrice = o.optInt("video_chat_male_price");
                proguardFlag1223 = o.optBoolean("proguard_flag_1223", false);
                registerEnforced = o.optInt("register_enforced", 0);
                videoChatTimeoutAutoskip = o.optInt("video_chat_timeout_autoskip");
                videoChatTimeoutConnect = o.optInt("video_chat_timeout_connect");
                fbNativeActionGift = o.optInt("fb_native_action_gift", 1);
                fbNativeActionSuccess = o.optInt("fb_native_action_success", 1);
                fbNativeActionProfile = o.optInt("fb_native_action_profile", 1);
                fbNativeActionInterstitial = o.optInt("fb_native_action_interstitial", 1);
                adAddFriendsProbability = o.optInt("ad_add_friends_probability");
                addFriendsAdMode = o.optInt("add_friends_ad_mode");
                checkinRemind = o.optBoolean("checkin_remind");
                checkinRemindTitle = o.optString("checkin_remind_title");
                checkinRemindMessage = o.optString("checkin_remind_message");
                checkinRemindImage = o.optString("checkin_remind_image");

                unlockLikedVip = o.optInt("unlock_liked_vip");
                unlockViewedVip = o.optInt("unlock_viewed_vip");
                unlockPopularVip = o.optInt("unlock_popular_vip");

                registerImageUrl = o.optString("register_image_url", "");
                // The copy happens only when the array is present and non-empty, otherwise
                // videoMatchMessage keeps its null from construction and is never a zero-length
                // array.
                JSONArray msgs =  o.optJSONArray("video_match_message");
                if(msgs != null) {
                    final int msgCount = msgs.length();
                    if(msgCount > 0) {
                        videoMatchMessage = new String[msgCount];
                        for (int i = 0; i < msgCount; ++i) {
                            videoMatchMessage[i] = msgs.optString(i);
                        }
                    }
                }

                JSONArray types = o.optJSONArray("video_platform");
                if(types != null) {
                    final int typesCount = types.length();
                    if(typesCount > 0) {
                        videoPlatform = new int[typesCount];
                        for (int i = 0; i < typesCount; ++i) {
                            videoPlatform[i] = types.optInt(i);
                        }
                    }
                }

                // offerwall and iapCoins have no fallback, so an absent array leaves the field
                // null.
                JSONArray owArray = o.optJSONArray("offerwall");
                if(owArray != null) {
                    final int owCount = owArray.length();
                    if(owCount > 0) {
                        this.offerwall = new TitledType[owCount];
                        for (int i = 0; i < owCount; ++i) {
                            JSONObject obj = owArray.optJSONObject(i);
                            if(obj != null) {
                                this.offerwall[i] = new TitledType(obj);
                            }
                        }
                    }
                }

                JSONArray iapCoinsArray = o.optJSONArray("iap_coins");
                if(iapCoinsArray != null) {
                    final int iapCount = iapCoinsArray.length();
                    if(iapCount > 0) {
                        this.iapCoins = new IAPCoins[iapCount];
                        for (int i = 0; i < iapCount; ++i) {
                            JSONObject obj = iapCoinsArray.optJSONObject(i);
                            if(obj != null) {
                                iapCoins[i] = new IAPCoins(obj);
                            }
                        }
                    }
                }

                // For each of the six ad lists, the hard-coded two-entry fallback applies only
                // when the key is absent. A present but empty array leaves the list null, and a
                // present array replaces the fallback entirely.
                JSONArray profileArray = o.optJSONArray("ads_profile");
                if(profileArray != null) {
                    final int adsCount = profileArray.length();
                    if(adsCount > 0) {
                        this.adsProfile = new AdConfigModel[adsCount];
                        for (int i = 0; i < adsCount; ++i) {
                            JSONObject obj = profileArray.optJSONObject(i);
                            if(obj != null) {
                                adsProfile[i] = new AdConfigModel(obj);
                            }
                        }
                    }
                }
                else {
                    // The fallback puts the source 0 id first and the source 1 id second, both
                    // type 1, with the ids taken from string resources.
                    this.adsProfile = new AdConfigModel[2];
                    adsProfile[0] = new AdConfigModel();
                    adsProfile[0].adId = context.getString(R.string.ad_fb_profile_native);
                    adsProfile[0].source = 0;
                    adsProfile[0].type = 1;

                    adsProfile[1] = new AdConfigModel();
                    adsProfile[1].adId = context.getString(R.string.ad_admob_native_profile);
                    adsProfile[1].source = 1;
                    adsProfile[1].type = 1;
                }

                JSONArray profileSuccessArray = o.optJSONArray("ads_profile_success");
                if(profileSuccessArray != null) {
                    final int adsCount = profileSuccessArray.length();
                    if(adsCount > 0) {
                        this.adsProfileSuccess = new AdConfigModel[adsCount];
                        for (int i = 0; i < adsCount; ++i) {
                            JSONObject obj = profileSuccessArray.optJSONObject(i);
                            if(obj != null) {
                                adsProfileSuccess[i] = new AdConfigModel(obj);
                            }
                        }
                    }
                }
                else {
                    this.adsProfileSuccess = new AdConfigModel[2];
                    adsProfileSuccess[0] = new AdConfigModel();
                    adsProfileSuccess[0].adId = context.getString(R.string.ad_fb_profile_success_native);
                    adsProfileSuccess[0].source = 0;
                    adsProfileSuccess[0].type = 1;

                    adsProfileSuccess[1] = new AdConfigModel();
                    adsProfileSuccess[1].adId = context.getString(R.string.ad_admob_native_add_success);
                    adsProfileSuccess[1].source = 1;
                    adsProfileSuccess[1].type = 1;
                }

                JSONArray launchScreenArray = o.optJSONArray("ads_launch_screen");
                if(launchScreenArray != null) {
                    final int adsCount = launchScreenArray.length();
                    if(adsCount > 0) {
                        this.adsLaunchScreen = new AdConfigModel[adsCount];
                        for (int i = 0; i < adsCount; ++i) {
                            JSONObject obj = launchScreenArray.optJSONObject(i);
                            if(obj != null) {
                                adsLaunchScreen[i] = new AdConfigModel(obj);
                            }
                        }
                    }
                }
                else {
                    this.adsLaunchScreen = new AdConfigModel[2];
                    adsLaunchScreen[0] = new AdConfigModel();
                    adsLaunchScreen[0].adId = context.getString(R.string.ad_fb_launch_native);
                    adsLaunchScreen[0].source = 0;
                    adsLaunchScreen[0].type = 1;

                    adsLaunchScreen[1] = new AdConfigModel();
                    adsLaunchScreen[1].adId = context.getString(R.string.ad_admob_native_splash);
                    adsLaunchScreen[1].source = 1;
                    adsLaunchScreen[1].type = 1;
                }

                JSONArray giftArray = o.optJSONArray("ads_gift");
                if(giftArray != null) {
                    final int adsCount = giftArray.length();
                    if(adsCount > 0) {
                        this.adsGift = new AdConfigModel[adsCount];
                        for (int i = 0; i < adsCount; ++i) {
                            JSONObject obj = giftArray.optJSONObject(i);
                            if(obj != null) {
                                adsGift[i] = new AdConfigModel(obj);
                            }
                        }
                    }
                }
                else {
                    // Unlike the two profile lists and the launch screen list, the gift fallback
                    // leads with a source 1, type 0 entry and follows with source 0, type 1; the
                    // add-friends and foreground fallbacks use the same order.
                    this.adsGift = new AdConfigModel[2];
                    adsGift[0] = new AdConfigModel();
                    adsGift[0].adId = context.getString(R.string.ad_admob_interstitial_gift);
                    adsGift[0].source = 1;
                    adsGift[0].type = 0;

                    adsGift[1] = new AdConfigModel();
                    adsGift[1].adId = context.getString(R.string.ad_fb_native_gift);
                    adsGift[1].source = 0;
                    adsGift[1].type = 1;
                }

                JSONArray addFriendsArray = o.optJSONArray("ads_add_friends");
                if(addFriendsArray != null) {
                    final int adsCount = addFriendsArray.length();
                    if(adsCount > 0) {
                        this.adsAddFriends = new AdConfigModel[adsCount];
                        for (int i = 0; i < adsCount; ++i) {
                            JSONObject obj = addFriendsArray.optJSONObject(i);
                            if(obj != null) {
                                adsAddFriends[i] = new AdConfigModel(obj);
                            }
                        }
                    }
                }
                else {
                    this.adsAddFriends = new AdConfigModel[2];
                    adsAddFriends[0] = new AdConfigModel();
                    adsAddFriends[0].adId = context.getString(R.string.ad_admob_interstitial_add_success);
                    adsAddFriends[0].source = 1;
                    adsAddFriends[0].type = 0;

                    adsAddFriends[1] = new AdConfigModel();
                    adsAddFriends[1].adId = context.getString(R.string.ad_fb_native_add_success);
                    adsAddFriends[1].source = 0;
                    adsAddFriends[1].type = 1;
                }

                JSONArray foregroundArray = o.optJSONArray("ads_foreground");
                if(foregroundArray != null) {
                    final int adsCount = foregroundArray.length();
                    if(adsCount > 0) {
                        this.adsForeground = new AdConfigModel[adsCount];
                        for (int i = 0; i < adsCount; ++i) {
                            JSONObject obj = foregroundArray.optJSONObject(i);
                            if(obj != null) {
                                adsForeground[i] = new AdConfigModel(obj);
                            }
                        }
                    }
                }
                else {
                    this.adsForeground = new AdConfigModel[2];
                    adsForeground[0] = new AdConfigModel();
                    adsForeground[0].adId = context.getString(R.string.ad_admob_interstitial_ecpm);
                    adsForeground[0].source = 1;
                    adsForeground[0].type = 0;

                    adsForeground[1] = new AdConfigModel();
                    adsForeground[1].adId = context.getString(R.string.ad_fb_native_ecpm);
                    adsForeground[1].source = 0;
                    adsForeground[1].type = 1;
                }

                JSONArray boosts = o.optJSONArray("boost_config");
                if(boosts != null) {
                    final int boostSize = boosts.length();
                    if(boostSize > 0) {
                        this.boostConfig = new BoostPackage[boostSize];
                        for (int i = 0; i < boostSize; ++i) {
                            // Unlike the other lists there is no null check here. Each index is
                            // filled with a BoostPackage built from optJSONObject(i), which is
                            // null for a non-object element.
                            BoostPackage pkg = new BoostPackage(boosts.optJSONObject(i));
                            this.boostConfig[i] = pkg;
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Double-checked locking: the unsynchronized null test avoids the lock once the instance
     * exists, and the second test inside the lock stops two threads from both constructing it. The
     * context is used only by the call that creates the instance, and later calls ignore it.
     */
    public static GlobalParams getInstance(Context context) {
        if(instance == null) {
            synchronized (GlobalParams.class) {
                if(instance == null) {
                    instance = new GlobalParams(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sets the same scalar defaults as the context constructor, sets every array field to null
     * explicitly and reads no cache.
     */
    private GlobalParams() {
        this.adsProfile = null;
        this.adsProfileSuccess = null;
        this.adsLaunchScreen = null;
        this.adsAddFriends = null;
        this.adsGift = null;
        this.adsForeground = null;

        this.addFriendsAdMode = 0;

        version = 0;
        taskCoinsSignIn = 5;
        taskCoinsCompleteProfilePhoto = 10;
        firstFreeCount = 1;
        taskCoinsCompleteProfileName = 5;
        taskCoinsCompleteProfileBio = 5;
        unlockCoinsPopular = 99;
        taskCoinsShareTwitter = 5;
        unlockCoinsView = 1;
        taskCoinsShareFacebook = 5;
        taskCoinsCompleteProfileTags = 5;
        unlockCoinsLike = 5;
        unlockCoinsMatch = 99;
        taskCoinsRate = 30;
        featureTime = 21600;
        taskCoinsShareInstagram = 5;
        taskCoinsShareSnapchat = 5;
        shareCoinsUrlTotal = 20;
        shareCoinsInstagramTotal = 5;
        shareCoinsSnapchatTotal = 5;
        shareCoinsMessageTotal = 5;
        taskCoinsAdcolony = 10;
        featureCoins = 200;
        rateDays = 0;
        rateDaysReward = 3;
        numberOfCell = 4;
        vipAlertInterval = 4;
        rateTimes = 10;
        iapVipType = 11;
        taskCoinsVungle = 5;
        adProbability = 100;
        adAddFriendsProbability = 60;
        iapCoins = null;
        adProfile = 1;
        adLaunchScreen = 0;
        adBecomeActive = 0;
        adGift = 1;
        adProfileProbability = 60;
        adProfileInterval = 3;
        adProfileFinishProbability = 100;
        recommendProfileProbability = 10;
        recommendProfileInterval = 1;
        videoChatTimeoutAutoskip = 10;
        videoChatTimeoutConnect = 10;
        boostConfig = null;
        videoChatFemalePrice = 8;
        videoChatMalePrice = 8;
        fbNativeActionGift = 1;
        fbNativeActionProfile = 1;
        fbNativeActionSuccess = 1;
        fbNativeActionInterstitial = 1;
        videoMatchMessage = null;
        videoPlatform = null;
        offerwall = null;
        registerEnforced = -1;

    }

    /**
     * Results arrive only through the callback. Until onSuccess replaces instance, getInstance
     * returns the old object, and objects callers already hold never change. An error, or a
     * response without a "data" object, leaves both cache and instance as they were.
     */
    public void updateGlobalParams(final Context ctx) {
        // The callback captures the application context rather than ctx itself.
        final Context context = ctx.getApplicationContext();
        AppApi.getInstance(context).getJuquan(new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only the "data" object is stored, because the constructor reads the settings
                // keys at the top level of the cached string.
                JSONObject data = response.optJSONObject("data");
                if(data != null) {
                    // Persisting must come before constructing: the new GlobalParams parses only
                    // the cached string, so in reverse order it would be rebuilt from the old
                    // data.
                    PreferenceHelper.getInstance(context).putString("k_golbal_params_str", data.toString());
                    LogUtil.printLongLog("updateGlobalParams", "data = " + data.toString());
                    // Assigned outside the lock that getInstance uses. Because the field is
                    // volatile, readers see the new object once it is assigned.
                    instance = new GlobalParams(context);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccessWithTag(JSONObject response, String tag) {

            }
        });
    }

    /**
     * Does the same refresh as updateGlobalParams but reports the outcome: true once the new
     * instance is in place, false on an error or a tagged response. A successful response without
     * a "data" object never calls back.
     */
    public void updateGlobalParamsWithCallback(Context ctx, final BoolCallback callback) {
        final Context context = ctx.getApplicationContext();
        AppApi.getInstance(context).getJuquan(new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if(data != null) {
                    PreferenceHelper.getInstance(context).putString("k_golbal_params_str", data.toString());
                    LogUtil.printLongLog("updateGlobalParamsWithCallback", "data = " + data.toString());
                    instance = new GlobalParams(context);

                    // Called only after instance has been replaced, so code run from the callback
                    // sees the new values through getInstance.
                    if(callback != null) {
                        callback.onResult(true);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // An error reports false and changes neither the cache nor the instance.
                if(callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onSuccessWithTag(JSONObject response, String tag) {
                // A tagged response is reported as a failure and is not parsed or cached.
                if(callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
