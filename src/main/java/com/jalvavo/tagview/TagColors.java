/*
 * Shared tag color constants, parsed once at class load, and a mutable global flag.
 */
package com.jalvavo.tagview;

import android.graphics.Color;

/**
 * 標籤 Color
 */
public class TagColors {
    public static boolean enabled = false;

    public final static int SKY_BLUE = Color.parseColor("#00BFFF");
    /**
     * Eight digits put alpha first, making this color partly transparent.
     */
    public final static int TRANSLUCENT_DARK = Color.parseColor("#88363636");
    public final static int WHITE_TEXT = Color.parseColor("#ffffff");
    public final static int WHITE_BORDER = Color.parseColor("#ffffff");
    public final static int WHITE_BACKGROUND = Color.parseColor("#ffffff");
}
