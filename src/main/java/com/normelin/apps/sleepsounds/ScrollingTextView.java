package com.normelin.apps.sleepsounds;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * One line whose text scrolls by itself, as a marquee that always runs.
 */
public class ScrollingTextView extends MyTextView {

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }
}
