/*
 * String helpers: an emptiness test, masking of the last four characters, and a loose check of
 * email shape.
 */
package com.torsavex.addf.util;

public class StringUtil {

    public static boolean isEmpty(String input) {
        return input == null || input.length() == 0 || "".equals(input);
    }

    public static String mask(String origin) {
        StringBuilder result = new StringBuilder();
        // "abcdef" becomes "ab****", while four or fewer chars, like "abc", become stars of the
        // same length; origin must be non-null.
        if (origin.length() > 4) {
            result.append(origin.substring(0, origin.length() - 4));
            result.append("****");
        } else {
            for (int i = 0; i < origin.length(); i++) {
                result.append("*");
            }
        }
        return result.toString();
    }

    public static boolean isValidEmail(String ema) {
        if (StringUtil.isEmpty(ema)) {
            return false;
        }
        // Any non-empty string of up to 100 chars that has both '@' and '.' passes, in any order
        // or position.
        if (ema.length() > 100) {
            return false;
        }

        if (!ema.contains("@") || !ema.contains(".")) {
            return false;
        }

        return true;
    }

}
