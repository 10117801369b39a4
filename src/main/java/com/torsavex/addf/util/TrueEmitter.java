/*
 * Stateless Flowable source shared as one instance: each subscription at once emits a single true
 * on the subscribing thread and never completes.
 */
package com.torsavex.addf.util;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class TrueEmitter implements FlowableOnSubscribe {
    private static final TrueEmitter INSTANCE = new TrueEmitter();

    private TrueEmitter() {

    }

    public static FlowableOnSubscribe getInstance() {
        return INSTANCE;
    }

    @Override
    public void subscribe(FlowableEmitter emitter) throws Exception {
        emitter.onNext(true);
    }
}
