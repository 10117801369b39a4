/*
 * Bridges an Rx boolean item to a success callback: each item is cast to Boolean and logged under
 * RxUtil's tag, and onSuccess fires only when the value is true.
 */
package com.torsavex.addf.util;

import com.tool.common.utils.Logger;

import io.reactivex.functions.Consumer;

final class BoolConsumer implements Consumer {
    private final RxUtil.OnSuccessListener listener;

    private BoolConsumer(RxUtil.OnSuccessListener listener) {
        this.listener = listener;
    }

    public static Consumer create(RxUtil.OnSuccessListener listener) {
        return new BoolConsumer(listener);
    }

    @Override
    public void accept(Object data) throws Exception {
        final Boolean value = (Boolean) data;
        Logger.info(RxUtil.TAG, "bool: " + value);
        // A false item is logged and then dropped.
        if(value)listener.onSuccess();
    }
}
