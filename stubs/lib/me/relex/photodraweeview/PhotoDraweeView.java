/*
 * Stand-in for the PhotoDraweeView view of the PhotoDraweeView library (served by no registry),
 * written from the project's callers; not the library's source. Only the members the project
 * calls.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco drawee that the user can zoom: pinch and double tap zoom, one finger pans the zoomed
 * photo, a single tap goes to the OnViewTapListener. The zoom lives in the view's Attacher and is
 * drawn as a Matrix over the drawee's own picture.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    private Attacher mAttacher;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new Attacher(this);
    }

    public Attacher getAttacher() {
        return mAttacher;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mAttacher.setOnDoubleTapListener(listener);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    /**
     * Tells the view the size of the photo it now shows, once Fresco has it; the zoom starts over.
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        mAttacher.update(imageInfoWidth, imageInfoHeight);
    }

    /**
     * Also places the Fresco photo by this scale type, which a plain ImageView scale type would not
     * do for a drawee's picture.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // ImageView's constructor calls this before the drawee has its hierarchy.
        if (mAttacher == null || !hasHierarchy()) {
            return;
        }
        final ScalingUtils.ScaleType actualScaleType = toFrescoScaleType(scaleType);
        if (actualScaleType != null) {
            getHierarchy().setActualImageScaleType(actualScaleType);
            mAttacher.reset();
        }
    }

    boolean isActualImageCropped() {
        return hasHierarchy() && getHierarchy().getActualImageScaleType() == ScalingUtils.ScaleType.CENTER_CROP;
    }

    private static ScalingUtils.ScaleType toFrescoScaleType(ScaleType scaleType) {
        switch (scaleType) {
            case FIT_CENTER:
                return ScalingUtils.ScaleType.FIT_CENTER;
            case CENTER_CROP:
                return ScalingUtils.ScaleType.CENTER_CROP;
            case CENTER_INSIDE:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            case CENTER:
                return ScalingUtils.ScaleType.CENTER;
            case FIT_XY:
                return ScalingUtils.ScaleType.FIT_XY;
            case FIT_START:
                return ScalingUtils.ScaleType.FIT_START;
            case FIT_END:
                return ScalingUtils.ScaleType.FIT_END;
            default:
                return null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mAttacher.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int saveCount = canvas.save();
        canvas.concat(mAttacher.getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mAttacher.onTouchEvent(event);
    }
}
