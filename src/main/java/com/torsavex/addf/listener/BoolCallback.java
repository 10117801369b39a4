package com.torsavex.addf.listener;

/**
 * A simple callback interface that just returns the result.
 */
public interface BoolCallback {
    /**
     * Receives the boolean outcome.
     */
    void onResult(boolean result);
}
