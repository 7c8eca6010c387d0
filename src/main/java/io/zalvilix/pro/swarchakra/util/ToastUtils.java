/*
 * Shows a string resource as a short toast with the given context.
 */
package io.zalvilix.pro.swarchakra.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts from string resources.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

}
