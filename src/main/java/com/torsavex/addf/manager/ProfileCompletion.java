/*
 * Holds profile-completion flags in memory, read once from preferences when the single instance is
 * built. Each mark method sets its flag and saves it under the same key, so the value survives a
 * restart. isAllCompleted checks only photo, bio and tags. The three social flags are loaded and
 * reset here but never set. resetCompletion clears all six flags in memory and removes their keys.
 */
package com.torsavex.addf.manager;

import android.content.Context;

import com.tool.common.utils.PreferenceHelper;

public class ProfileCompletion {
    private static volatile ProfileCompletion instance;
    private boolean tagsCompleted;
    private boolean bioCompleted;
    private boolean instagramCompleted;
    private boolean twitterCompleted;
    private boolean facebookCompleted;
    private boolean photoCompleted;

    /**
     * Each key read here must match the one written by the mark and reset methods exactly, for
     * example "k_photo_completed" for the photo flag.
     */
    private ProfileCompletion(Context context) {

        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        facebookCompleted = preferenceHelper.getBoolean("facebook_completed",false);
        tagsCompleted = preferenceHelper.getBoolean("tags_completed", false);
        instagramCompleted = preferenceHelper.getBoolean("k_instagram_completed", false);
        twitterCompleted = preferenceHelper.getBoolean("k_twitter_completed", false);
        bioCompleted = preferenceHelper.getBoolean("bio_completed", false);
        photoCompleted = preferenceHelper.getBoolean("k_photo_completed",false);

    }

    /**
     * Only the first caller's context is used to load the flags; contexts passed on later calls
     * are ignored.
     */
    public static ProfileCompletion getInstance(Context context) {
        if (instance == null) {
            synchronized (ProfileCompletion.class) {
                if (instance == null) {
                    instance = new ProfileCompletion(context);
                }
            }
        }
        // Return instance.
        return instance;

    }

    /**
     * The memory flag is set first so isAllCompleted sees the change without reading preferences
     * again.
     */
    public void markPhotoCompleted(Context context) {
        photoCompleted = true;
        PreferenceHelper.getInstance(context).putBoolean("k_photo_completed", true);

    }

    public void markTagsCompleted(Context context) {
        tagsCompleted = true;
        PreferenceHelper.getInstance(context).putBoolean("tags_completed", true);
    }

    public void markBioCompleted(Context context) {
        bioCompleted = true;
        PreferenceHelper.getInstance(context).putBoolean("bio_completed",true);
    }

    public boolean isAllCompleted() {
        return photoCompleted && bioCompleted && tagsCompleted;
    }

    /**
     * Removing the keys rather than writing false gives the same result on the next load, because
     * every getBoolean above defaults to false.
     */
    public void resetCompletion(Context context) {
        photoCompleted = false;
        tagsCompleted = false;
        bioCompleted = false;
        instagramCompleted = false;
        twitterCompleted = false;
        facebookCompleted = false;
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        preferenceHelper.remove("k_photo_completed");
        preferenceHelper.remove("facebook_completed");
        preferenceHelper.remove("tags_completed");
        preferenceHelper.remove("k_instagram_completed");
        preferenceHelper.remove("k_twitter_completed");
        preferenceHelper.remove("bio_completed");
    }
}
