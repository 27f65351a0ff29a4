/*
 * Measures the distance between the first two pointers and turns each change into a scale factor
 * about their midpoint, keeping the total zoom between 1 and mMaxScale. The zoom is a separate
 * matrix applied after the fitted matrix captured from the original scale type at the first zoom
 * step, and the view uses the MATRIX scale type while zoomed. Returning to scale 1 restores the
 * saved scale type and clears the zoom. While zoom is disabled or no drawable is set, touches go
 * to ImageView as usual.
 */
package com.mivalia.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture zooms with a two-finger pinch, from its fitted size up to the max
 * scale, while zoom is enabled. A new picture or disenable() puts it back to the fitted size.
 */
public class PhotoView extends ImageView {
    private float mMaxScale = 3.0f;
    private boolean mZoomEnabled = true;
    /**
     * Total zoom relative to the fitted size; 1 means not zoomed.
     */
    private float mScale = 1.0f;
    /**
     * Zero means no pinch is in progress, and moves are ignored until a second finger goes down
     * again.
     */
    private float mLastSpan;
    private Matrix mZoomMatrix = new Matrix();
    private final Matrix mFitMatrix = new Matrix();
    /**
     * Non-null only while zoomed; it holds the scale type to restore.
     */
    private ScaleType mFitScaleType;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getMaxScale() {
        return mMaxScale;
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void enable() {
        mZoomEnabled = true;
    }

    public void disenable() {
        mZoomEnabled = false;
        // Disabling also drops any zoom at once.
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor too, before the fields are set.
        if (mZoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mZoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts with the current span; with more fingers, only pointers 0 and 1
                // are measured.
                mLastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastSpan > 0 also keeps the factor below from dividing by zero.
                if (event.getPointerCount() >= 2 && mLastSpan > 0) {
                    float span = span(event);
                    // Example: a span going from 200 to 220 px gives a factor of 1.1 about the
                    // midpoint of the two pointers.
                    zoomBy(span / mLastSpan, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mLastSpan = span;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the pinch; it resumes only on the next pointer down.
                mLastSpan = 0;
                break;
        }
        // All events are consumed while zoom is enabled, so ImageView's own touch handling does
        // not run.
        return true;
    }

    private float span(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: mScale 2.8 times 1.2 is 3.36, clamped to 3.0; mScale 2 times 0.3 is 0.6,
        // clamped to 1.
        float scale = Math.max(1.0f, Math.min(mMaxScale, mScale * factor));
        // Already at a limit, so nothing changes.
        if (scale == mScale) {
            return;
        }
        // Reaching 1 resets instead of scaling, which discards accumulated matrix error and brings
        // back the fitted scale type.
        if (scale == 1.0f) {
            resetZoom();
            return;
        }
        if (mFitScaleType == null) {
            // The picture as its scale type shows it is the zoom's starting point.
            mFitScaleType = getScaleType();
            mFitMatrix.set(getImageMatrix());
        }
        // Only the relative step is posted, so the steps multiply to the total; going from 1.5 to
        // 2.0 posts 2.0 / 1.5 ≈ 1.333.
        mZoomMatrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
        mScale = scale;

        // The fitted matrix comes first and the zoom after it, so the focus points act in view
        // pixels.
        Matrix matrix = new Matrix(mFitMatrix);
        matrix.postConcat(mZoomMatrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    private void resetZoom() {
        mScale = 1.0f;
        mLastSpan = 0;
        mZoomMatrix.reset();
        // If no zoom step happened since the last reset, there is no saved scale type to restore.
        if (mFitScaleType != null) {
            setScaleType(mFitScaleType);
            mFitScaleType = null;
        }
    }
}
