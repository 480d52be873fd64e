/*
 * Passes every touch to a pinch detector that scales one matrix, and moves the same matrix with
 * one-finger drags once zoomed in. The running zoom is kept in scale so that each pinch step can
 * be clamped to stay between 1x and 4x.
 */
package com.raldevo.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image that zooms with two fingers (1x to 4x) and pans with one while zoomed. */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * scale is the product of all factors applied so far; lastX and lastY hold the previous
     * event's position.
     */
    private float scale = 1f, lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the step so scale stays in range; e.g. at scale 3 a raw factor of 1.5 is
                // cut to 4/3, ending at exactly 4.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, d.getScaleFactor()));
                scale *= factor;
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        // A drag pans only with one finger, outside a pinch and above 1x.
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > 1f) {
            matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
            apply();
        }
        // Updated on every event, so a drag starts from the down position and the image does not
        // jump when a pinch ends.
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }

    private void apply() {
        // On first use the view switches to matrix scaling and folds in its current image matrix,
        // so zooming starts from how the image is shown now.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.preConcat(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(matrix);
    }
}
