/*
 * Parses a float leniently: spaces are trimmed, and null or anything Float.parseFloat rejects
 * gives the default. For example, " 1.5 " gives 1.5, while "" or "abc" give defaultValue.
 */
package tech.belnevex.core.utils;

public class ColorUtil {

    /** The number in value, or defaultValue when value is empty or not a number. */
    public static float parseFloat(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
