/*
 * Receives a parsed JSON object on success or an exception on failure.
 */
package com.tool.common.callback;

import org.json.JSONObject;

/**
 * json返回回调
 *
 */
public interface JsonCallback {

    void onSuccess(final JSONObject jsonObject);

    void onError(final Exception e);
}
