// Stand-in for Facebook MessageDialog: shares the link through the system share sheet (ACTION_SEND).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    public static void show(Activity activity, ShareLinkContent content) {
        ShareDialog.send(activity, content);
    }
}
