/*
 * Holds one mutable process-wide language code, "en" until a caller assigns another.
 */
package io.zalvilix.pro.swarchakra.util;

/**
 * The language the SDK's own screens use: the list asks the server for its tutorials in this
 * language, shows their titles from the pack of this code and opens them in it.
 */
public class LangUtils {

    public static String langCode = "en";

}
