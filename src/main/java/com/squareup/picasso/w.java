package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Callbacks for a loaded bitmap with its source, an error drawable, or a placeholder drawable.
 */
public interface w {

    void ʎ(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom);

    void ʎ(Drawable errorDrawable);

    void ࢫ(Drawable placeHolderDrawable);
}
