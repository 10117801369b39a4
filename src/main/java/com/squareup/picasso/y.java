/*
 * Maps a source bitmap to a result bitmap, and ʎ() returns a string.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

public interface y {

    Bitmap ʎ(Bitmap source);

    String ʎ();
}
