package com.torsavex.addf.listener;

import java.util.HashMap;

/**
 * A simple callback that returns the HashMap.
 */
public interface MapCallback {
    /**
     * Receives the result as string keys mapped to string values.
     */
    void onData(HashMap<String, String> map);
}
