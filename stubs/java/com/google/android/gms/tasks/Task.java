// Stand-in for Google Play services Task: a finished result whose listeners run on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception error;

    Task(TResult result, Exception error) {
        this.result = result;
        this.error = error;
    }

    private Task<TResult> post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
        return this;
    }

    /**
     * The activity argument is ignored here, unlike Play services, which drops an activity-scoped
     * listener once that activity stops.
     */
    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        return post(() -> {
            if (error == null) listener.onSuccess(result);
        });
    }

    public Task<TResult> addOnFailureListener(Activity activity, final OnFailureListener listener) {
        return post(() -> {
            if (error != null) listener.onFailure(error);
        });
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        return post(() -> listener.onComplete(this));
    }
}
