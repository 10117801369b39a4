/*
 * Gives the Nearby page a real device position through the Robolectric LocationManager shadow. It
 * checks that the page lists the users around that point, keeps the latitude in a static field,
 * and stores a city lookup as JSON in preferences. The test then moves the position and waits
 * until the stored record carries the new latitude, which shows that later fixes keep updating it.
 */
package com.torsavex.addf.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.ui.HomeNearbyFragment;
import com.tool.common.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Nearby: the location comes through the fused location stand-in. */
public class HomeProfileNearbyTest extends HomeProfileBase {
    /** A fix from the platform location service lists the users around it; the city it lies in is looked up and kept, and later fixes follow. */
    @Test
    public void nearbyUsersAroundDeviceLocation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider must be enabled as well as permitted, or the last-known fix below
        // would not be offered.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(34.0195);
        fix.setLongitude(-118.4912);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        loginAs("bob@example.com", "bob123");
        HomeNearbyFragment nearby = homePage(start(), HomeNearbyFragment.class);
        UserListAdapter adapter = field(nearby, "adapter");
        // The list and the city lookup arrive separately, so both are awaited; the city record is
        // JSON containing a city key.
        until(() -> adapter.getItems().size() > 0 && PreferenceHelper.getInstance(app).getString("user_city", "").contains("city"));
        assertEquals("[Alice, Carol, Erin, Frank, Grace]", names(adapter.getItems()).toString());
        // The float tolerance absorbs the double-to-float narrowing of the stored latitude.
        assertEquals(34.0195f, HomeNearbyFragment.latitude, 0.0001f);
        assertTrue(PreferenceHelper.getInstance(app).getString("user_city", ""), PreferenceHelper.getInstance(app).getString("user_city", "").contains("\"city\":\"Santa Monica\""));
        Location moved = new Location(fix);
        moved.setLatitude(34.1478);
        // Each poll re-sends the moved fix, so an update is not lost if the listener registers
        // only after the first send.
        until(() -> {
            shadowOf(lm).simulateLocation(moved);
            return PreferenceHelper.getInstance(app).getString("user_city", "").contains("\"lat\":34.1478");
        });
    }
}
