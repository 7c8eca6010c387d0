/*
 * Saves an enum constant as its name() string under a preference key and reads it back into the
 * given enum type.
 */
package io.zalvilix.pro.swarchakra.util;

import android.content.SharedPreferences;

/**
 * Stores enum values in shared preferences by their constant name.
 */
public class EnumPreferences {

    public static <T extends Enum<T>> void saveEnumValue(SharedPreferences prefs, String key, T value) {
        prefs.edit().putString(key, value.name()).apply();
    }

    /**
     * Gives defaultValue when nothing is stored under key.
     */
    public static <T extends Enum<T>> T getEnumValue(SharedPreferences prefs, Class<T> type, String key, T defaultValue) {
        String name = prefs.getString(key, null);
        if (name == null) {
            return defaultValue;
        }
        // A stored name that matches no constant of type, such as one left by a renamed constant,
        // makes Enum.valueOf throw IllegalArgumentException.
        return Enum.valueOf(type, name);
    }

}
