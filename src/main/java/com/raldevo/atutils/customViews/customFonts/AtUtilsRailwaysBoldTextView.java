/*
 * Shows its text in the Poppins-SemiBold.ttf asset typeface. The one- and two-argument
 * constructors chain with null and 0 to the three-argument one, which applies the font once the
 * superclass is built.
 */
package com.raldevo.atutils.customViews.customFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AtUtilsRailwaysBoldTextView extends AppCompatTextView {


    public AtUtilsRailwaysBoldTextView(Context context) {
        this(context, null);
    }

    public AtUtilsRailwaysBoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Private and called only from the three-argument constructor, so the font cannot be reapplied
     * from outside.
     */
    private void applyFont(Context context) {
        Typeface typeface;

        typeface = Typeface.createFromAsset(context.getAssets(), "Poppins-SemiBold.ttf");
        setTypeface(typeface);

    }

    public AtUtilsRailwaysBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }
}
