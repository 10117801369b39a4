// Stand-in for Kik API (content message): text, subtitle, link and image of one Kik share.
package com.kik.kikapi;

import android.content.Context;

public class KikMessage {
    final String text, subtitle, url, imageUrl;

    public KikMessage(Context context, String text, String subtitle, String url, String imageUrl) {
        this.text = text;
        this.subtitle = subtitle;
        this.url = url;
        this.imageUrl = imageUrl;
    }
}
