/*
 * Draws the view's text along an arc inside the oval that fills the canvas, using a bold
 * Poppins-Medium paint sized from the _4sdp dimension. Every constructor runs initialize, which
 * builds the paths and paint once. onDraw rebuilds the arc for the current canvas size on every
 * pass and chooses a start offset from the text length. super.onDraw is not called, so only the
 * curved text is drawn.
 */
package com.raldevo.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.raldevo.R;

public class CurvedSmallTextView2 extends AppCompatTextView {
    private Path arcPath;
    private Path ovalPath;
    private Paint paint;
    String label = "";


    //Generic constructor for dynamic object creation from code - for example from another view
    public CurvedSmallTextView2(Context context) {
        super(context);
        initialize(null, context);
    }

    public CurvedSmallTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, context);
    }

    //Constructor with all parameters passed. Used for example for styles.
    public CurvedSmallTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs, context);
    }

    //Sets up the paths and the paint used to draw the curved text
    private void initialize(AttributeSet attrs, Context context) {

        arcPath = new Path();
        ovalPath = new Path();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(getResources().getColor(R.color.black));

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Poppins-Medium.ttf");
        paint.setTypeface(Typeface.create(tf, Typeface.BOLD));

        int labelTxtSize = context.getResources().getDimensionPixelSize(R.dimen._4sdp);
        paint.setTextSize(labelTxtSize);
        paint.setLetterSpacing(0.15f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int strLength = getText().length();
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        RectF oval = new RectF(0, 0, canvasWidth, canvasHeight);
        // The same path objects are reused on each draw and reset before being rebuilt.
        ovalPath.reset();
        ovalPath.addOval(oval, Path.Direction.CW);

        arcPath.reset();
        // The arc begins at the oval's leftmost point and sweeps 320° counterclockwise, ending 40°
        // short of its start.
        arcPath.addArc(oval, 180f, -320f);
        // Start offset along the arc in pixels by length: 4–5 use 90, 6–8 use 80, 9 uses 70 and 10
        // uses 60, so longer text starts earlier. Other lengths, including empty text, draw
        // nothing. These are fixed pixel values that do not scale with density.
        switch (strLength) {
            case 4:
                // A -10 vertical offset places the glyphs 10 px above the path.
                canvas.drawTextOnPath(getText().toString(), arcPath, 90, -10, paint);
                break;
            case 5:
                canvas.drawTextOnPath(getText().toString(), arcPath, 90, -10, paint);
                break;
            case 6:
                canvas.drawTextOnPath(getText().toString(), arcPath, 80, -10, paint);
                break;
            case 7:
                canvas.drawTextOnPath(getText().toString(), arcPath, 80, -10, paint);
                break;
            case 8:
                canvas.drawTextOnPath(getText().toString(), arcPath, 80, -10, paint);
                break;
            case 9:
                canvas.drawTextOnPath(getText().toString(), arcPath, 70, -10, paint);
                break;
            case 10:
                canvas.drawTextOnPath(getText().toString(), arcPath, 60, -10, paint);
                break;
        }

    }

}
