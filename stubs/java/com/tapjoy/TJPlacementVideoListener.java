// Stand-in for Tapjoy SDK (TJPlacementVideoListener): video callbacks of placement content.
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String error);

    void onVideoComplete(TJPlacement placement);
}
