/*
 * Sets its background, in code, to a filled green oval with white centred text, replacing any
 * background from XML. The oval stretches to the view's bounds, so only equal width and height
 * give a circle.
 */
package com.raldevo.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularGreenTextView extends AppCompatTextView {
    public CircularGreenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(46, 125, 50));
        setBackground(circle);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }
}
