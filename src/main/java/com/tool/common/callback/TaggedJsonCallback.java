/*
 * Receives a JSON object on success, optionally with a string tag, or an exception on failure.
 */
package com.tool.common.callback;

import org.json.JSONObject;

/**
 * 带有命令名的json返回回调
 *
 */
public interface TaggedJsonCallback {

    void onSuccess(final JSONObject jsonObject);

    void onError(final Exception e);

    void onSuccessWithTag(final JSONObject jsonObject, final String tag);
}
