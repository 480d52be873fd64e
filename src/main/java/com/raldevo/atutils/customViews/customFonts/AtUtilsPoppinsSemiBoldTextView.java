/*
 * Shows its text in the Poppins-SemiBold.ttf typeface read from the app's assets. The shorter
 * constructors chain with null and 0 to the three-argument one, which sets the font after the
 * superclass is built.
 */
package com.raldevo.atutils.customViews.customFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AtUtilsPoppinsSemiBoldTextView extends AppCompatTextView {

    public AtUtilsPoppinsSemiBoldTextView(Context context) {
        this(context, null);
    }

    public AtUtilsPoppinsSemiBoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtUtilsPoppinsSemiBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Public, so the font can be reapplied later with any Context whose assets hold the file.
     */
    public void applyFont(Context context) {
        Typeface typeface;

        typeface = Typeface.createFromAsset(context.getAssets(), "Poppins-SemiBold.ttf");
        setTypeface(typeface);
    }
}
