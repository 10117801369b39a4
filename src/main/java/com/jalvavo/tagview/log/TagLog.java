/*
 * Writes verbose log lines prefixed with "[kind]", but only while TagColors.enabled is on.
 */
package com.jalvavo.tagview.log;

import android.util.Log;

import com.jalvavo.tagview.TagColors;

public class TagLog {
  public static void logVerbose(String tag, String message) {
    if (TagColors.enabled) {
      Log.v(tag, "[kind]" + message);
    }
  }
}
