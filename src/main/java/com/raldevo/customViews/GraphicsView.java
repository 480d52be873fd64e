/*
 * Draws a fixed string along a small circle path in a black text paint. draw rebuilds the path and
 * paints on every pass and then calls super.draw, which invokes onDraw, so the fields are assigned
 * before onDraw reads them on that pass.
 */
package com.raldevo.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class GraphicsView extends View {

    private Paint textPaint;
    private Paint strokePaint;
    private Path path;

    public GraphicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void draw(Canvas canvas) {
        int textPathAlphaValue = Color.argb( 0x7f, 0xff, 0x00, 0xff);


        // Small circle path along which the text is drawn in onDraw

        path = new Path();
        // A radius-10 circle centered on the view's top-left corner (0,0).
        path.addCircle( 0.0f, 0.0f,
                10,
                Path.Direction.CW);


        strokePaint = new Paint( Paint.ANTI_ALIAS_FLAG);

        strokePaint.setStyle( Paint.Style.STROKE);
        strokePaint.setColor( Color.LTGRAY);
        strokePaint.setStrokeWidth(3);

        textPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle( Paint.Style.FILL_AND_STROKE);
        textPaint.setColor( Color.BLACK);
        textPaint.setTextSize(50);

        super.draw(canvas);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The text starts at the path's beginning and sits 20 px below the path.
        canvas.drawTextOnPath("This is a curved text",path, 0f, 20, textPaint);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
}
