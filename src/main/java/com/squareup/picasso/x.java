/*
 * Delivers a load's outcome to the w target returned by Ֆ(), and does nothing when that target is
 * null. On failure the error callback gets the resource named by Ɉ if it is non-zero, and ǈ
 * otherwise. On success the target gets the bitmap and where it was loaded from.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

final class x extends a_2<w> {

    x(Picasso picasso,
      w target,
      q data,
      int memoryPolicy,
      int networkPolicy,
      Drawable errorDrawable,
      String key,
      Object tag,
      int errorResId) {
        super(picasso, target, data, memoryPolicy, networkPolicy, errorResId, errorDrawable, key,
                tag, false);
    }

    @Override
    void ʎ() {
        w target = Ֆ();
        if (target != null) {
            if (Ɉ != 0) {
                target.ʎ(ʎ.ų.getResources().getDrawable(Ɉ));
            } else {
                target.ʎ(ǈ);
            }
        }
    }

    @Override
    void ʎ(Bitmap result,
           Picasso.LoadedFrom from) {
        if (result == null) {
            throw new AssertionError(String.format(
                    "Attempted to complete action with no result!\n%s", this));
        }

        w target = Ֆ();
        if (target != null) {
            target.ʎ(result, from);
            // The check runs after the callback because the target must leave the bitmap usable;
            // recycling it there raises IllegalStateException.
            if (result.isRecycled()) {
                throw new IllegalStateException("Target callback must not recycle bitmap!");
            }
        }
    }
}
