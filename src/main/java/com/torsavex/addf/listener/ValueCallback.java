package com.torsavex.addf.listener;

/**
 * A simple callback that returns a value.
 */
public interface ValueCallback<T> {
    /**
     * T is chosen by each implementation of the callback.
     */
    void onValue(T value);
}
