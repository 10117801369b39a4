/*
 * Keeps a tag-to-fragment-class registry and, on each switchTo, builds a single transaction that
 * adds or shows the chosen fragment and hides every other registered fragment already in the
 * manager. Fragments are looked up by tag in the FragmentManager, so one that survives recreation
 * is reused rather than created again. add must be called for a tag before switchTo can show it.
 */
package com.tool.common.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows one fragment per tag in a container and hides the others. Each fragment is created the
 * first time its tag is shown.
 */
public class FragmentSwitcher {
    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * Insertion-ordered, so the transaction visits fragments in registration order.
     */
    private final Map<String, Class<?>> classes = new LinkedHashMap<>();
    /**
     * Arguments per tag, used only when the fragment is first created; a null Bundle is allowed.
     */
    private final Map<String, Bundle> args = new HashMap<>();

    public FragmentSwitcher(FragmentActivity activity, FragmentManager fragmentManager, int containerId) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Adding a tag again replaces its class and arguments, but a fragment already created for it
     * is kept.
     */
    public void add(String tag, Class<?> fragmentClass, Bundle args) {
        classes.put(tag, fragmentClass);
        this.args.put(tag, args);
    }

    public void switchTo(String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Map.Entry<String, Class<?>> entry : classes.entrySet()) {
            Fragment fragment = fragmentManager.findFragmentByTag(entry.getKey());
            // A tag that was never registered matches no entry, so switchTo then only hides the
            // fragments that exist.
            if (entry.getKey().equals(tag)) {
                if (fragment == null) {
                    // Created by class name with that tag's stored arguments and added under the
                    // same tag, which later lookups by tag rely on.
                    fragment = Fragment.instantiate(activity, entry.getValue().getName(), args.get(tag));
                    ft.add(containerId, fragment, tag);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
        }
        // Commits synchronously and allows state loss, so it does not throw after state is saved,
        // but that change may be lost if the activity is recreated.
        ft.commitNowAllowingStateLoss();
    }
}
