// Stand-in for uCrop 1.x (kevin.crop fork): UCrop is the builder that starts the crop activity with the "com.kevin.crop." extras.
package com.kevin.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    private static final String EXTRA = "com.kevin.crop.";
    private final Intent intent = new Intent();
    private Class<?> activityClass;

    public static UCrop of(Uri source, Uri destination) {
        UCrop crop = new UCrop();
        crop.intent.putExtra(EXTRA + "InputUri", source).putExtra(EXTRA + "OutputUri", destination);
        return crop;
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA + "AspectRatioSet", true).putExtra(EXTRA + "AspectRatioX", x).putExtra(EXTRA + "AspectRatioY", y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA + "MaxSizeSet", true).putExtra(EXTRA + "MaxSizeX", width).putExtra(EXTRA + "MaxSizeY", height);
        return this;
    }

    public UCrop withTargetActivity(Class<?> targetActivity) {
        activityClass = targetActivity;
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, activityClass), 69);
    }
}
