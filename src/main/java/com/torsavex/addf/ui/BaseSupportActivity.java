/*
 * Sets a translucent status bar on API 19 and later and runs a Tapjoy session between onStart and
 * onStop. From onCreate to onDestroy it also listens for the logout action. On logout it finishes
 * itself when the shared registerEnforced setting is positive. onDestroy also unregisters that
 * receiver and cancels any request stored in requestQueue or pendingQueue.
 */
package com.torsavex.addf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.manager.GlobalParams;
import com.android.volley.toolbox.StringRequest;
import com.valbelix.library.tapjoy.TapjoyManager;
import com.tool.common.ui.CommonCompatActivity;
import com.tool.common.utils.Logger;

public class BaseSupportActivity extends CommonCompatActivity {

	protected StringRequest requestQueue;
	protected StringRequest pendingQueue;

	protected RegisterEnforceReceiver logoutReceiver;

	private void onPrepared() {
		Logger.d("devtrace", "logThisActivity this = " + getClass().getSimpleName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams winParams = getWindow().getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}

		IntentFilter logoutFilter = new IntentFilter();
		logoutFilter.addAction("com.torsavex.addf.Logout");
		logoutReceiver = new RegisterEnforceReceiver();
		BaseApplication.registerLocalReceiver(logoutReceiver, logoutFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (logoutReceiver != null) {
			BaseApplication.unregisterLocalReceiver(logoutReceiver);
		}

		if (pendingQueue != null) {
			pendingQueue.cancel();
		}

		if (requestQueue != null) {
			requestQueue.cancel();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		TapjoyManager.getInstance(this);
	}

	@Override
	protected void onStop() {
		// The session is stopped before super.onStop, mirroring onStart, where the instance is
		// obtained after super.onStart.
		TapjoyManager.stopSession(this);
		super.onStop();
	}

	protected class RegisterEnforceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int registerEnforced = GlobalParams.getInstance(
					context.getApplicationContext()).registerEnforced;
			Logger.d(
					"devtrace",
					"BaseSupportActivity action = " + intent.getAction()
							+ " registerEnforced = " + registerEnforced);
			// Any positive value closes the activity, while zero or a negative value leaves it
			// open. onPrepared's log line runs either way.
			if (registerEnforced > 0) {
				finish();
			}

			onPrepared();
		}
	}

}
