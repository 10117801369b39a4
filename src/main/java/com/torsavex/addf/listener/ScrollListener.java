/*
 * Callback given a ScrollView's new and previous horizontal and vertical offsets.
 */
package com.torsavex.addf.listener;

import android.widget.ScrollView;

public interface ScrollListener {
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
