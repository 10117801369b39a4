// Stand-in for Google Play services LocationSettingsResponse: location is switched on.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
