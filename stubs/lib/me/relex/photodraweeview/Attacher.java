/*
 * Stand-in for the Attacher class of the PhotoDraweeView library (served by no registry), written
 * from the project's callers; not the library's source. It holds the zoom of one PhotoDraweeView
 * and is what the project's double-tap listener gets to zoom that view.
 */
package me.relex.photodraweeview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * The zoom and pan of a PhotoDraweeView, kept as a Matrix that the view applies when it draws.
 * Turns the view's touches into pinch zoom, one-finger panning of a zoomed photo, single taps
 * (the view's OnViewTapListener) and double taps (the OnDoubleTapListener set on the view, or a
 * zoom toggle when none is set). The photo is kept on screen: smaller than the view it stays
 * centred, larger it cannot be panned past its edges.
 * While it holds a zoomed photo it keeps the touch from its parent; unzoomed, or panned to a side
 * edge, it lets the parent (a ViewPager) take the drag and turn the page.
 */
public class Attacher {
    private static final float MINIMUM_SCALE = 1.0f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAXIMUM_SCALE = 3.0f;
    private static final long ZOOM_DURATION = 200L;

    private final PhotoDraweeView mView;
    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mDisplayRect = new RectF();
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    private int mImageWidth;
    private int mImageHeight;
    private GestureDetector.OnDoubleTapListener mOnDoubleTapListener;
    private OnViewTapListener mOnViewTapListener;
    private AnimatedZoom mAnimatedZoom;

    Attacher(PhotoDraweeView view) {
        mView = view;
        mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                final float scale = clamp(getScale() * detector.getScaleFactor());
                applyScale(scale / getScale(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                    return false;
                }
                mMatrix.postTranslate(-distanceX, -distanceY);
                checkBounds();
                mView.invalidate();
                // Unzoomed, or dragged on against a side edge, the drag goes to the parent.
                final RectF rect = getDisplayRect();
                final boolean atLeft = rect.left >= -0.5f && distanceX < 0;
                final boolean atRight = rect.right <= mView.getWidth() + 0.5f && distanceX > 0;
                if (getScale() <= MINIMUM_SCALE || atLeft || atRight) {
                    requestDisallowParentIntercept(false);
                }
                return true;
            }
        });
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnDoubleTapListener != null) {
                    mOnDoubleTapListener.onSingleTapConfirmed(e);
                }
                // The view tap is told here only, once per tap, whatever the listener above did.
                if (mOnViewTapListener != null) {
                    mOnViewTapListener.onViewTap(mView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnDoubleTapListener != null) {
                    return mOnDoubleTapListener.onDoubleTap(e);
                }
                setScale(getScale() < MEDIUM_SCALE ? MEDIUM_SCALE : MINIMUM_SCALE, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return mOnDoubleTapListener != null && mOnDoubleTapListener.onDoubleTapEvent(e);
            }
        });
    }

    /**
     * The current zoom: 1 shows the whole photo as the view's scale type places it.
     */
    public float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    public float getMinimumScale() {
        return MINIMUM_SCALE;
    }

    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    public float getMaximumScale() {
        return MAXIMUM_SCALE;
    }

    /**
     * Zooms to scale, kept between the minimum and maximum scale, around the point (focalX,
     * focalY) of the view; animate eases there in a short animation.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        cancelAnimatedZoom();
        scale = clamp(scale);
        if (animate) {
            mAnimatedZoom = new AnimatedZoom(getScale(), scale, focalX, focalY);
            mView.post(mAnimatedZoom);
        } else {
            applyScale(scale / getScale(), focalX, focalY);
        }
    }

    void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mOnDoubleTapListener = listener;
    }

    void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    /**
     * A new photo of that size is shown: its zoom starts over.
     */
    void update(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        reset();
    }

    void reset() {
        cancelAnimatedZoom();
        mMatrix.reset();
        mView.invalidate();
    }

    Matrix getDrawMatrix() {
        return mMatrix;
    }

    boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelAnimatedZoom();
            // The gesture is ours until onScroll hands a drag to the parent.
            requestDisallowParentIntercept(true);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            requestDisallowParentIntercept(true);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void requestDisallowParentIntercept(boolean disallow) {
        final ViewParent parent = mView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float clamp(float scale) {
        return Math.max(MINIMUM_SCALE, Math.min(MAXIMUM_SCALE, scale));
    }

    private void applyScale(float factor, float focalX, float focalY) {
        mMatrix.postScale(factor, factor, focalX, focalY);
        checkBounds();
        mView.invalidate();
    }

    /**
     * Where the photo is on screen: the place the view's scale type gives it, zoomed and panned by
     * the matrix. Before the photo's size is known the whole view counts as the photo.
     */
    private RectF getDisplayRect() {
        final float viewWidth = mView.getWidth();
        final float viewHeight = mView.getHeight();
        if (mImageWidth <= 0 || mImageHeight <= 0 || mView.isActualImageCropped()) {
            // A cropped photo fills the view.
            mDisplayRect.set(0, 0, viewWidth, viewHeight);
        } else {
            final float fit = Math.min(viewWidth / mImageWidth, viewHeight / mImageHeight);
            final float width = mImageWidth * fit;
            final float height = mImageHeight * fit;
            mDisplayRect.set((viewWidth - width) / 2, (viewHeight - height) / 2,
                    (viewWidth + width) / 2, (viewHeight + height) / 2);
        }
        mMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkBounds() {
        final RectF rect = getDisplayRect();
        final float viewWidth = mView.getWidth();
        final float viewHeight = mView.getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    private void cancelAnimatedZoom() {
        if (mAnimatedZoom != null) {
            mView.removeCallbacks(mAnimatedZoom);
            mAnimatedZoom = null;
        }
    }

    private class AnimatedZoom implements Runnable {
        private final float mFrom;
        private final float mTo;
        private final float mFocalX;
        private final float mFocalY;
        private final long mStartTime = SystemClock.uptimeMillis();

        AnimatedZoom(float from, float to, float focalX, float focalY) {
            mFrom = from;
            mTo = to;
            mFocalX = focalX;
            mFocalY = focalY;
        }

        @Override
        public void run() {
            final float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            final float scale = mFrom + (mTo - mFrom) * mInterpolator.getInterpolation(t);
            applyScale(scale / getScale(), mFocalX, mFocalY);
            if (t < 1f) {
                mView.postOnAnimation(this);
            } else {
                mAnimatedZoom = null;
            }
        }
    }
}
