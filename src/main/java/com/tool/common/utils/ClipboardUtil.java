/*
 * Copies text to the system clipboard, optionally with a short toast, and shows or hides the soft
 * keyboard for a given view. showKeyboard and hideKeyboard forward to showSoftInput and
 * hideSoftInput.
 */
package com.tool.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Clipboard and soft keyboard helpers.
 */
public class ClipboardUtil {

    public static void copy(Context context, String text, boolean showToast) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Stored as a plain-text clip with the label "text", replacing whatever was on the
        // clipboard.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        if (showToast) {
            ToastUtils.show(context, "Copied");
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is tied to the window token of the view passed in, so that view should belong to
        // the window whose keyboard is to be hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void showSoftInput(Context context, View view) {
        // Focus comes first because the input method shows the keyboard for a view that has focus;
        // SHOW_IMPLICIT marks the request as not user-initiated.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboard(Context context, View view) {
        showSoftInput(context, view);
    }
}
