/*
 * Shows a grid of nearby users, searching either from a device location fix, from coordinates
 * cached in preferences, or from the user's profile or picked city. Each resume runs
 * initHomeNearby, which picks a path: without Google Play services it uses a city id or shows a
 * city prompt; otherwise it restores cached coordinates, checks location settings, and locates
 * through requestLocation. Location callbacks, a 10-second timeout and the settings check all end
 * in createRefreshRequest, whose response switches the screen between grid, empty view and
 * prompts. The static coordinates, cityId, canUseProfileCity, locationState, viewState and the
 * waiting flags are shared by these paths, and RefreshReceiver re-enters them on local broadcasts.
 */
package com.torsavex.addf.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.UserGridAdapter;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.FilterSettings;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.MyLocationManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.City;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.filter.FilterChooseCityActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.LogUtil;
import com.torsavex.addf.util.RxUtil;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.NetworkUtils;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.github.ybq.android.spinkit.SpinKitView;
import com.handmark.pulltorefresh.library.GridViewWithHeader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.android.volley.toolbox.StringRequest;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeNearbyFragment extends BaseUsersFragment {


    /**
     * Static, so every instance of this fragment reads the same coordinates. Zero means no
     * location is known. They are written by onLocationReceived and restoreLocationInfo, and read
     * by both request builders when the user is signed in.
     */
    public static float longitude;
    public static float latitude;
    /**
     * Blocks a second page request while one is in flight. It is cleared by every callback of the
     * load-more request.
     */
    private boolean loadingMore = false;
    /**
     * Set when a load-more page comes back empty, and reset by each successful refresh. Only
     * signed-out users are stopped by it.
     */
    private boolean reachedEnd = false;
    /**
     * Zero means no city. It is filled from the signed-in profile by hasProfileCity or from the
     * city picker in onActivityResult, and is sent with every nearby-users request.
     */
    private int cityId;
    private MyLocationManager locationManager;
    private LinearLayout noPermissionLayout;
    private FrameLayout locationServicesButton;
    private SpinKitView progressBar;
    /**
     * Pending 10-second fallback started when a location request begins. It is disposed before a
     * new one is scheduled and in onDestroy.
     */
    private Disposable locationTimeout;
    // 0 = requesting, 1 = failed, 2 = waiting for a fix, 3 = fix received, 4 = timed out
    private int locationState;


    private TextView locationIntroText;
    private TextView locationButtonText;

    private List<User> userList;
    /**
     * Created and registered once in onCreate, then unregistered and dropped in onDestroy.
     */
    private HomeNearbyFragment.RefreshReceiver refreshReceiver2;

    // 1 = location service prompt, 2 = set city prompt, 3 = empty view, 4 = grid
    private int viewState;
    /**
     * Set when the location manager reports that location services are off. While this flag or
     * waitingForPermission is set, onResume skips initHomeNearby and retries the missing step
     * instead.
     */
    private boolean waitingForService;
    /**
     * Set when the location manager reports a missing permission. It is cleared after one retry in
     * onResume or by the permission-granted broadcast.
     */
    private boolean waitingForPermission;
    /**
     * True only when the last refresh failed while the device was offline. refreshAfterService
     * uses it to retry once the network is back.
     */
    private boolean refreshFailed;
    /**
     * Marks the city id as the usable search source. It is cleared when a real fix arrives or when
     * a non-zero cached latitude is restored.
     */
    private boolean canUseProfileCity = false;
    /**
     * Set by a pull-down gesture and consumed by the next createRefreshRequest, so only
     * user-started refreshes can toast a network error.
     */
    private boolean shouldToast = false;

    /**
     * Returns true only for a signed-in user whose profile cityId is non-zero, and copies that id
     * into cityId as a side effect. Otherwise cityId keeps whatever the picker set earlier, so
     * callers also test cityId != 0.
     */
    private boolean hasProfileCity() {
        boolean business = false;
        if (UserManager.getInstance(activity).isLoggedIn()) {
            int cid = UserManager.getInstance(activity).user.cityId;

            Logger.d("HomeNearby", "getProfileCityId cid = " + cid);

            if (cid != 0) {
                business = true;

                cityId = cid;
            }
        }

        return business;
    }

    /**
     * State 1 reuses the no-permission layout as a location-service prompt. It rebinds its button
     * to requestLocation, because showSetCity may have pointed the button at the city picker.
     */
    private void showLocationService() {
        viewState = 1;

        Logger.d("HomeNearby", "showLocationService");

        noPermissionLayout.setVisibility(View.VISIBLE);

        bindLocationServiceClick();

        resetAdapter();


        hideLoading();

        hideEmptyView();

        // Tells other screens that location is unavailable; onLocationReceived sends the same
        // action with true.
        BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Location_Service_Ok").
                putExtra("location_service_is_ok", false));
    }

    /**
     * True until the first permission or settings check has finished. refreshAfterService does a
     * full locate on that first pass and reuses existing state afterwards.
     */
    private boolean isFirstCalled = true;

    private String emptyText;

    private void showLoadingAndLocate() {
        showLoading();
        requestLocation();
    }

    /**
     * Request code 11 is the city picker that showSetCity launches. A pick named "ALL"
     * (case-sensitive, after trimming) is ignored. Otherwise the picked city becomes the search
     * city and is saved to the profile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d("HomeNearby", "requestCode = " + requestCode + " resultCode = " + resultCode);

        if (requestCode == 11 && data != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data.getStringExtra("result"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final City city = new City(jsonObject);


            if (city.cityName != null && !city.cityName.trim().equals("ALL")) {
                cityId = city.cityId;

                canUseProfileCity = true;

                Logger.d("HomeNearby", "onActivityResult city.name = " + city.cityName);

                EventTracker.logEvent(activity, "set_user_city_manual");

                refreshUserCity(city);
            }
        }
    }

    /**
     * State 2 shows the same prompt layout with city-picker text. Signed-out users are sent to
     * sign-up instead, because only a signed-in profile can store a city.
     */
    private void showSetCity() {

        viewState = 2;

        Logger.d("HomeNearby", "showSetCity");


        locationButtonText.setText("Select City");
        locationIntroText.setText("Can not find your location");

        locationServicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance(activity).isLoggedIn()) {
                    ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
                    activity.startActivity(new Intent(activity, SignUpActivity.class));
                } else {
                    startActivityForResult(FilterChooseCityActivity.createIntent(activity), 11);
                }
            }
        });

        noPermissionLayout.setVisibility(View.VISIBLE);

        resetAdapter();

        hideLoading();
        hideEmptyView();
    }

    private void hideNoPermissionView() {
        noPermissionLayout.setVisibility(View.GONE);
    }

    /**
     * On the first call it always shows the spinner and locates. Later, from a prompt state (1 or
     * 2), it locates only when there is neither a latitude nor a usable non-zero city; with lat 0,
     * canUseProfileCity true and cityId 42 it refreshes directly. From the empty or grid states, a
     * cached list is put back into the adapter. An empty list is refetched only after an offline
     * failure once the network returns.
     */
    private void refreshAfterService() {
        Logger.d("HomeNearby", "refreshViewWithServiceRun isFirstCalled = " + isFirstCalled);
        if (isFirstCalled) {
            showLoadingAndLocate();
        } else {

            Logger.d("HomeNearby", "refreshViewWithServiceRun lat = " + latitude + " canUseProfileCid = " + canUseProfileCity + " cid = " + cityId + " state = " + viewState);

            if (viewState == 1 || viewState == 2) {
                if (latitude == 0 && (!canUseProfileCity || cityId == 0)) {
                    showLoadingAndLocate();
                } else {
                    createRefreshRequest();
                }
            } else {
                Logger.d("HomeNearby", "refreshViewWithServiceRun isOnRefreshFail = " + refreshFailed + " isNetworkAvailable = " + NetworkUtils.isNetworkAvailable(activity) + " mPullToRefreshGridView.getState = " + gridView.getState() + " state = " + viewState);
                if (userList == null || userList.size() == 0) {
                    if (refreshFailed && NetworkUtils.isNetworkAvailable(activity)) {
                        createRefreshRequest();
                    }
                } else {
                    adapter.replaceItems(userList);
                }

            }
        }
    }

    /**
     * State 4 is the only state in which a refresh keeps the current items visible, because
     * createRefreshRequest skips showLoading there.
     */
    private void showGridView() {
        viewState = 4;

        Logger.d("HomeNearby", "showGridView");

        gridView.setVisibility(View.VISIBLE);

        hideLoading();
        hideNoPermissionView();
        hideEmptyView();
    }

    /**
     * Entry point from onResume and from the permission and service broadcasts. Cached coordinates
     * are restored before the permission check so later decisions can see a saved latitude. When
     * coarse permission is granted, the settings check runs; otherwise the prompt is shown and the
     * first pass ends here.
     */
    private void initHomeNearby() {
        if (isPlayServicesUnavailable()) {

            Logger.d("HomeNearby", "initHomeNearby GooglePlayServicesAvailable = false");

            if (hasProfileCity() || cityId != 0) {
                canUseProfileCity = true;
                createRefreshRequest();
            } else {
                showSetCity();
            }
        } else {
            restoreLocationInfo();

            boolean hasPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            Logger.d("HomeNearby", "initHomeNearby hasPermission = " + hasPermission);

            if (hasPermission) {
                requestLocationPermission();
            } else {
                showLocationService();
                isFirstCalled = false;

                Logger.d("HomeNearby", "initHomeNearby show location service");
            }
        }
    }

    /**
     * Reverse-looks-up the city for a fix and merges its id and name into the cached "user_city"
     * JSON. The merge only happens if that entry exists when the asynchronous response arrives;
     * saveLocation writes it right after starting this lookup.
     */
    private void fetchCityName(float lat, float lng) {
        AppApi.getInstance(activity).locateCities(lat, lng, new TaggedJsonCallback() {
            @Override
            public void onError(Exception e) {
                Logger.d("HomeNearby", "getCityName e = " + e.toString());
            }

            @Override
            public void onSuccess(JSONObject response) {
                Logger.d("HomeNearby", "getCityName = " + response.toString());

                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    String city = data.optString("city");
                    int id = data.optInt("id");


                    String cacheCity = PreferenceHelper.getInstance(activity).getString("user_city", "");
                    JSONObject jsonCity = null;

                    if (!TextUtils.isEmpty(cacheCity)) {

                        try {
                            jsonCity = new JSONObject(cacheCity);
                            jsonCity.put("id", id);
                            jsonCity.put("city", city);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        PreferenceHelper.getInstance(activity).putString("user_city", jsonCity.toString());


                        Logger.d("HomeNearby", "jsonCity = " + jsonCity.toString());
                    }
                }
            }

            @Override
            public void onSuccessWithTag(JSONObject response, String tag) {
                Logger.d("HomeNearby", "getCityName = " + response.toString());

            }
        });
    }

    /**
     * Result codes sent by this class: 1 means permission still missing on resume, 2 means service
     * still off, 3 means timeout with no city, 4 means timeout falling back to a city, and 5 means
     * a fix was received.
     */
    private void reportLocationState(int state) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(state));

        EventTracker.logEventWithParams(activity, "home_nearby_get_location_state", params);
    }

    /**
     * Merges lat, lng and accuracy into the cached "user_city" JSON and keeps any city fields
     * already there. When nothing is cached it starts a new object and asks the server for the
     * city name. restoreLocationInfo reads these fields back on the next init.
     */
    private void saveLocation(Location location) {
        if (location == null) {

            Logger.d("HomeNearby", "fatal error");

        } else {
            String city = PreferenceHelper.getInstance(activity).getString("user_city", "");
            JSONObject jsonCity;

            try {
                if (!TextUtils.isEmpty(city)) {
                    jsonCity = new JSONObject(city);
                } else {
                    jsonCity = new JSONObject();
                    fetchCityName((float) location.getLatitude(), (float) location.getLongitude());
                }

                jsonCity.put("lat", location.getLatitude());
                jsonCity.put("lng", location.getLongitude());
                jsonCity.put("accuracy", location.getAccuracy());

                PreferenceHelper.getInstance(activity).putString("user_city", jsonCity.toString());

                Logger.d("HomeNearby", "user city  = " + jsonCity.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only for signed-in users. It builds an edit form from the current user, attaches the
     * city as extras and sends it. The result is only logged, so a failed save leaves the city
     * picked for this session only.
     */
    private void refreshUserCity(City city) {
        if (UserManager.getInstance(activity).isLoggedIn()) {

            ThirdPartySignUpForm form = new ThirdPartySignUpForm(UserManager.getInstance(activity).user);
            form.extras = city;

            UserManager.getInstance(activity).editUser(activity, form, new BoolCallback() {
                @Override
                public void onResult(boolean b) {
                    Logger.d("HomeNearby", "refreshUserCity b = " + b);
                }
            });
        }
    }

    /**
     * Logs the result count only when the request had a city id or a non-zero latitude.
     */
    private void reportRequestResult(boolean hasLocation, int cityId, float latitude) {
        if (hasLocation) {
            Map<String, String> params = new HashMap<>();
            params.put("counts", String.valueOf(userList.size()));

            EventTracker.logEventWithParams(activity, "home_nearby_request_result", params);
        }
    }

    /**
     * Empties the grid through a fresh local list, so the userList field keeps the last results
     * that refreshAfterService can restore.
     */
    private void resetAdapter() {
        List<User> userList = new ArrayList<>();
        adapter.replaceItems(userList);
    }

    private void bindLocationServiceClick() {
        locationServicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("HomeNearby", "initLocationService getLocation()");
                requestLocation();
            }
        });
    }

    /**
     * Without Play services it goes straight to the city fallback. Otherwise locationState runs 0,
     * then 2 when the request starts, then 3 on a fix, 4 when the timeout runs, or 1 when
     * permission or service is missing.
     */
    private void requestLocation() {
        if (isPlayServicesUnavailable()) {

            if (hasProfileCity() || cityId != 0) {
                canUseProfileCity = true;
                createRefreshRequest();
            } else {
                showSetCity();
            }

            Logger.d("HomeNearby", "getLocation GooglePlayServicesAvailable = false");
        } else {

            Logger.d("HomeNearby", "getLocation");

            locationState = 0;

            // The manager is created once and reused; cancelling first keeps only one listener
            // active.
            if (locationManager == null)
                locationManager = new MyLocationManager((Activity) activity);
            else
                locationManager.cancelRequest();
            locationManager.requestLocation(new MyLocationManager.LocationResultListener<Location>() {
                @Override
                public void onLocationStart() {
                    // The 10-second fallback below checks this state to learn whether a fix came
                    // first.
                    locationState = 2;

                    Logger.d("HomeNearby", "getLocation onReady lng = " + longitude);

                    showLoading();

                    if (locationTimeout != null && !locationTimeout.isDisposed())
                        locationTimeout.dispose();

                    // Fall back to the profile city if no fix arrives within 10 seconds
                    locationTimeout = RxUtil.runAfterDelay(10000,
                            new RxUtil.OnSuccessListener() {
                                @Override
                                public void onSuccess() {
                                    Logger.d("HomeNearby", "onReady postDelayed dismissSpinKitView gettingState = " + locationState);

                                    hideLoading();

                                    // Still 2 means no fix arrived within 10 seconds. Signed-out
                                    // users refresh with the fixed coordinates. Signed-in users
                                    // use a city when one is known, or are asked to pick one.
                                    if (locationState == 2) {
                                        if (!UserManager.getInstance(activity).isLoggedIn()) {
                                            createRefreshRequest();
                                            return;
                                        } else {
                                            if (hasProfileCity() || cityId != 0) {
                                                canUseProfileCity = true;
                                                reportLocationState(4);
                                                createRefreshRequest();
                                            } else {
                                                reportLocationState(3);
                                                showSetCity();
                                            }
                                        }
                                    } else if (locationState == 3)
                                        Logger.d("HomeNearby", "onReady postDelayed already getLocation success");

                                    // Marks the timeout as spent, so a late fix no longer starts a
                                    // refresh of its own.
                                    locationState = 4;
                                }
                            });

                }

                @Override
                public void onLocationReceived(Location location) {
                    reportLocationState(5);

                    Logger.d("HomeNearby", "getLocation onSuccess");

                    latitude = (float) location.getLatitude();
                    longitude = (float) location.getLongitude();

                    // A real fix replaces the city as the search source for later
                    // refreshAfterService decisions.
                    canUseProfileCity = false;

                    Logger.d("HomeNearby", "getLocation onSuccess lat = " + latitude);

                    saveLocation(location);

                    // A refresh happens only if the fix beat the timeout; after a timeout (state
                    // 4) the fallback has already refreshed.
                    if (locationState == 2) {
                        createRefreshRequest();
                    }

                    locationState = 3;

                    BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Location_Service_Ok").
                            putExtra("location_service_is_ok", true));
                }

                @Override
                public void onStatusChanged(boolean needPermission, boolean needService) {
                    // Records which step is missing, so that when the user returns from settings,
                    // onResume retries that step instead of re-running init.
                    locationState = 1;

                    Logger.d("HomeNearby", "getLocation onFail");
                    Logger.d("HomeNearby", "needPermission = " + needPermission + " needService = " + needService);

                    showLocationService();
                    waitingForService = needService;
                    waitingForPermission = needPermission;
                }
            });
        }
    }

    /**
     * Loads cached coordinates into the static fields, but only when the cached latitude is not 0;
     * otherwise the current values stay.
     */
    private void restoreLocationInfo() {
        String city = PreferenceHelper.getInstance(activity).getString("user_city", "");
        JSONObject jsonCity;

        if (!TextUtils.isEmpty(city)) {
            try {
                jsonCity = new JSONObject(city);
                float lat = (float) jsonCity.optDouble("lat");
                float lng = (float) jsonCity.optDouble("lng");
                if (lat != 0) {
                    latitude = lat;
                    longitude = lng;
                    canUseProfileCity = false;
                }

                Logger.d("HomeNearby", "refreshLocationInfo lng = " + longitude + " cid = " + cityId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Any result other than SUCCESS counts as unavailable, including the ones that only ask for an
     * update.
     */
    private boolean isPlayServicesUnavailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) !=
                ConnectionResult.SUCCESS;
    }


    /**
     * Besides showing the spinner, this clears the grid and hides both the prompt and the empty
     * view, so only the spinner is on screen.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        hideNoPermissionView();
        resetAdapter();
        hideEmptyView();
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Runs a separate, unstored MyLocationManager to check location settings. Success continues
     * through refreshAfterService and failure shows the prompt; either way the first pass is over
     * afterwards.
     */
    private void requestLocationPermission() {
        new MyLocationManager((Activity) activity).startLocationUpdates(new MyLocationManager.StartUpdatesCallback() {
            @Override
            public void onSettingsResult(boolean success) {
                if (success) {
                    refreshAfterService();
                } else {
                    showLocationService();
                }

                isFirstCalled = false;
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (refreshReceiver2 == null) {
            refreshReceiver2 = new HomeNearbyFragment.RefreshReceiver();
            refreshReceiver2.register();
        }
    }

    /**
     * The timeout is disposed so its delayed callback cannot touch views or start requests after
     * destruction.
     */
    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.cancelRequest();
        }

        if (refreshReceiver2 != null) {
            refreshReceiver2.unregister();
            refreshReceiver2 = null;
        }

        super.onDestroy();

        if (locationTimeout != null && !locationTimeout.isDisposed()) {
            locationTimeout.dispose();
            locationTimeout = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.d("HomeNearby", "on Pause state = " + viewState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.d("HomeNearby", "Nearby onResume isFirstCalled = " + isFirstCalled);

        // With no pending wait, every resume re-runs the whole init, so returning to this screen
        // re-checks settings and location.
        if (!waitingForPermission && !waitingForService)
            initHomeNearby();

        Logger.d("HomeNearby", "onResume isWaitingForPermission = " + waitingForPermission + " isWaitingForService = " + waitingForService);

        if (locationManager != null) {

            Logger.d("HomeNearby", "onResume myLocationManager != null");

            // Permission path: locate if permission is now granted, otherwise log code 1. The flag
            // is cleared so only one retry happens per prompt.
            if (waitingForPermission) {
                if (locationManager.hasLocationPermission()) {

                    Logger.d("HomeNearby", "getLocation with permission");

                    requestLocation();
                } else {
                    reportLocationState(1);
                }

                waitingForPermission = false;
            } else if (waitingForService) {
                // Service path: re-run the settings check, then locate on success or log code 2.
                locationManager.startLocationUpdates(new MyLocationManager.StartUpdatesCallback() {
                    @Override
                    public void onSettingsResult(boolean hasPermission) {
                        if (hasPermission) {
                            Logger.d("HomeNearby", "getLocation with service");

                            requestLocation();
                        } else {

                            reportLocationState(2);

                        }
                    }
                });
                waitingForService = false;
            }
        } else {
            Logger.d("HomeNearby", "onResume myLocationManager = null");
        }
    }

    @Override
    protected UserListAdapter createAdapter() {
        return new UserGridAdapter(activity);
    }

    /**
     * While a page is loading, or when a signed-out user has reached the end, the previous request
     * object is returned and nothing new is sent. The server is paged by the last item's "last"
     * value; with an empty grid, baseId stays null and the first page is requested.
     */
    @Override
    protected StringRequest createLoadMoreRequest() {
        if (loadingMore)
            return loadMoreRequest;

        if (!UserManager.getInstance(activity).isLoggedIn() && reachedEnd) {
            ToastUtils.showToast(activity, "Sign up to see more friends");
            return loadMoreRequest;
        }

        String baseId = null;

        loadingMore = true;

        List<User> userList = adapter.getItems();
        if (userList.size() > 0) {
            User user = userList.get(userList.size() - 1);
            if (user != null) {
                baseId = user.last;
            }
        }

        // Signed-out users always search around a fixed location
        float lat;
        float lng;
        if (!UserManager.getInstance(activity).isLoggedIn()) {
            lat = 33.98997f;
            lng = -118.17998f;
        } else {
            lat = HomeNearbyFragment.latitude;
            lng = HomeNearbyFragment.longitude;
        }

        loadMoreRequest = AppApi.getInstance(activity).getNearbyUsers(cityId, lat, lng,
                baseId, new TaggedJsonCallback() {
                    @Override
                    public void onError(Exception e) {
                        gridView.onRefreshComplete();
                        loadingMore = false;
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject response, String tag) {
                        gridView.onRefreshComplete();
                        loadingMore = false;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.logIfDebuggable(activity, "getHomeNearbyUser lat = " + latitude + "  ===  " + response);

                        // An empty page marks the end. The field is synced to all adapter items so
                        // that refreshAfterService can restore every loaded page.
                        List<User> userList = appendUsers(response);
                        if (userList != null && userList.size() == 0)
                            reachedEnd = true;
                        loadingMore = false;

                        HomeNearbyFragment.this.userList = HomeNearbyFragment.this.adapter.getItems();
                    }
                }
        );

        return loadMoreRequest;
    }


    /**
     * The toast flag is captured and cleared up front, so only the refresh started by a pull-down
     * can toast. Without Play services a city id is required; otherwise the city prompt is shown
     * and the previous request is returned unchanged.
     */
    @Override
    protected StringRequest createRefreshRequest() {
        final boolean toastOnFail = shouldToast;
        shouldToast = false;
        if (isPlayServicesUnavailable()) {
            if (cityId != 0 || hasProfileCity()) {
                Logger.d("HomeNearby", "onRefresh GooglePlayServicesAvailable = false");
                canUseProfileCity = true;
            } else {
                showSetCity();
                return refreshRequest;
            }
        }


        // Called again to pick up a profile city set since the last check, for example after
        // signing in.
        hasProfileCity();

        Logger.d("HomeNearby", "onRefresh cid = " + cityId + " lat = " + latitude + " lng = " + longitude);

        float lat;
        float lng;
        if (!UserManager.getInstance(activity).isLoggedIn()) {
            lat = 33.98997f;
            lng = -118.17998f;
        } else {
            lat = HomeNearbyFragment.latitude;
            lng = HomeNearbyFragment.longitude;
        }

        // Example: a signed-out user searches at lat 33.98997, so hasLocation is true even with
        // cityId 0.
        final boolean hasLocation = cityId != 0 || lat != 0;
        final float requestLat = lat;

        // showLoading empties the adapter, so it is skipped while the grid is shown to keep items
        // visible during a pull-down.
        if (viewState != 4) {
            showLoading();
        }

        refreshRequest = AppApi.getInstance(activity).getNearbyUsers(cityId, lat, lng, null,
                new TaggedJsonCallback() {
                    @Override
                    public void onError(Exception e) {
                        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity);
                        Logger.d("HomeNearby", "onRefresh failed isNetworkAvailable = " + isNetworkAvailable + " shouldToast = " + shouldToast);

                        // Only an offline failure is marked for retry; a server error with the
                        // network up is not retried by refreshAfterService.
                        if (!isNetworkAvailable) {
                            refreshFailed = true;
                        }

                        if (toastOnFail && !isNetworkAvailable) {
                            ToastUtils.showToast(activity, R.string.please_check_network);
                        }


                        showEmptyView();

                        gridView.onRefreshComplete();
                    }

                    // A tagged response is treated as no results.
                    @Override
                    public void onSuccessWithTag(JSONObject response, String tag) {
                        refreshFailed = false;
                        gridView.onRefreshComplete();

                        showEmptyView();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        refreshFailed = false;
                        userList = updateUsers(response);

                        Logger.d("HomeNearby", "onRefresh userList.size = " + userList.size());

                        if (userList != null && userList.size() != 0) {
                            showGridView();
                        } else {
                            showEmptyView();
                        }

                        // A fresh first page re-enables paging.
                        reachedEnd = false;

                        reportRequestResult(hasLocation, cityId, requestLat);
                    }
                }
        );

        return refreshRequest;
    }

    @Override
    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
    }

    /**
     * onInitViews runs after the column count from GlobalParams is applied, so its single column
     * and zero spacing are what take effect.
     */
    @Override
    public View createView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_home_nearby, container, false);

        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        emptyTextView = (TextView) view.findViewById(R.id.empty_textview);


        gridView = (PullToRefreshGridViewWithHeader) view.findViewById(R.id.gridview);
        noPermissionLayout = (LinearLayout) view.findViewById(R.id.ll_no_permission);
        locationServicesButton = (FrameLayout) view.findViewById(R.id.fl_location_services);

        progressBar = (SpinKitView) view.findViewById(R.id.nearby_progress_bar);

        locationIntroText = (TextView) view.findViewById(R.id.nearby_location_introduce);
        locationButtonText = (TextView) view.findViewById(R.id.nearby_btn_text);

        gridView.setEmptyView(emptyView);

        gridView.setPullToRefreshOverScrollEnabled(false);

        gridView.setScrollingWhileRefreshingEnabled(true);

        // Only pull-down is enabled, so onPullUpToRefresh never fires; paging comes from the
        // scroll listener instead.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = createAdapter();
        refreshableGrid = gridView.getRefreshableView();
        refreshableGrid.setNumColumns(GlobalParams.getInstance(activity).numberOfCell);
        refreshableGrid.setOnItemClickListener(adapter);
        refreshableGrid.setVerticalSpacing(1);

        onInitViews();
        refreshableGrid.setAdapter(adapter);

        gridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeader>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeader> refreshView) {

                        shouldToast = true;
                        createRefreshRequest();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeader> refreshView) {
                    }

                });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more when scrolling stops near the end. Example: 20 items, first visible
                // 12 and 7 children gives 19 >= 19, so a page is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        (refreshableGrid.getFirstVisiblePosition() + refreshableGrid.getChildCount()) >= (refreshableGrid.getAdapter().getCount() - 1)) {
                    createLoadMoreRequest();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        hideEmptyView();
        onViewReady();

        // Binds the prompt button now, so it works before any location state has set it.
        bindLocationServiceClick();

        return view;
    }

    /**
     * State 3 picks its text: a no-match message when a filter is set, a general one otherwise,
     * and a sign-in message for signed-out users. It also clears the grid and hides the spinner
     * and prompt.
     */
    @Override
    protected void showEmptyView() {
        viewState = 3;

        Logger.d("HomeNearby", "Nearby showEmptyView state set 3");

        if (FilterSettings.isFilterSet)
            emptyText = activity.getResources().getString(R.string.filter_no_result);
        else
            emptyText = activity.getResources().getString(R.string.no_result);

        if (!UserManager.getInstance(activity).isLoggedIn())
            emptyText = "Please sign in to use the function!";

        emptyView.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setText(emptyText);

        resetAdapter();
        hideLoading();
        hideNoPermissionView();
    }

    @Override
    protected void onInitViews() {
        refreshableGrid.setNumColumns(1);
        refreshableGrid.setOnItemClickListener(adapter);
        refreshableGrid.setVerticalSpacing(0);
    }


    /**
     * Location permission or service broadcasts clear the matching wait flag and re-run init.
     * Refresh_User refreshes in the grid or empty state. Login, sign-up and logout refresh only
     * while the grid is shown.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        private boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d("HomeNearby", "RefreshReceiver action = " + action);
            if (TextUtils.equals(action, "com.torsavex.addf.On_Location_Permission_Granted")) {
                waitingForPermission = false;
                initHomeNearby();
            } else if (TextUtils.equals(action, "com.torsavex.addf.On_Location_Service_Ready")) {
                waitingForService = false;
                initHomeNearby();
            } else if (TextUtils.equals(action, "com.torsavex.addf.Refresh_User")) {
                if (viewState == 4 || viewState == 3)
                    createRefreshRequest();
            } else {
                Logger.d("HomeNearby", "RefreshReceiver state = " + viewState);
                if (viewState == 4)
                    createRefreshRequest();
            }
        }

        /**
         * The flag prevents registering the same receiver twice; unregister checks it the same
         * way.
         */
        public void register() {
            if (!registered) {
                registered = true;

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.torsavex.addf.Login");
                filter.addAction("com.torsavex.addf.Sign_Up");
                filter.addAction("com.torsavex.addf.Logout");
                filter.addAction("com.torsavex.addf.Refresh_User");
                filter.addAction("com.torsavex.addf.On_Location_Permission_Granted");
                filter.addAction("com.torsavex.addf.On_Location_Service_Ready");

                BaseApplication.registerLocalReceiver(this, filter);
            }
        }

        public void unregister() {
            if (registered) {
                registered = false;
                BaseApplication.unregisterLocalReceiver(this);
            }
        }
    }

}
