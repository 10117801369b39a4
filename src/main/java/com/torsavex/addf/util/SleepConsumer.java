/*
 * Flowable source that blocks its thread for a set number of milliseconds, then emits a single
 * true without completing.
 */
package com.torsavex.addf.util;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class SleepConsumer implements FlowableOnSubscribe {
    private final int millis;

    private SleepConsumer(int millis) {
        this.millis = millis;
    }

    public static FlowableOnSubscribe create(int millis) {
        return new SleepConsumer(millis);
    }

    @Override
    public void subscribe(FlowableEmitter emitter) throws Exception {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        emitter.onNext(true);
    }
}
