/*
 * Adapts a done callback to an Rx consumer: every item received, whatever its value, triggers
 * onDone on the thread where the item is observed.
 */
package com.torsavex.addf.util;

import io.reactivex.functions.Consumer;

final class DoneConsumer implements Consumer {
    private final RxUtil.OnDoneListener listener;

    private DoneConsumer(RxUtil.OnDoneListener listener) {
        this.listener = listener;
    }

    public static Consumer create(RxUtil.OnDoneListener listener) {
        return new DoneConsumer(listener);
    }

    @Override
    public void accept(Object data) throws Exception {
        listener.onDone();
    }
}
