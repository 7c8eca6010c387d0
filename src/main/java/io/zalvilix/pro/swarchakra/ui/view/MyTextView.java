/*
 * Adds no behaviour to TextView; its three constructors hand their arguments to the matching
 * TextView ones, so layouts can inflate it with or without a style attribute.
 */
package io.zalvilix.pro.swarchakra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The SDK's text view, used in its layouts by full class name (the viewer's text tip).
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
