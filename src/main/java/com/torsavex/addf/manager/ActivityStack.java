/*
 * Keeps one app-wide static list of activities. addActivity skips an activity already in the list,
 * and removeActivity drops one. finishAll finishes every listed activity and then empties the
 * list.
 */
package com.torsavex.addf.manager;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * ActivityStack
 */

public class ActivityStack {

    public static int TYPE_FIRST = 0x01;
    public static int TYPE_SECOND = 0x02;
    public static int defaultType = TYPE_FIRST;

    public static List<Activity> activities = new LinkedList<>();

    public static void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // The list is cleared after the loop, not inside it, because removing items during the
        // for-each would break the iteration.
        activities.clear();
    }

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

}
