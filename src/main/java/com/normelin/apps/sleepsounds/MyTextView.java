package com.normelin.apps.sleepsounds;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of titles, labels and lists, in the app's font.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "DSGabriele.ttf"));
    }

    /**
     * Lets go of the listener, the text and the drawing cache, as Sfx_module.release() does for its
     * views.
     */
    public final void release() {
        setOnClickListener(null);
        setText(null);
        destroyDrawingCache();
    }
}
