// Stand-in for Fyber SDK (RequestCallback): offerwall intent available / request error.
package com.fyber.requesters;

import android.content.Intent;

public interface RequestCallback {
    void onAdAvailable(Intent intent);

    void onRequestError(RequestError error);
}
