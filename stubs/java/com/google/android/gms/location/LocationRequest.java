// Stand-in for Google Play services LocationRequest: the update interval handed to LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Every enabled provider is used, whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
