// Stand-in for Fyber SDK (RequestCallback): offerwall intent available / request error.
package com.fyber.requesters;

import android.content.Intent;

public interface c {
    void ʎ(Intent intent);

    void ʎ(RequestError error);
}
