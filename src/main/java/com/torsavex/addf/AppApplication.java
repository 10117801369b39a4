/*
 * Registers MainTabProvider as the tab factory once base startup has finished.
 */
package com.torsavex.addf;

public class AppApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		setConfigClass(MainTabProvider.class);
	}
}
