package com.torsavex.addf.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache for the list of packages that have a launcher activity
 * Used for checking if a package is installed as a launchable app
 */

public class LauncherPackageCache {
    // Instance of this class
    private static volatile LauncherPackageCache instance = null;
    // Context to use
    private Context appContext = null;
    // List of launcher packages
    private List<String> launcherPackages;

    /***
     * Gets the (singleton) instance of this class
     *
     * @param context
     *      Context to use
     * @return
     *      The (single) instance of this class
     */
    public static LauncherPackageCache getInstance(Context context) {

        // The context is used only on the first call; later callers get the same instance.
        if (instance == null) {
            synchronized (LauncherPackageCache.class) {
                if (instance == null)
                    instance = new LauncherPackageCache(context);
            }
        }

        return instance;
    }

    /***
     * Initializes a new object of type LauncherPackageCache
     *
     * @param context
     *      Context to use
     */
    private LauncherPackageCache(Context context) {
        appContext = context.getApplicationContext();
    }

    /***
     * Checks if a given package name is in the loaded list
     *
     * @param packageNameRes
     *      Resource id of the package name to check
     * @return
     *      True if the package name is in the list, false otherwise
     */
    public boolean containsPackage(int packageNameRes) {
        String name = appContext.getResources().getString(packageNameRes);
        // launcherPackages stays null until loadLauncherPackages has run, so that must be called
        // first.
        return launcherPackages.contains(name);
    }

    /***
     * Loads a list of all apps that have a launcher activity
     *
     * @param context
     *      Context to use
     */
    public void loadLauncherPackages(Context context) {
        // Find launchable apps
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flags 0 lists every activity that answers ACTION_MAIN with the launcher category, so one
        // package can appear several times.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);

        // Create list
        if (launcherPackages == null)
            launcherPackages = new ArrayList<String>();
        else launcherPackages.clear();

        // Extract relevant data
        if ((resolveInfos == null) || (resolveInfos.size() == 0))
            return;

        for (ResolveInfo info : resolveInfos) {
            String name = info.activityInfo.packageName;

            if (name != null) {
                // Duplicates are kept. They do not change the result of contains.
                launcherPackages.add(name);
            }
        }
    }
}
