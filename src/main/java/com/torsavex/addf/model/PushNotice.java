/*
 * Turns the data map of a push message into an Intent that opens a matching screen. The
 * constructor copies title, body and image. A router containing webview is reduced to webview, and
 * its query is parsed into extras. createIntent then fills a missing title with the app name and
 * refuses an empty body. It picks the target activity from the router and attaches the parsed
 * extras.
 */
package com.torsavex.addf.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.torsavex.addf.R;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.WebVActivity;
import com.tool.common.utils.Logger;

import java.util.Map;

public class PushNotice {
	private static final String TAG = PushNotice.class.getSimpleName();
	public String title;
	public String body;
	public String router;
	public String imageUri;
	private Bitmap icon;
	private Bundle extras;
	
	/**
	 * 添加解析后的map键值对信息，转换成NoticeModel类对象，方便使用；
	 */
	public PushNotice(Map<String, String> data) {
		// A null or empty map leaves every field null, so createIntent later returns null for lack
		// of a body.
		if (data == null || data.size() == 0) {
			return;
		}
		title = data.get("title");
		body = data.get("body");
		this.imageUri = data.get("image");
		String rawRouter = data.get("router");
		Logger.debug(TAG, "NoticeModel title = " + title + " body = " + body + " router = " + router + " imageUri = " + imageUri); 
		// Example: webview?title=Hi&url=x sets router to webview and the extras title to Hi and
		// url to x. Any other router is kept exactly as given.
		if (!TextUtils.isEmpty(rawRouter) && rawRouter.contains("webview")) {
			router = "webview";
			parseRouter(rawRouter);
		} else {
			router = rawRouter;
		}
	}
	
	public Bitmap getIcon() {
		return icon;
	}
	
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	/**
	 * 获取对应路由的Intent，若路由不对，则返回Main；
	 */
	private Intent getRouterIntent(Context context, String router) {
		Intent intent = null;
		Logger.debug(TAG, "router = " + router);
		// An empty router falls back to UIUtil.getPushIntent, webview opens WebVActivity, and any
		// other text opens MainTabActivity.
		if (TextUtils.isEmpty(router)) {
			intent = UIUtil.getPushIntent(context);
		} else if (TextUtils.equals(router, "webview")) {
			intent = new Intent(context, WebVActivity.class);
			ComponentName comp = new ComponentName(context, WebVActivity.class);
        	intent.setComponent(comp);
        	Logger.debug(TAG, "router = WebVActivity");
		} else {
			Logger.debug(TAG, "getRouterIntent parameters");
			intent = new Intent(context, MainTabActivity.class);
		}
		return intent;
	}
	
	/**
	 * 解析路由
	 */
	private void parseRouter(String routerValue) {
		Logger.debug(TAG, "routerValue = " + routerValue);
		// Only the first two query pairs are read, title first and then url. Each split keeps only
		// its second piece, so the values must not contain ?, & or =.
		String[] param = routerValue.split("\\?");
		if (param == null || param.length < 2) {
			Logger.error(TAG, "param fatal error");
			return ;
		}
		String[] params = param[1].split("&");
		if (params == null || params.length < 2) {
			Logger.error(TAG, "params fatal error");
			return ;
		}
		String[] titleParam = params[0].split("=");
		if (titleParam == null || titleParam.length < 2) {
			Logger.error(TAG, "titleParam fatal error");
			return ;
		}
		String[] urlParam = params[1].split("=");
		if (urlParam == null || urlParam.length < 2) {
			Logger.error(TAG, "urlParam fatal error");
			return ;
		}
		String title = null;
		String url = null;
		// A pair with some other name leaves that extra null, but the bundle is still created and
		// attached.
		if (TextUtils.equals(titleParam[0], "title")) {
			title = titleParam[1];
		}
		if (TextUtils.equals(urlParam[0], "url")) {
			url = urlParam[1];
		}
		extras = new Bundle();
		Logger.debug(TAG, "url: title = " + title + " url = " + url);
		extras.putString("title", title);
		extras.putString("url", url);
	}
	
	public Intent createIntent(Context context) {
		// The app name default is written back into the title field, and this happens before the
		// body check.
		if (TextUtils.isEmpty(title)) {
			title = context.getResources().getString(R.string.main_app_name);
		}
		if (TextUtils.isEmpty(body)) {
			Logger.error(TAG, "body null");
			return null;
		}
		Intent intent = getRouterIntent(context, router);
		if (intent == null) {
			Logger.error(TAG, "intent null");
			return null;
		}
		// Setting the package keeps the Intent inside this app. Extras are attached only when
		// parseRouter got through all of its checks.
		intent.setPackage(context.getPackageName());
		intent.putExtra("push_from", 1);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
}
