// Stand-in for Kik API (KikClient): sends a message as a SEND intent to Kik, or to any app that takes text.
package com.kik.kikapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class KikClient {
    private static final KikClient instance = new KikClient();

    public static KikClient getInstance() {
        return instance;
    }

    public void sendKikMessage(Context context, KikMessage message) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{message.text, message.subtitle, message.url, message.imageUrl}) {
            if (part != null && !part.isEmpty()) text.append(text.length() > 0 ? "\n" : "").append(part);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString()).setPackage("kik.android");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = Intent.createChooser(intent.setPackage(null), "Kik");
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
