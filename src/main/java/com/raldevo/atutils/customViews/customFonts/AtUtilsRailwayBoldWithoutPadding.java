/*
 * Shows its text in the Poppins-SemiBold.ttf asset typeface with the font's extra padding turned
 * off. The shorter constructors chain with null attributes and a zero style attribute to the
 * three-argument one, which applies both settings.
 */
package com.raldevo.atutils.customViews.customFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AtUtilsRailwayBoldWithoutPadding extends AppCompatTextView {

    public AtUtilsRailwayBoldWithoutPadding(Context context) {
        this(context, null);
    }

    public AtUtilsRailwayBoldWithoutPadding(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtUtilsRailwayBoldWithoutPadding(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontWithoutPadding(context);
    }

    private void applyFontWithoutPadding(Context context) {
        Typeface typeface;
        typeface = Typeface.createFromAsset(context.getAssets(), "Poppins-SemiBold.ttf");
        setTypeface(typeface);
        // Without this, TextView reserves the font's extra top and bottom padding, making the view
        // taller than its glyphs.
        setIncludeFontPadding(false);
    }
}
