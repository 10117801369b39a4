/*
 * Keeps one process-wide list of dialogs in a static LinkedList that all callers share, in the
 * order they were added. Adding ignores duplicates, so the first entry is the oldest dialog still
 * registered.
 */
package com.torsavex.addf.manager;

import android.app.Dialog;

import java.util.LinkedList;
import java.util.List;

public class DialogStack {
    public static List<Dialog> dialogs = new LinkedList<>();
    public static int getDialogCount() {
        return dialogs.size();
    }
    public static void addDialog(Dialog dialog) {
        if(!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }
    public static Dialog getFirstDialog() {
        // An empty list gives null instead of throwing.
        if(dialogs.size() == 0) {
            return null;
        }
        return dialogs.get(0);
    }

    public static void removeDialog(Dialog dialog) {
        if(dialogs.contains(dialog)) {
            dialogs.remove(dialog);
        }
    }
}
