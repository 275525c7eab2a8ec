/*
 * Draws the drawable through an image matrix that updateMatrix rebuilds from zoom, a focus point
 * and a pan offset whenever the drawable, the view size, a pinch, a drag or setZoom changes them.
 * Zoom multiplies a base scale that fits the whole drawable inside the view, and the focus point
 * is placed at the view's centre, shifted by pan and clamped so no gap shows at an edge.
 * getVisibleRect inverts that matrix to report which drawable pixels are on screen.
 */
package com.renredex.imagepicker.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers and pans with one. Zoom 1 fits the image in the view.
 */
public class TouchImageView extends ImageView {
    private float minZoom = 1f;
    private float maxZoom = 3f;
    private float zoom = 1f;
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    /**
     * View pixels added on top of the focus placement; they build up over successive drags and
     * only setZoom sets them back to zero.
     */
    private float panX = 0f;
    private float panY = 0f;
    private float lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(minZoom, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                updateMatrix();
                return true;
            }
        });
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    public void setMinZoom(float min) {
        minZoom = min;
    }

    //缩放到scale，focusX/focusY为图片上对准视图中心的点(0~1)
    public void setZoom(float scale, float focusX, float focusY) {
        zoom = scale;
        this.focusX = focusX;
        this.focusY = focusY;
        panX = 0;
        panY = 0;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
            panX += event.getX() - lastX;
            panY += event.getY() - lastY;
            updateMatrix();
        }
        // Stored on every event, the down event included, so a drag's first move is measured from
        // where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Example: a 2000×2000 drawable in a 1000×500 view gives min(0.5, 0.25) = 0.25; at zoom 2
        // the scale is 0.5, so sw = sh = 1000.
        float scale = Math.min(getWidth() / dw, getHeight() / dh) * zoom;
        float sw = dw * scale;
        float sh = dh * scale;
        // the image is centred when it is smaller than the view, else the focus point is
        float tx = sw <= getWidth() ? (getWidth() - sw) / 2 : clamp(getWidth() / 2f - focusX * sw + panX, getWidth() - sw, 0);
        float ty = sh <= getHeight() ? (getHeight() - sh) / 2 : clamp(getHeight() / 2f - focusY * sh + panY, getHeight() - sh, 0);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(tx, ty);
        setImageMatrix(matrix);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The part of the image (in its own pixels) that the view shows. */
    public RectF getVisibleRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        Matrix inverse = new Matrix();
        // Inverting the matrix maps the view's bounds into drawable pixels, and intersect trims
        // whatever falls outside the image; in the example above, x spans 0 to 2000 and y spans
        // 500 to 1500.
        getImageMatrix().invert(inverse);
        inverse.mapRect(rect);
        rect.intersect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return rect;
    }
}
