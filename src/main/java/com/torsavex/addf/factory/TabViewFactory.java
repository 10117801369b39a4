/*
 * Keeps a single shared tab view factory, built by reflection on the first getInstance call;
 * subclasses supply the tab items, the container view and one badge per tab.
 */
package com.torsavex.addf.factory;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.torsavex.addf.view.tab.TabBadge;
import com.torsavex.addf.view.tab.TabItem;

import java.util.List;

public abstract class TabViewFactory {

    private static TabViewFactory instance;
    /**
     * Only the first successful call uses factoryClass; later calls return the cached object
     * whatever class they pass. If both reflective creations fail, null is returned and the next
     * call tries again.
     */
    public static TabViewFactory getInstance(Class<? extends TabViewFactory> factoryClass) {
        if (instance == null) {
            try {
                instance = factoryClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();

                // Fall back to the class looked up by name
                if (instance == null) {
                    try {
                        instance = (TabViewFactory) Class.forName("com.torsavex.addf.c").newInstance();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    abstract public View createView(Context context, Handler handler);

    abstract public TabBadge createTabFragment(Context context, TabItem tabItem);

    abstract public List<TabItem> getTabItems();
}
