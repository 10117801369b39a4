/*
 * Wraps the fused location provider for one activity, which it holds weakly. configure, or the
 * activity constructor, sets up the clients and the request. requestLocation checks the
 * coarse-location permission and either asks for it or starts updates, and startLocationUpdates
 * first checks the device location settings before subscribing. Each fix lands in lastLocation and
 * passes through deliverLocation. In single-shot mode that schedules saving lat, lng and accuracy
 * into the "user_city" preference; otherwise it hands one fix to the listener and stops updates.
 * Call configure or the activity constructor first, because the no-argument constructor leaves
 * activityRef null.
 */
package com.torsavex.addf.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.RxUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * location manager
 */

public class MyLocationManager {
    private static final String TAG = MyLocationManager.class.getSimpleName();

    /**
     * Held weakly so this manager does not keep the activity alive; methods that need the activity
     * do nothing once it has been collected.
     */
    private WeakReference<Activity> activityRef = null;
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    /**
     * The forwarding wrapper registered with the client; stopLocationUpdates sets it to null.
     */
    private LocationCallback locationCallback;
    // The real callback behind locationCallback, kept here because the wrapper holds it weakly.
    private LocationCallback realLocationCallback;

    /**
     * Update interval in milliseconds; configure replaces it with its timeout, and fastestInterval
     * with half of that.
     */
    private long updateInterval = 1000;
    private long fastestInterval = 500;
    /**
     * Chooses the save-to-preferences path over the listener path in deliverLocation.
     */
    private boolean singleShot;
    private LocationResultListener<Location> listener;
    private Context appContext;
    /**
     * Set true only when the settings check succeeds with a listener present; it gates delivery to
     * the listener and cancelRequest.
     */
    private boolean locationUpdating;

    /**
     * The most recent fix, coming from either live updates or getLastLocation.
     */
    private Location lastLocation;

    /**
     * Leaves every field unset; configure must be called before any other method.
     */
    public MyLocationManager() {
    }

    public MyLocationManager(Activity activity) {
        appContext = activity.getApplicationContext();
        activityRef = new WeakReference<Activity>(activity);
        initClients();
    }

    private void deliverLocation() {
        if (singleShot) {
            // The save is deferred through RxUtil.scheduleCallback and reads lastLocation only
            // when it runs, so it stores whichever fix is newest at that moment. This branch does
            // not stop updates.
            RxUtil.scheduleCallback(new RxUtil.OnDoneListener() {
                @Override
                public void onDone() {
                    saveLocation(lastLocation);
                }
            });
        } else {
            // Delivers only once per request: after handing over the fix it stops updates and
            // clears locationUpdating, so later fixes are dropped until updates start again.
            if (locationUpdating && listener != null && lastLocation != null) {
                listener.onLocationReceived(lastLocation);
                stopLocationUpdates();
                locationUpdating = false;
            }
        }
    }

    /**
     * Built from locationRequest, so createLocationRequest must run first, as it does in
     * initClients.
     */
    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    private void openLocationSettings() {
        Activity activity = activityRef.get();
        if (activity != null) {
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(locationIntent, 10001);
        }
    }

