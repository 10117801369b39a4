// Stand-in for Twitter Kit tweet composer: Builder makes a SEND intent (Twitter app if installed) and show() starts it.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        private Intent createIntent() {
            String body = text == null ? "" : text;
            if (url != null) body = body.isEmpty() ? url.toString() : body + " " + url;
            Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, body);
            if (image != null) {
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            intent.setPackage("com.twitter.android");
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                // Without the Twitter app this stub opens a share chooser, whereas Twitter Kit
                // falls back to the web tweet intent in a browser.
                intent = Intent.createChooser(intent.setPackage(null), "Tweet");
            }
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        public void show() {
            context.startActivity(createIntent());
        }
    }
}
