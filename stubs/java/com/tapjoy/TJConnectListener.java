// Stand-in for Tapjoy SDK (TJConnectListener): connect result.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectFailure();

    void onConnectSuccess();
}
