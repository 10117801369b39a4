// Stand-in for Google Play services vision Face: one face found in a frame.
package com.google.android.gms.vision.face;

public class Face {
    Face() {
    }
}
