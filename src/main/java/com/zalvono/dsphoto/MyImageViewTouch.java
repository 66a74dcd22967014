package com.zalvono.dsphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Image view for a full-size photo that the user can zoom: pinch or double tap zooms in, a double
 * tap on a zoomed photo zooms back out, and one finger pans a zoomed photo, which is never panned
 * past its edges. The view fits the bitmap (its base); the user's zoom is a matrix drawn over that,
 * so a bitmap set any other way is fitted too.
 * While the photo is zoomed the view keeps the touch from its parent; unzoomed, or panned against
 * a side edge, it lets the parent (a gallery of pages) take the gesture and page.
 */
public class MyImageViewTouch extends ImageView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mZoomMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mDisplayRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public MyImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base always fits the whole bitmap in the view; zooming is done by the zoom matrix.
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                zoom(scale / getScale(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() <= 1f || mScaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                    return false;
                }
                mZoomMatrix.postTranslate(-distanceX, -distanceY);
                checkBounds();
                invalidate();
                RectF rect = getDisplayRect();
                // Dragged on against a side edge: the parent may take the gesture and page.
                if (rect != null && (rect.left >= -0.5f && distanceX < 0
                        || rect.right <= getWidth() + 0.5f && distanceX > 0)) {
                    requestDisallowParentIntercept(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    mZoomMatrix.reset();
                    invalidate();
                } else {
                    zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * Shows the bitmap fitted to the view. resetZoom also drops the user's zoom and pan; with false
     * they stay, as when a sharper copy replaces the photo shown.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetZoom) {
        setImageBitmap(bitmap);
        if (resetZoom) {
            mZoomMatrix.reset();
        }
        checkBounds();
        invalidate();
    }

    private float getScale() {
        mZoomMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        mZoomMatrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
        invalidate();
    }

    /**
     * The bitmap's place on screen: fitted by the view, then zoomed; null without a bitmap.
     */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(mDisplayRect);
        mDisplayRect.offset(getPaddingLeft(), getPaddingTop());
        mZoomMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Centres a photo smaller than the view and keeps a larger one from showing space past its
     * edges.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        mZoomMatrix.postTranslate(dx, dy);
    }

    private void requestDisallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mZoomMatrix.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(mZoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // A zoomed photo, or a pinch, keeps the gesture here; an unzoomed photo lets the parent page.
            requestDisallowParentIntercept(getScale() > 1f || event.getPointerCount() > 1);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
