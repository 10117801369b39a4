/*
 * Builds the app's server calls: each public method packs its arguments into a map of string form
 * fields, picks a path, and hands both with the caller's TaggedJsonCallback to a BaseApi helper,
 * returning the request object that helper gets back. Listing, search and nearby calls merge in
 * getFilterParams, which reads the saved filter preferences and saved city on every call, so a
 * changed filter applies to the next request. Paged calls send the previous page's cursor as
 * "last" and leave it out for the first page. One instance per process is kept, holding the
 * application context.
 */
package com.torsavex.addf.http;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.AdvertisingIdManager;
import com.torsavex.addf.model.City;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.StringUtil;
import com.android.volley.toolbox.StringRequest;
import com.appsflyer.AppsFlyerLib;
import com.tool.common.callback.BitmapUploadRequest;
import com.tool.common.callback.FileCallback;
import com.tool.common.callback.MultipartRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.PreferenceHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppApi extends BaseApi {

	/**
	 * Built once from BASE_URL when AppApi is initialised, so a later reassignment of BASE_URL
	 * does not change it; it is a full address, unlike the relative paths passed by the other
	 * calls.
	 */
	public static final String TIME_URL = BASE_URL + "/v1/zhipei/time";
	/** Photo upload host; the start and the tests point it at the replacement server. */
	public static String UPLOAD_URL = "https://cloud.service.example/v1/upload/photo";
	/**
	 * Volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed object.
	 */
	private static volatile AppApi instance = null;

	private AppApi(Context context) {
		super(context);
	}

	public static AppApi getInstance(Context context) {
		// The first call creates the instance under the class lock and keeps only the application
		// context, so passing an Activity does not hold it; later calls skip the lock and ignore
		// their context argument.
		if (instance == null) {
			synchronized (AppApi.class) {
				if (instance == null) {
					instance = new AppApi(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * 获取用户主页信息
	 *
	 * @param uid
	 * @param callback
	 * @return
	 */
	public StringRequest getUser(int uid, TaggedJsonCallback callback) {
		// The uid rides in the path and no form fields are sent; postRequest passes the call to
		// RequestManager.get.
		String url = "/v1/users/" + uid;
		return super.postRequest(url, null, callback);
	}

	/**
	 * 获取任务列表
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getTaskList(TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		// The task ids are a fixed space-separated list, not caller input.
		params.put("task_ids", "11 12 13 14");
		return super.postRequest("/v1/tasks", params, callback);
	}

	/**
	 * 设置snapchat
	 *
	 * @param snapchat
	 * @param callback
	 * @return
	 */
	public StringRequest setSnapchatUsername(String snapchat, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("snapchat_username", snapchat);
		// Sent through deleteRequest, which BaseApi passes to RequestManager.post, to the same
		// /v1/users/me path that updateProfile and getCurrentUser use.
		return super.deleteRequest("/v1/users/me", params, callback);
	}

	/**
	 * /v1/users/search
	 * 搜索符合条件的人
	 *
	 * @param keyword
	 * @param last    lastid
	 */
	public StringRequest searchUsers(String keyword, String last, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", keyword);
		// The cursor is added only when non-empty, so the first page is requested without it.
		if (!StringUtil.isEmpty(last)) {
			params.put("last", last);
		}

		// Filter fields are merged after tag and last, so on a key clash the saved filter would
		// win; the keys set here do not overlap it.
		Map<String, String> filterParams = getFilterParams();
		params.putAll(filterParams);
		return super.postRequest("/v1/users/search", params, callback);
	}

	/**
	 * 获取我的shares信息
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getMyShares(TaggedJsonCallback callback) {
		return super.postRequest("/v1/users/me/shares", null, callback);
	}

	/**
	 * 获取我的币信息
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getCoins(TaggedJsonCallback callback) {
		return super.postRequest("/v1/zhipei/coins", null, callback);
	}

	/**
	 * Sends the identifier as the idfa field through deleteRequest, i.e. RequestManager.post.
	 */
	public StringRequest addIdfa(String idfa, TaggedJsonCallback callback){
		Map<String, String> params = new HashMap<>();
		params.put("idfa", idfa);
		return super.deleteRequest("/v1/users/me/idfas", params, callback);
	}

	/**
	 * 获取任务记录
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getTaskRecords(TaggedJsonCallback callback) {
		Map<String, String> param = new HashMap<String, String>();
		// The task id is fixed at 31, not passed in.
		param.put("task_id", String.valueOf(31));
		return super.deleteRequest("/v1/tasks/records", param, callback);
	}

	/**
	 * 获取热搜
	 *
	 * @param rank
	 * @param callback
	 * @return
	 */
	public StringRequest getHotSearch(String rank, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		// Sort is sent only for a non-empty rank; otherwise the map is empty but not null.
		if (!TextUtils.isEmpty(rank))
			params.put("sort", rank);
		return super.postRequest("/v1/users/search/hot", params, callback);
	}

	/**
	 * 获取最新排名
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getMyRankPosition(TaggedJsonCallback callback) {
		return super.postRequest("/v1/users/rank/me", null, callback);
	}

	/**
	 * 获取我的排名
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getMyRankInfo(TaggedJsonCallback callback) {
		// Uses getRequest, which reaches RequestManager.put, while getMyRankDetail asks for the
		// same /v1/users/me/rank path through postRequest.
		return super.getRequest("/v1/users/me/rank", null, callback);
	}

	/**
	 * 获取排行榜
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getTopRank(TaggedJsonCallback callback) {
		return super.postRequest("/v1/users/rank/top", null, callback);
	}

	/**
	 * 获得用户的币
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getMyCoins(TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// Narrows the /v1/users/me reply to the coins field; getCurrentUser calls the same path
		// with no fields.
		params.put("fields", "coins");

		return super.postRequest("/v1/users/me", params, callback);
	}

	/**
	 * 根据关键词查找所在城市
	 *
	 * @param keyword
	 * @param callback
	 * @return
	 */
	public StringRequest searchCities(String keyword, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("query", keyword);
		return super.postRequest("/v1/cities/search", params, callback);
	}

	/**
	 * 根据经纬度获取所在的城市
	 *
	 * @param latitude
	 * @param longitude
	 * @param callback
	 * @return
	 */
	public StringRequest locateCities(float latitude, float longitude, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// Coordinates go out as String.valueOf(float), so 31.25f becomes "31.25".
		params.put("lat", String.valueOf(latitude));
		params.put("lng", String.valueOf(longitude));
		return super.postRequest("/v1/cities/locate", params, callback);
	}

	/**
	 * 附近的人
	 *
	 * @param cid
	 * @param lat
	 * @param lng
	 * @param last
	 * @param callback
	 * @return
	 */
	public StringRequest getNearbyUsers(int cid, float lat, float lng, String last, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// Coordinates win over the city id, and both must be non-zero: lat 0, lng 12.5, cid 7
		// sends only cid=7. With cid also 0 no location field is set, and only the filter fields,
		// including any saved city_id, narrow the result.
		if (lat != 0 && lng != 0) {
			params.put("lat", String.valueOf(lat));
			params.put("lng", String.valueOf(lng));
		} else if (cid != 0) {
			params.put("cid", String.valueOf(cid));
		}


		if (!TextUtils.isEmpty(last)) {
			params.put("last", last);
		}

		Map<String, String> filterParams = getFilterParams();
		params.putAll(filterParams);
		return super.postRequest("/v1/users/nearby", params, callback);
	}

	/**
	 * 举报用户
	 *
	 * @param uid
	 * @param type
	 * @param reason
	 * @param callback
	 * @return
	 */
	public StringRequest reportUser(int uid, int type, int reason, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// All three ints are sent as decimal strings; the type and reason codes are chosen by the
		// caller.
		params.put("uid", String.valueOf(uid));
		params.put("type", String.valueOf(type));
		params.put("reason", String.valueOf(reason));
		return super.deleteRequest("/v1/users/me/reports", params, callback);
	}

	/**
	 * unlock a user
	 *
	 * @param uid      the id of the user to unlock.
	 * @param times
	 * @param callback
	 * @return
	 */
	public StringRequest unlockUser(int uid, int times, String obj, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// The times argument is sent under the field name type, and sign only when obj is
		// non-empty; the user id rides in the path, and getRequest sends this through
		// RequestManager.put.
		params.put("type", String.valueOf(times));
		if (!TextUtils.isEmpty(obj)) {
			params.put("sign", obj);
		}
		return super.getRequest("/v1/users/me/unlocking/" + uid, params, callback);
	}

	/**
	 * 喜欢的人
	 *
	 * @param uid
	 * @param callback
	 * @return
	 */
	public StringRequest getUserLikes(int uid, TaggedJsonCallback callback) {

		// Goes through deleteRequest (RequestManager.post), while removeUserLike reaches the same
		// path through putRequest (RequestManager.delete).
		return super.deleteRequest("/v1/users/" + uid + "/likes", null, callback);
	}

	/**
	 * Maps form fields onto server fields: nickname, email and password carry the snapchat,
	 * instagram and kik usernames, city is the bio, country the name, loginType the gender, status
	 * interested_in, flags show_to_gender, and heightCm and weightKg the shown age range. Unlike
	 * connectRegister, the three usernames, name, age and the show-to fields are put even when
	 * empty or null.
	 */
	public StringRequest updateProfile(ThirdPartySignUpForm form, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("snapchat_username", form.nickname);
		params.put("instagram_username", form.email);
		params.put("kik_username", form.password);
		if (!TextUtils.isEmpty(form.city))
			params.put("bio", form.city);
		// Bio and tags are sent only when non-empty; every '#' is stripped from tags, so "#music
		// #art" becomes "music art".
		if (!TextUtils.isEmpty(form.location))
			params.put("tags", form.location.replace("#", ""));

		// city_id is sent only when extras exist, carry a non-empty city name, and cityId is not
		// Integer.MIN_VALUE.
		if (form.extras != null && !TextUtils.isEmpty(form.extras.cityName) && form.extras.cityId != Integer.MIN_VALUE) {
			params.put("city_id", String.valueOf(form.extras.cityId));
		}
		params.put("name", form.country);
		params.put("age", String.valueOf(form.age));
		params.put("gender", String.valueOf(form.loginType));
		params.put("interested_in", String.valueOf(form.status));
		params.put("show_to_gender", String.valueOf(form.flags));
		params.put("show_to_age_min", String.valueOf(form.heightCm));
		params.put("show_to_age_max", String.valueOf(form.weightKg));

		Map<String, String[]> paramArrays = null;
		// Photos go in a separate array map, created only for a non-empty tags array; otherwise
		// null is passed and postRequestWithFiles (RequestManager.get) receives no arrays.
		if (form.tags != null && form.tags.length != 0) {
			paramArrays = new HashMap<>();
			paramArrays.put("photos", form.tags);
		}
		return super.postRequestWithFiles("/v1/users/me", params, paramArrays, callback);
	}

	/**
	 * @param callback
	 * @return
	 */
	public StringRequest getJuquan(TaggedJsonCallback callback) {
		return super.postRequest("/v1/zhipei/juquan", null, callback);
	}

	/**
	 * 置顶用户
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest createBoost(TaggedJsonCallback callback, int count) {
		Map<String, String> params = new HashMap<>();
		params.put("count", String.valueOf(count));
		return super.deleteRequest("/v1/users/me/boost/create", params, callback);
	}

	/**
	 * 第三方账号注册
	 *
	 * @param callback
	 * @param socialTicket
	 * @return
	 */
	public StringRequest connectRegister(TaggedJsonCallback callback, ThirdPartySignUpForm socialTicket) {
		Map<String, String> params = new HashMap<>();
		// userId is sent as o_token, lastName as o_uid and signUpMode as type; age and gender are
		// always sent, the username, bio, tags and name fields below only when non-empty.
		params.put("o_token", socialTicket.userId);
		params.put("o_uid", socialTicket.lastName);
		params.put("type", String.valueOf(socialTicket.signUpMode));
		params.put("age", String.valueOf(socialTicket.age));
		params.put("gender", String.valueOf(socialTicket.loginType));
		if (!TextUtils.isEmpty(socialTicket.nickname))
			params.put("snapchat_username", socialTicket.nickname);
		if (!TextUtils.isEmpty(socialTicket.email))
			params.put("instagram_username", socialTicket.email);
		if (!TextUtils.isEmpty(socialTicket.password))
			params.put("kik_username", socialTicket.password);
		if (!TextUtils.isEmpty(socialTicket.city))
			params.put("bio", socialTicket.city);
		if (!TextUtils.isEmpty(socialTicket.location))
			params.put("tags", socialTicket.location.replace("#", ""));

		// Same city_id rule as updateProfile.
		if (socialTicket.extras != null && !TextUtils.isEmpty(socialTicket.extras.cityName) && socialTicket.extras.cityId != Integer.MIN_VALUE)
			params.put("city_id", String.valueOf(socialTicket.extras.cityId));

		if (!TextUtils.isEmpty(socialTicket.country))
			params.put("name", socialTicket.country);

		// The show-to and interest fields are always sent, as in updateProfile.
		params.put("show_to_gender", String.valueOf(socialTicket.flags));
		params.put("interested_in", String.valueOf(socialTicket.status));
		params.put("show_to_age_min", String.valueOf(socialTicket.heightCm));
		params.put("show_to_age_max", String.valueOf(socialTicket.weightKg));
		Map<String, String[]> paramArrays = null;
		if (socialTicket.tags != null && socialTicket.tags.length != 0) {
			paramArrays = new HashMap<>();
			paramArrays.put("photos", socialTicket.tags);
		}
		return super.postRequestWithFiles("/v1/account/connect-register", params, paramArrays, callback);
	}

	/**
	 * 查询是否已购买
	 *
	 * @param callback
	 * @param productId
	 * @return
	 */
	public StringRequest hasBought(TaggedJsonCallback callback, String productId) {
		Map<String, String> params = new HashMap<>();
		params.put("product_id", productId);
		return super.postRequest("/v1/order/has-bought", params, callback);
	}

	/**
	 * 登陆帐号
	 *
	 * @param callback
	 * @param loginToken
	 * @param socialId
	 * @param via
	 * @return
	 */
	public StringRequest connectLogin(TaggedJsonCallback callback, String loginToken, String socialId, int via) {
		Map<String, String> params = new HashMap<>();
		// Same o_token, o_uid and type fields as connectRegister, without any profile data; sent
		// through RequestManager.post.
		params.put("o_token", loginToken);
		params.put("o_uid", socialId);
		params.put("type", String.valueOf(via));
		return super.deleteRequest("/v1/account/connect-login", params, callback);
	}

	/**
	 * AWS SNS推送绑定
	 *
	 * @param deviceToken
	 * @param type
	 * @param callback
	 * @return
	 */
	public StringRequest bindAwsSns(String deviceToken, int type, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("token", deviceToken);
		params.put("type", String.valueOf(type));
		return super.deleteRequest("/v1/users/aws-sns", params, callback);
	}

	/**
	 * 获取热门
	 *
	 * @param last
	 * @param callback
	 * @return
	 */
	public StringRequest getPopularUsers(String last, TaggedJsonCallback callback) {
		// The request_popular event is logged before the request is built, so it is recorded
		// whatever the reply.
		EventTracker.logEvent(context, "request_popular");
		Map<String, String> params = new HashMap<>();
		// Filter fields go in first here, then the optional cursor.
		Map<String, String> filterParams = getFilterParams();
		params.putAll(filterParams);

		if (!TextUtils.isEmpty(last)) {
			params.put("last", last);
		}
		return super.postRequest("/v1/users/popular", params, callback);
	}

	/**
	 * 邮箱登陆
	 *
	 * @param email
	 * @param password
	 * @param callback
	 * @return
	 */
	public StringRequest login(String email, String password, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("email", email);
		// Email and password are plain form fields; getDefaultHeaders still attaches an
		// Authorization header if a token is stored.
		params.put("password", password);

		return super.deleteRequest("/v1/account/login", params, callback);
	}

	/**
	 * 验证用户填入的账号
	 *
	 * @param snapchat
	 * @param instagram
	 * @param kik
	 * @param callback
	 * @return
	 */
	public StringRequest validateSns(String snapchat, String instagram, String kik, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// Only non-empty handles are sent; with all three empty the request carries an empty field
		// map.
		if (!TextUtils.isEmpty(snapchat)) {
			params.put("snapchat_username", snapchat);
		}
		if (!TextUtils.isEmpty(instagram)) {
			params.put("instagram_username", instagram);
		}
		if (!TextUtils.isEmpty(kik)) {
			params.put("kik_username", kik);
		}

		return super.deleteRequest("/v1/account/validate-sns", params, callback);
	}

	/**
	 * 验证google发布的订单
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest createAndroidOrder(String token, String productId, String purchaseData, String signature, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("product_id", productId);
		// purchaseData is sent as order_id and signature as activity_id, each only when non-empty;
		// token and productId are always put.
		if (!TextUtils.isEmpty(purchaseData)) {
			params.put("order_id", purchaseData);
		}
		if (!TextUtils.isEmpty(signature)) {
			params.put("activity_id", signature);
		}
		// The advertising id and AppsFlyer UID are read at call time and each is attached only
		// when non-empty, so an unavailable id just drops its field.
		String adId = AdvertisingIdManager.getInstance(context).getAdvertisingId();
		String afUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
		if (!TextUtils.isEmpty(adId)) {
			params.put("advertising_id", adId);
		}

		if (!TextUtils.isEmpty(afUid)) {
			params.put("appsflyer_id", afUid);
		}

		return super.deleteRequest("/v1/android-orders", params, callback);
	}
	
	/**
	 * The FileCallback is passed straight through without createCallback, so downloads get no code
	 * check, logout or error logging.
	 */
	public MultipartRequest downloadFile(String fileName, File file, FileCallback callback) {
		// No extra form fields; fileName is the address that is fetched.
		return super.downloadFile(fileName, null, file, callback);
	}

	public BitmapUploadRequest uploadPhoto(String fileName, Bitmap bitmap, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// fileName is sent as the type field and the bitmap under the part name photo; UPLOAD_URL
		// is read on each call, so reassigning it affects the next upload.
		params.put("type", fileName);
		return super.uploadBitmap(UPLOAD_URL, params, "photo", bitmap, callback);
	}

	/**
	 * Rebuilt from preferences on every call. With nothing saved it yields gender from the
	 * default_filter_gender resource, min_age 13, max_age 99, interested_in 0, and has_kik,
	 * has_instagram and has_snapchat all "true".
	 */
	public Map<String, String> getFilterParams() {
		Map<String, String> params = new HashMap<String, String>();
		Resources res = context.getResources();
		int defaultFilterGender = res.getInteger(R.integer.default_filter_gender);
		params.put("gender", String.valueOf(PreferenceHelper.getInstance(context).getInt("filter_gender", defaultFilterGender)));
		params.put("max_age", String.valueOf(PreferenceHelper.getInstance(context).getInt("filter_age_max", 99)));
		params.put("interested_in", String.valueOf(PreferenceHelper.getInstance(context).getInt("filter_interest_in", 0)));
		params.put("min_age", String.valueOf(PreferenceHelper.getInstance(context).getInt("filter_age_min", 13)));
		// Booleans become the strings "true" or "false".
		params.put("has_kik", String.valueOf(PreferenceHelper.getInstance(context).getBoolean("filter_kikk_", true)));
		params.put("has_instagram", String.valueOf(PreferenceHelper.getInstance(context).getBoolean("filter_instagram", true)));
		params.put("has_snapchat", String.valueOf(PreferenceHelper.getInstance(context).getBoolean("filter_snapchat", true)));

		// A saved city adds city_id unless its id is -1; with no saved city the key is absent.
		City city = City.getSavedCity(context);
		if (city != null) {
			if (city.cityId != -1) {
				params.put("city_id", String.valueOf(city.cityId));
			}
		}
		return params;
	}

	/**
	 * 获取系统消息公告
	 *
	 * @param callback
	 */
	public StringRequest getNotices(TaggedJsonCallback callback) {
		return super.postRequest("/v1/activities/notices", null, callback);
	}

	/**
	 * 签到
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest signIn(TaggedJsonCallback callback) {
		// Goes through deleteRequest (RequestManager.post), while getSignInStatus reads the same
		// path through postRequest (RequestManager.get).
		return super.deleteRequest("/v1/tasks/sign-ins", null, callback);
	}

	/**
	 * 获取更多赞详情
	 */
	public StringRequest getLikedUsers(String lastFollowId, TaggedJsonCallback callback) {
		// The map stays null on the first page, so no form fields are sent; a cursor gives a
		// single last entry.
		Map<String, String> params = null;
		if (!StringUtil.isEmpty(lastFollowId)) {
			params = new HashMap<>();
			params.put("last", lastFollowId);
		}
		return super.postRequest("/v1/users/me/liked", params, callback);
	}

	/**
	 * 获取我的资料
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getMyProfile(TaggedJsonCallback callback) {
		// putRequest sends this through RequestManager.delete, a different route from
		// getCurrentUser's postRequest on the same path.
		return super.putRequest("/v1/users/me", null, callback);
	}

	/**
	 * 获取更多我的喜欢
	 */
	public StringRequest getMyLikes(String lastFollowId, TaggedJsonCallback callback) {
		// Same null-map paging as getLikedUsers.
		Map<String, String> params = null;
		if (!StringUtil.isEmpty(lastFollowId)) {
			params = new HashMap<>();
			params.put("last", lastFollowId);
		}
		return super.postRequest("/v1/users/me/likes", params, callback);
	}

	/**
	 * 获取名气排行榜
	 *
	 * @param last
	 * @param count
	 * @param callback
	 * @return
	 */
	public StringRequest getFameRank(String last, String count, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// last and count are optional and forwarded as given; count is not parsed.
		if (!TextUtils.isEmpty(last))
			params.put("last", last);
		if (!TextUtils.isEmpty(count))
			params.put("count", count);
		return super.postRequest("/v1/users/rank/fame", params, callback);
	}

	public StringRequest getServerTime(TaggedJsonCallback callback) {
		// Passes the absolute TIME_URL rather than a relative path.
		return super.postRequest(TIME_URL, null, callback);
	}

	/**
	 * 获取shares
	 */
	public StringRequest getSharesByType(int type, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("type", String.valueOf(type));
		// Same shares path as getMyShares, but through deleteRequest (RequestManager.post) with a
		// type field.
		return super.deleteRequest("/v1/users/me/shares", params, callback);
	}

	/**
	 * 获取推荐标签
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getRecommendedTags(TaggedJsonCallback callback) {
		return super.postRequest("/v1/tags/recommended", null, callback);
	}

	public StringRequest getViewedUsers(String lastViewedId, TaggedJsonCallback callback) {
		// Same null-map paging as getLikedUsers.
		Map<String, String> params = null;
		if (!StringUtil.isEmpty(lastViewedId)) {
			params = new HashMap<>();
			params.put("last", lastViewedId);
		}
		return super.postRequest("/v1/users/me/viewed", params, callback);
	}

	/**
	 * 获取我的排名信息
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getMyRankDetail(TaggedJsonCallback callback) {
		return super.postRequest("/v1/users/me/rank", null, callback);
	}

	/**
	 * 获取签到信息
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getSignInStatus(TaggedJsonCallback callback) {
		return super.postRequest("/v1/tasks/sign-ins", null, callback);
	}

	/**
	 * 退出登录
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest logout(TaggedJsonCallback callback) {
		// Only sends the request; this method does not touch UserManager.
		return super.deleteRequest("/v1/account/logout", null, callback);
	}

	/**
	 * 取消喜欢
	 *
	 * @param uid
	 * @param callback
	 * @return
	 */
	public StringRequest removeUserLike(int uid, TaggedJsonCallback callback) {
		return super.putRequest("/v1/users/" + uid + "/likes", null, callback);
	}

	/**
	 * 获取当前用户
	 *
	 * @param callback
	 * @return
	 */
	public StringRequest getCurrentUser(TaggedJsonCallback callback) {
		return super.postRequest("/v1/users/me", null, callback);
	}

	/**
	 * 搜索关键词
	 *
	 * @param keyword
	 * @param lastFollowId
	 * @param callback
	 * @return
	 */
	public StringRequest searchAllUsers(String keyword, String lastFollowId, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// Unlike searchUsers, tag is optional here; the filter fields are merged after it.
		if (!TextUtils.isEmpty(keyword)) {
			params.put("tag", keyword);
		}
		if (!TextUtils.isEmpty(lastFollowId)) {
			params.put("last", lastFollowId);
		}
		Map<String, String> filterParams = getFilterParams();
		params.putAll(filterParams);
		return super.postRequest("/v1/users/search/all", params, callback);
	}

	/**
	 * 重设密码
	 *
	 * @param email
	 * @param callback
	 * @return
	 */
	public StringRequest resetPassword(TaggedJsonCallback callback, String email) {
		Map<String, String> params = new HashMap<>();
		params.put("email", email);
		return super.deleteRequest("/v1/account/reset-password", params, callback);
	}

	/**
	 * 账号绑定
	 * @param callback
	 * @param id
	 * @param uid
	 * @param type
	 * @return
	 */
	public StringRequest connectAccount(TaggedJsonCallback callback, String id, String uid, int type) {
		Map<String, String> params = new HashMap<>();
		// Sends the same o_token, o_uid and type fields as connectLogin, to the current user's
		// connects path.
		params.put("o_token", id);
		params.put("o_uid", uid);
		params.put("type", String.valueOf(type));

		return super.deleteRequest("/v1/users/me/connects", params, callback);
	}

	/**
	 * 获取所有人
	 *
	 * @param last
	 * @return
	 */
	public StringRequest getAllUsers(String last, TaggedJsonCallback callback) {
		// Logs request_all first; has_boost=1 is put after the filter fields, then the optional
		// cursor.
		EventTracker.logEvent(context, "request_all");
		Map<String, String> params = new HashMap<>();
		Map<String, String> filterParams = getFilterParams();
		params.putAll(filterParams);
		params.put("has_boost", String.valueOf(1));
		if (!TextUtils.isEmpty(last))
			params.put("last", last);
		return super.postRequest("/v1/users", params, callback);
	}

	/**
	 * 根据关键词搜索热门
	 *
	 * @param keyword
	 * @param lastId
	 * @param callback
	 * @return
	 */
	public StringRequest searchPopularUsers(String keyword, String lastId, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// tag is put even when the keyword is empty, unlike searchAllUsers.
		params.put("tag", keyword);
		if (!StringUtil.isEmpty(lastId))
			params.put("last", lastId);
		Map<String, String> filterParams = getFilterParams();
		params.putAll(filterParams);
		return super.postRequest("/v1/users/search/popular", params, callback);
	}


	/**
	 * 获取排行榜数据
	 * @param day
	 * @param last
	 * @param count
	 * @param callback
	 * @return
	 */
	public StringRequest getRank(String day, String last, String count, TaggedJsonCallback callback) {
		Map<String, String> params = new HashMap<>();
		// Each of last, day and count is sent only when non-empty; with none, the map is empty,
		// not null.
		if (!TextUtils.isEmpty(last))
			params.put("last", last);

		if (!TextUtils.isEmpty(day))
			params.put("day", day);

		if (!TextUtils.isEmpty(count))
			params.put("count", count);

		return super.postRequest("/v1/users/rank", params, callback);
	}
}
