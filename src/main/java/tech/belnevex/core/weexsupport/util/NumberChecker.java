/*
 * True only for one or more ASCII digits and nothing else: "007" passes, while "-1", "1.5", "" and
 * null do not.
 */
package tech.belnevex.core.weexsupport.util;

import java.util.regex.Pattern;

public class NumberChecker {
    private static final Pattern DIGITS = Pattern.compile("[0-9]+");

    public static boolean isNumeric(String str) {
        return str != null && DIGITS.matcher(str).matches();
    }
}
