package com.torsavex.addf.model;

import android.content.Context;

import com.kik.kikapi.KikMessage;

/**
 * The app's Kik share: text, subtitle, link and preview image.
 */
public class KikShareContent extends KikMessage {

    public KikShareContent(Context context, String text, String subtitle, String url, String imageUrl) {
        super(context, text, subtitle, url, imageUrl);
    }
}
