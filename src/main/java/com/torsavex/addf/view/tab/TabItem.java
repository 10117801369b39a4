package com.torsavex.addf.view.tab;

import android.os.Bundle;

/**
 * One bottom tab: the fragment class it shows, that fragment's arguments and the tab's tag.
 */
public class TabItem {
    public final Class<?> clazz;
    public final Bundle args;
    public final String tag;

    public TabItem(Class<?> clazz, Bundle args, String tag) {
        this.clazz = clazz;
        this.args = args;
        this.tag = tag;
    }
}
