/*
 * Turns a done callback into a Flowable source: subscribing runs onDone on the subscribing thread
 * and emits nothing, so the listener's code is the whole job.
 */
package com.torsavex.addf.util;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class CallbackEmitter implements FlowableOnSubscribe {

    private final RxUtil.OnDoneListener listener;

    private CallbackEmitter(RxUtil.OnDoneListener listener) {
        this.listener = listener;
    }

    public static FlowableOnSubscribe create(RxUtil.OnDoneListener listener) {
        return new CallbackEmitter(listener);
    }

    @Override
    public void subscribe(FlowableEmitter emitter) throws Exception {
        listener.onDone();
    }
}
