/*
 * Turns a throwable's full stack trace, as printStackTrace prints it, into a String.
 */
package com.torsavex.addf.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtils {
    public static String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The finally block closes the writer even if printing throws.
        try {
            tr.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }
}
