/*
 * Loads a typeface from the app's assets and writes it by reflection into the static Typeface
 * field the caller names. Any failure, such as a missing asset or an unknown field name, is
 * logged, and the field keeps its old value.
 */
package com.lanrizo;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static defaults (DEFAULT, MONOSPACE, SANS_SERIF, ...) with a font
 * from the assets, so views that use that default show the font.
 */
public final class FontsOverride {

	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		try {
			Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
			Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			// The target is null because the field is static.
			staticField.set(null, regular);
		} catch (Exception e) {
			Log.e("FontsOverride", "Could not set " + staticTypefaceFieldName + " to " + fontAssetName + ": " + e);
		}
	}
}
