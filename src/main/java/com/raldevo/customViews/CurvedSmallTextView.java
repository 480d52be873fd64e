/*
 * Draws the view's text along an arc inside the oval that fills the canvas, in a bold
 * Poppins-Medium paint built once at construction. Every constructor runs initialize, which stores
 * the Context and prepares the paths and paint. onDraw rebuilds the arc for the current size and
 * picks the start distance along the arc from the text length. super.onDraw is not called, so only
 * this curved text appears.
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

public class CurvedSmallTextView extends AppCompatTextView {
    private Path arcPath;
    private Path ovalPath;
    private Paint paint;
    String label = "";
    /**
     * Kept so onDraw can look up the per-length offset dimensions.
     */
    private Context context;

    //Generic constructor for dynamic object creation from code - for example from another view
    public CurvedSmallTextView(Context context) {
        super(context);
        initialize(null, context);
    }

    public CurvedSmallTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, context);
    }

    //Constructor with all parameters passed. Used for example for styles.
    public CurvedSmallTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The color lives only on this paint, so the TextView's own text color does not affect the
        // curved text.
        paint.setColor(getResources().getColor(R.color.black));

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Poppins-Medium.ttf");
        paint.setTypeface(Typeface.create(tf, Typeface.BOLD));

        // Text size is the _3sdp dimension plus 2 px; for example, a 9 px dimension gives 11 px
        // text.
        int labelTxtSize = context.getResources().getDimensionPixelSize(R.dimen._3sdp);
        paint.setTextSize(labelTxtSize + 2);
        paint.setLetterSpacing(0.2f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int strLength = getText().length();
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        RectF oval = new RectF(0, 0, canvasWidth, canvasHeight);
        // The paths are reset on each draw so they hold a single oval and arc for the current
        // canvas size.
        ovalPath.reset();
        ovalPath.addOval(oval, Path.Direction.CW);

        arcPath.reset();
        // Starts at the oval's leftmost point and sweeps 320° counterclockwise, down through the
        // bottom and around the right side, stopping 40° short of the start.
        arcPath.addArc(oval, 180f, -320f);
        // Length picks the start offset: 4, 6 and 8 use _16sdp, 5 uses _18sdp, and 7, 9 and 10 use
        // _15sdp. Any other length, including empty text, draws nothing.
        switch (strLength) {
            case 4:
                int top4 = context.getResources().getDimensionPixelSize(R.dimen._16sdp);
                // The -8 vertical offset places the glyphs 8 px above the path in drawTextOnPath's
                // terms.
                canvas.drawTextOnPath(getText().toString(), arcPath, top4, -8, paint);
                break;
            case 5:
                int top5 = context.getResources().getDimensionPixelSize(R.dimen._18sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top5, -8, paint);
                break;
            case 6:
                int top6 = context.getResources().getDimensionPixelSize(R.dimen._16sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top6, -8, paint);
                break;
            case 7:
                int top7 = context.getResources().getDimensionPixelSize(R.dimen._15sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top7, -8, paint);
                break;
            case 8:
                int top8 = context.getResources().getDimensionPixelSize(R.dimen._16sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top8, -8, paint);
                break;
            case 9:
                int top9 = context.getResources().getDimensionPixelSize(R.dimen._15sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top9, -8, paint);
                break;
            case 10:
                int top10 = context.getResources().getDimensionPixelSize(R.dimen._15sdp);
                canvas.drawTextOnPath(getText().toString(), arcPath, top10, -8, paint);
                break;
        }

    }

}