    /**
     * realLocationCallback keeps the only strong reference to the real callback, because the
     * registered wrapper holds it weakly. Without that field the callback could be collected, and
     * fixes would stop reaching lastLocation.
     */
    private void createLocationCallback() {
        LocationCallback cb = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                lastLocation = locationResult.getLastLocation();
                if (lastLocation != null) {
                    Logger.d(TAG, "createLocationCallback lat = " + lastLocation.getAltitude() + " lng = " + lastLocation.getLongitude());
                    deliverLocation();
                }
            }
        };
        realLocationCallback = cb;
        locationCallback = new ForwardingLocationCallback(cb);
    }

    // Holds the real callback only weakly so the location client does not keep it alive
    private static class ForwardingLocationCallback extends LocationCallback {

        /**
         * Weak, so the location client holding this wrapper does not pin the real callback.
         */
        private WeakReference<LocationCallback> delegate;

        ForwardingLocationCallback(LocationCallback callback) {
            delegate = new WeakReference<>(callback);
        }

        @Override
        public void onLocationResult(LocationResult result) {
            super.onLocationResult(result);
            // Results are silently dropped once the delegate has been collected.
            if (delegate != null && delegate.get() != null) {
                delegate.get().onLocationResult(result);
            }
        }

    }

    /**
     * Asks the server for the city at these coordinates and writes "id" and "city" into the
     * existing "user_city" JSON. An empty entry is left untouched. Narrowing to float costs
     * precision: between 32 and 64 degrees a float steps by about 4e-6 degrees.
     */
    private void fetchCityName(float lastLatitude, float lastLongitude) {
        Logger.d(TAG, "getCityName");
        final Activity activity = activityRef.get();
        if (activity != null) {
            if (activity != null && !activity.isFinishing()) {
                AppApi.getInstance(activity).locateCities(lastLatitude, lastLongitude, new TaggedJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Logger.d(TAG, "getCityName = " + jsonObject.toString());

                        JSONObject data = jsonObject.optJSONObject("data");

                        if (data != null) {
                            String city = data.optString("city");
                            int id = data.optInt("id");

                            // The reply is merged into whatever saveLocation stored, so lat, lng
                            // and accuracy are kept alongside the city.
                            String useCity = PreferenceHelper.getInstance(activity).getString("user_city", "");
                            if (!TextUtils.isEmpty(useCity)) {
                                JSONObject jsonCity = null;
                                try {
                                    jsonCity = new JSONObject(useCity);
                                    jsonCity.put("id", id);
                                    jsonCity.put("city", city);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                PreferenceHelper.getInstance(activity).putString("user_city", jsonCity.toString());
                                Logger.d(TAG, "jsonCity = " + jsonCity.toString());
                            }

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.d(TAG, "getCityName e = " + e.toString());
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                        Logger.d(TAG, "getCityName = " + jsonObject.toString());
                    }
                });
            } else {
                Logger.e(TAG, "jdoe fatal error");
            }
        }
    }

    /**
     * Merges lat, lng and accuracy into the stored "user_city" JSON, keeping any saved id and
     * city. With no entry yet, it starts a fresh object and also starts fetchCityName to add the
     * city later.
     */
    private void saveLocation(Location location) {
        Logger.d(TAG, "saveLocation");
        final Activity activity = activityRef.get();
        if (activity != null) {
            if (activity != null && !activity.isFinishing() && location != null) {
                String useCity = PreferenceHelper.getInstance(activity).getString("user_city", "");
                try {
                    JSONObject jsonObject;
                    if (!TextUtils.isEmpty(useCity)) {
                        jsonObject = new JSONObject(useCity);
                    } else {
                        jsonObject = new JSONObject();
                        fetchCityName((float) location.getLatitude(), (float) location.getLongitude());
                    }
                    jsonObject.put("lat", location.getLatitude());
                    jsonObject.put("lng", location.getLongitude());
                    jsonObject.put("accuracy", location.getAccuracy());
                    PreferenceHelper.getInstance(activity).putString("user_city", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.e(TAG, "jdoe fatal error");
            }
        }
    }

    private void createLocationRequest() {
        // Balanced-power priority fits the coarse permission this class asks for.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateInterval);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Does nothing when the activity is gone, which leaves the clients and request null.
     */
    private void initClients() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            settingsClient = LocationServices.getSettingsClient(activity);
            createLocationRequest();
            buildSettingsRequest();
        }
    }

    /**
     * If the user denied before, the request goes out again at once, with request code 34.
     * Otherwise the first request is recorded in preferences, and every later call shows the
     * settings dialog instead. Once the user has chosen not to be asked again, the system prompt
     * no longer appears.
     */
    private void requestPermission() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.

                Logger.d(TAG, "Displaying permission rationale to provide additional context.");

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        34);

            } else {
                Logger.d(TAG, "Requesting permission");
                // Ask only once; afterwards send the user to the app settings instead.
                boolean isRequestCoarseLocationPermission = PreferenceHelper.getInstance(activity).getBoolean("request_coarse_location_permission", false);
                if (!isRequestCoarseLocationPermission) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            34);
                    PreferenceHelper.getInstance(activity).putBoolean("request_coarse_location_permission", true);
                } else {
                    showPermissionSettingsDialog();
                }

            }

        }

    }

    /**
     * The dialog's OK opens this app's details screen in system settings; if that cannot start, a
     * toast tells the user where to grant the permission.
     */
    private void showPermissionSettingsDialog() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            DialogHelper.showGotoDialog(activity, new DialogHelper.TwoButtonListener() {
                @Override
                public void onOk() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                activity.getPackageName(), null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        if (activity != null) {
                            ToastUtils.show(activity, "Please grant the location permission in settings");
                        }
                    }
                }

                @Override
                public void onCancel() {
                    Logger.d("jdoe", "MyLocationManager click cancel");
                }
            }, "Go to Settings to grant permission?", "NO", "OK");
        }
    }

    /**
     * Fetches the cached last known location, so the listener can get an answer before the first
     * fresh update. Passing the activity scopes the success listener to its lifecycle.
     */
    @SuppressWarnings({"MissingPermission"})
    private void tryGetLastLocation() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            Logger.d("jdoe", "mFusedLocationClient");
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Logger.e("jdoe", "TabHomeFragment fatal error");
                return;
            }
            mFusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        Logger.d(TAG, "tryGetLastLocation lat: " + location.getLatitude() + " lng: " + location.getLongitude());
                        lastLocation = location;
                        deliverLocation();
                    }
                }
            });
        }

    }

    /**
     * Uses the application context, so the check works without a live activity.
     */
    public boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Acts only while an update is pending, and clears the listener so that late results are not
     * delivered.
     */
    public void cancelRequest() {
        if (locationUpdating) {
            stopLocationUpdates();
            listener = null;
            locationUpdating = false;
        }
    }

    /**
     * For example, a timeout of 60000 asks for a fix every 60000 ms and at most every 30000 ms.
     * Integer division rounds odd values down, so 1001 gives 500.
     */
    public void configure(Activity activity, boolean isSingleShot, int timeout) {
        appContext = activity.getApplicationContext();
        activityRef = new WeakReference<Activity>(activity);
        singleShot = isSingleShot;
        updateInterval = timeout;
        fastestInterval = timeout / 2;
        initClients();
    }

    /**
     * With the permission, starts updates without a StartUpdatesCallback. Without it, reports
     * onStatusChanged(true, false) and asks for the permission.
     */
    public void requestLocation(LocationResultListener<Location> resultListener) {
        Logger.d(TAG, "requestLocation");
        listener = resultListener;
        if (hasLocationPermission()) {
            startLocationUpdates(null);
        } else {
            if (resultListener != null) {
                resultListener.onStatusChanged(true, false);
            }
            requestPermission();
        }
    }

    @SuppressWarnings({"MissingPermission"})
    public void startLocationUpdates(final StartUpdatesCallback callback) {
        Logger.d("jdoe", "MyLocationManager startLocationUpdates");
        final Activity activity = activityRef.get();
        if (activity != null) {
            settingsClient.checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            Logger.d(TAG, "All location settings are satisfied.");
                            if (callback != null) {
                                callback.onSettingsResult(true);
                            } else {
                                if (listener != null) {
                                    locationUpdating = true;
                                    listener.onLocationStart();
                                }
                                // Removes any earlier registration before making a new callback,
                                // so repeated starts do not leave an old wrapper subscribed.
                                if (locationCallback != null) {
                                    fusedLocationClient.removeLocationUpdates(locationCallback);
                                }
                                // Must run before requestLocationUpdates, which registers the new
                                // locationCallback field.
                                createLocationCallback();
                                fusedLocationClient.requestLocationUpdates(locationRequest,
                                        locationCallback, Looper.myLooper());
                                // In continuous mode the cached location may answer the listener
                                // at once; single-shot mode waits for a fresh fix.
                                if (!singleShot) {
                                    tryGetLastLocation();
                                }
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.d(TAG, "Location settings are NOT satisfied");
                            if (callback != null) {
                                callback.onSettingsResult(false);
                                Logger.d("jdoe", "Location settings are NOT satisfied return");
                                return;
                            }
                            // The status code of the failed check selects the recovery step.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the
                                    // user a dialog.
                                    Logger.d(TAG,
                                            "Location settings are not satisfied. Attempting to upgrade " +
                                                    "location settings ");
                                    if (listener != null) {
                                        listener.onStatusChanged(false, true);
                                    }
                                    try {
                                        // Show the dialog by calling startResolutionForResult().
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        rae.startResolutionForResult(activity, 1);
                                    } catch (IntentSender.SendIntentException sie) {
                                        Logger.d(TAG, "PendingIntent unable to execute request.");
                                    }
                                    break;
                                // No dialog can change the settings in this case, so the user is
                                // sent to the system location screen.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    openLocationSettings();
                            }
                        }
                    });
        }
    }

    /**
     * Unsubscribes the wrapper and sets the field to null, so the next start builds a fresh one.
     * When the activity is gone, nothing is removed.
     */
    @SuppressWarnings({"MissingPermission"})
    public void stopLocationUpdates() {
        Logger.d("jdoe", "MyLocationManager stopLocationUpdates");
        final Activity activity = activityRef.get();
        if (activity != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Logger.d("jdoe", "stopLocationUpdates");
                        }
                    });
            locationCallback = null;
        }
    }

    /**
     * In this class, onStatusChanged gets (true, false) when the permission is missing and (false,
     * true) when the settings dialog is about to show.
     */
    public interface LocationResultListener<T> {
        void onLocationStart();

        void onLocationReceived(T location);

        void onStatusChanged(boolean isFirst, boolean isPrompt);
    }

    /**
     * Receives only the outcome of the location settings check, with no fix.
     */
    public interface StartUpdatesCallback {
        void onSettingsResult(boolean satisfied);
    }
}
