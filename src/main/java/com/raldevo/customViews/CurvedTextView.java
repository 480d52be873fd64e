/*
 * Draws the view's text along an arc inside the oval that fills the canvas, with a paint built
 * from the OpenSans-Bold asset. initialize stores the Context and builds the paths and paint once.
 * onDraw rebuilds the arc for the current size on each pass and looks up a start-offset dimension
 * from the text length. setTextColor(boolean) switches the paint between two color resources, and
 * super.onDraw is not called, so only this curved text appears.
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

public class CurvedTextView extends AppCompatTextView {
    private Path arcPath;
    private Path ovalPath;
    private Paint paint;
    String label = "";
    /**
     * Used by onDraw to resolve the per-length offset dimensions.
     */
    private Context context;

    //Generic constructor for dynamic object creation from code - for example from another view
    public CurvedTextView(Context context) {
        super(context);
        initialize(null, context);
    }

    public CurvedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, context);
    }

    //Constructor with all parameters passed. Used for example for styles.
    public CurvedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs, context);
    }

    //Sets up the paths and the paint used to draw the curved text
    private void initialize(AttributeSet attrs, Context context) {
        this.context = context;

        arcPath = new Path();
        ovalPath = new Path();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Stays black until setTextColor(boolean) changes it.
        paint.setColor(getResources().getColor(R.color.black));

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf");
        // Requesting NORMAL style adds no synthetic bolding on top of the bold font file.
        paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

        int labelTxtSize = context.getResources().getDimensionPixelSize(R.dimen._4sdp);
        paint.setTextSize(labelTxtSize);
        paint.setLetterSpacing(0.12f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int strLength = getText().length();
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        RectF oval = new RectF(0, 0, canvasWidth, canvasHeight);
        // Paths are reset, so the oval and arc are rebuilt for the current size on every draw.
        ovalPath.reset();
        arcPath.reset();
        ovalPath.addOval(oval, Path.Direction.CW);

        // Starts at the leftmost point and sweeps 320° counterclockwise, so the text runs from the
        // left, down around the bottom, and up the right side.
        arcPath.addArc(oval, 180f, -320f);
        // Offsets by length: 4 uses _30sdp, 5 uses _27sdp, 6–7 use _22sdp, 8 uses _18sdp and 9–10
        // use _20sdp, so a 6-letter label starts _22sdp along the arc. Other lengths, including
        // empty text, draw nothing.
        switch (strLength) {
            case 4:
                int top4 = context.getResources().getDimensionPixelSize(R.dimen._30sdp);
                // A zero vertical offset puts the text baseline right on the arc.
                canvas.drawTextOnPath(getText().toString(), arcPath, top4, 0, paint);
                break;
            case 5:
                int top5 = context.getResources().getDimensionPixelSize(R.dimen._27sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top5, 0, paint);
                break;
            case 6:
                int top6 = context.getResources().getDimensionPixelSize(R.dimen._22sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top6, 0, paint);
                break;
            case 7:
                int top7 = context.getResources().getDimensionPixelSize(R.dimen._22sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top7, 0, paint);
                break;
            case 8:
                int top8 = context.getResources().getDimensionPixelSize(R.dimen._18sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top8, 0, paint);
                break;
            case 9:
                int top9 = context.getResources().getDimensionPixelSize(R.dimen._20sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top9, 0, paint);
                break;
            case 10:
                int top10 = context.getResources().getDimensionPixelSize(R.dimen._20sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top10, 0, paint);
                break;
        }

    }

    /**
     * Overloads TextView.setTextColor(int) rather than overriding it and changes only the
     * curved-text paint. The new color shows the next time onDraw runs, since nothing here
     * requests a redraw.
     */
    public void setTextColor(boolean isWhiteText){
        if (isWhiteText){
            paint.setColor(getResources().getColor(R.color.text_white));
        }
        else{
            paint.setColor(getResources().getColor(R.color.text_black));
        }
    }
}
