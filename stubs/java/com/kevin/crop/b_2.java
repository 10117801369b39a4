// Stand-in for uCrop 1.x (kevin.crop fork): b_2 is the UCrop builder that starts the crop activity with the "com.kevin.crop." extras.
package com.kevin.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class b_2 {
    private static final String EXTRA = "com.kevin.crop.";
    private final Intent intent = new Intent();
    private Class<?> activityClass;

    public static b_2 ʎ(Uri source, Uri destination) {
        b_2 crop = new b_2();
        crop.intent.putExtra(EXTRA + "InputUri", source).putExtra(EXTRA + "OutputUri", destination);
        return crop;
    }

    public b_2 ʎ(float x, float y) {
        intent.putExtra(EXTRA + "AspectRatioSet", true).putExtra(EXTRA + "AspectRatioX", x).putExtra(EXTRA + "AspectRatioY", y);
        return this;
    }

    public b_2 ʎ(int width, int height) {
        intent.putExtra(EXTRA + "MaxSizeSet", true).putExtra(EXTRA + "MaxSizeX", width).putExtra(EXTRA + "MaxSizeY", height);
        return this;
    }

    public b_2 ʎ(Class<?> targetActivity) {
        activityClass = targetActivity;
        return this;
    }

    public void ʎ(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, activityClass), 69);
    }
}
