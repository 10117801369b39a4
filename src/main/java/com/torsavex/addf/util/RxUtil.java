/*
 * Wraps RxJava behind plain listener interfaces: a delayed success call and a done call, both on
 * the main thread, and a done call on a background thread.
 */
package com.torsavex.addf.util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

    public static final String TAG = RxUtil.class.getSimpleName();

    /**
     * Sleeps on an io thread, then emits true, which BoolConsumer turns into onSuccess on the main
     * thread; disposing the result first drops the call.
     */
    public static Disposable runAfterDelay(int delayMillis, OnSuccessListener listener) {
        return Flowable.create(SleepConsumer.create(delayMillis), BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BoolConsumer.create(listener));
    }

    public static void waitForSignal(final OnDoneListener listener) {
        // There is no subscribeOn, so true is emitted on the caller's thread; onDone still arrives
        // later on the main thread.
        Flowable.create(TrueEmitter.getInstance(), BackpressureStrategy.BUFFER)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DoneConsumer.create(listener));
    }

    public static void scheduleCallback(final OnDoneListener listener) {
        // onDone itself runs on an io thread, and no item is emitted.
        Flowable.create(CallbackEmitter.create(listener), BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .subscribe();
    }

    public interface OnDoneListener{
        void onDone();
    }

    public interface OnSuccessListener{
        void onSuccess();
    }

}
