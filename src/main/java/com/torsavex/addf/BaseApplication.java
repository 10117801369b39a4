/*
 * Application base that sets up the app once per process and gives static access to it. onCreate
 * stores the static instance first, then reads and updates the stored version, starts the
 * analytics and ad SDKs, hands itself to ImageLoader and loads filter settings from disk. The
 * static broadcast helpers reach LocalBroadcastManager through getInstance, so they work only
 * after onCreate has run. A subclass picks the tab factory with setConfigClass, and getConfig
 * resolves the factory from that class.
 */
package com.torsavex.addf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torsavex.addf.factory.TabViewFactory;
import com.torsavex.addf.manager.AdvertisingIdManager;
import com.torsavex.addf.manager.FilterSettings;
import com.torsavex.addf.util.ImageLoader;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.tool.common.utils.AppInfo;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseApplication extends MultiDexApplication {
	private static BaseApplication instance;
	private Class<? extends TabViewFactory> configClass;
	private TabViewFactory configProvider;

	private void initServices() {
		ImageLoader.setAppContext(this);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	private void onVersionUpgrade(int oldVerCode, int newVerCode) {
	}

	public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(getInstance()).unregisterReceiver(receiver);
	}

	public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(getInstance()).registerReceiver(receiver, filter);
	}

	public static void sendLocalBroadcast(Intent message) {
		// sendBroadcastSync runs every matching local receiver on the calling thread before it
		// returns, so callers see the receivers' effects right away.
		LocalBroadcastManager.getInstance(getInstance()).sendBroadcastSync(message);
	}

	private void initSdks() {
		// 获取之前的版本号
		int oldVerCode = PreferenceHelper.getInstance(this).getInt("version_code", 0);
		// 获取当前版本号
		int newVerCode = AppInfo.getVersionCode(this);
		// A missing stored code reads as 0, so a fresh install also takes this branch and stores
		// the current version.
		if (oldVerCode < newVerCode) {
			// Runs before the new code is saved, so the old value is still on disk during the
			// upgrade step. For example, stored 12 and current 13 runs the upgrade and stores 13,
			// and on the next launch 13 < 13 is false.
			onVersionUpgrade(oldVerCode, newVerCode);
			// 保存当前的版本号和版本名
			PreferenceHelper.getInstance(this).putInt("version_code", newVerCode);
			PreferenceHelper.getInstance(this).putString("version_name", AppInfo.getVersionName(this));
		}
		// umeng
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.ࢫ(false);
		MobclickAgent.ų(false);
		// facebook
		FacebookSdk.sdkInitialize(this);
		AppEventsLogger.activateApp(this);
		// appsflyer
		AppsFlyerLib.getInstance().ʎ(false);
		// admob init
		MobileAds.initialize(this, getString(R.string.admob_app_id));

		// Only getInstance is called here, so any work happens inside that call.
		AdvertisingIdManager.getInstance(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("Application", "onCreate");
		// Set before the SDK and service setup so that getInstance returns this object for
		// anything later in onCreate that uses it.
		instance = this;
		String processName = AppInfo.getProcessName(this);
		if (!TextUtils.isEmpty(processName) && processName.equals(getPackageName())) {
		}
		initSdks();
		initServices();
		// Runs last, after the SDKs and ImageLoader are set up.
		FilterSettings.loadDiskParams(this);
	}

	protected void setConfigClass(Class<? extends TabViewFactory> config) {
		this.configClass = config;
		// AppApplication calls this after super.onCreate, so configClass is still null while the
		// base onCreate runs.
		this.configProvider = TabViewFactory.getInstance(config);
	}

	public TabViewFactory getConfig() {
		// Resolved again from the stored class on each call.
		return TabViewFactory.getInstance(configClass);
	}
}
