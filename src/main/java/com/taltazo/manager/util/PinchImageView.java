/*
 * Draws the picture through a matrix of two layers: a fit that centres the whole drawable in the
 * view, then a user zoom in view coordinates. Pinches and drags change only the zoom layer. Each
 * change, resize or new drawable runs applyMatrix, which rebuilds the fit, pulls the zoom back so
 * the picture fills or centres in the view, and installs the product.
 */
package com.taltazo.manager.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for previews: the picture is fitted into the view, two fingers zoom it (up to four
 * times), one finger moves a zoomed picture, and reset() fits it again.
 */
public class PinchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * User zoom and pan, applied after the fit. Identity shows the plain fitted picture, and since
     * only uniform scales and translations go in, its scale-x value is the whole zoom factor.
     */
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector moveDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                zoom.getValues(values);
                float current = values[Matrix.MSCALE_X];
                // Clamps this step so that current times factor stays within 1 to MAX_SCALE: at
                // zoom 3 a step of 1.5 is cut to 4/3, which reaches 4; at zoom 1 a step of 0.8
                // becomes 1.
                float factor = Math.max(1f / current, Math.min(detector.getScaleFactor(), MAX_SCALE / current));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        moveDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the old position minus the new one, so the negation makes
                // the picture follow the finger; applyMatrix then stops it at the edges.
                zoom.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Back to the fitted picture, without zoom or move.
     */
    public void reset() {
        zoom.reset();
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags go to the pan detector only while no pinch runs, so two fingers do not also move
        // the picture.
        if (!scaleDetector.isInProgress()) {
            moveDetector.onTouchEvent(event);
        }
        return true;
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // Without a drawable or a laid-out size there is nothing to fit; onSizeChanged and
        // setImageDrawable run this again later.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        shown.setRectToRect(image, view, Matrix.ScaleToFit.CENTER);
        keepInView(image);
        shown.postConcat(zoom);
        setImageMatrix(shown);
    }

    // A zoomed picture may not be moved past its edges; one smaller than the view stays centred.
    private void keepInView(RectF image) {
        Matrix test = new Matrix(shown);
        test.postConcat(zoom);
        RectF bounds = new RectF(image);
        test.mapRect(bounds);
        float dx = 0, dy = 0;
        // A picture narrower than the view is centred: with a view of 1000 and a picture of 600 at
        // left 100, dx is 100. A wider picture is shifted to close a gap at whichever side shows
        // one.
        if (bounds.width() <= getWidth()) {
            dx = (getWidth() - bounds.width()) / 2 - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.height() <= getHeight()) {
            dy = (getHeight() - bounds.height()) / 2 - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        zoom.postTranslate(dx, dy);
    }
}
