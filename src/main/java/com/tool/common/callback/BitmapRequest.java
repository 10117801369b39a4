package com.tool.common.callback;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * The bitmap upload as RequestManager builds it; callers hold it as a BitmapUploadRequest.
 */
public class BitmapRequest extends BitmapUploadRequest {

    public BitmapRequest(int method, String url, Map<String, String> headers,
                         Map<String, String> params, String partName, Bitmap bitmap,
                         JsonCallback callback) {
        super(method, url, headers, params, partName, bitmap, callback);
    }
}
