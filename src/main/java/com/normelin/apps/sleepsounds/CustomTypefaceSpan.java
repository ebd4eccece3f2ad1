/*
 * Loads an asset font once, in the constructor, and puts that typeface on the paint both when text
 * is drawn and when it is measured.
 */
package com.normelin.apps.sleepsounds;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text in the named font from the assets.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Context context, String font) {
        typeface = Typeface.createFromAsset(context.getAssets(), font);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Setting the typeface for measuring as well keeps the measured width in step with the
        // glyphs that are drawn.
        paint.setTypeface(typeface);
    }
}
