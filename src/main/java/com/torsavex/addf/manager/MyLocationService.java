/*
 * Runs a single-shot MyLocationManager with a 60000 ms interval for one activity. isStarted makes
 * repeated starts or stops act only once. Because no listener is passed, each fix is only saved to
 * preferences.
 */
package com.torsavex.addf.manager;

import android.app.Activity;

import com.tool.common.utils.Logger;

/**
 * location service
 */

public class MyLocationService {
    private MyLocationManager locationManager;
    private boolean isStarted = false;

    public MyLocationService(Activity activity) {
        locationManager = new MyLocationManager();
        locationManager.configure(activity, true, 60000);
    }

    public void startUpdates() {
        if (!isStarted) {
            Logger.i("MyLocationService", "startLocationUpdate isStart = " + isStarted);
            locationManager.requestLocation(null);
            isStarted = true;
        }
    }

    public void stopUpdates() {
        Logger.i("MyLocationService", "stopLocationUpdate isStart = " + isStarted);
        if (isStarted) {
            locationManager.stopLocationUpdates();
            isStarted = false;
        }
    }
}
