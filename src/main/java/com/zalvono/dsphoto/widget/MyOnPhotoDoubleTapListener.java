package com.zalvono.dsphoto.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import me.relex.photodraweeview.Attacher;

/**
 * Double tap on a photo steps its zoom around the tapped point: from the whole photo to the medium
 * zoom, from there to the maximum zoom, and from the maximum back to the whole photo. Single taps
 * are left to the view's OnViewTapListener, which the Attacher calls itself.
 */
public class MyOnPhotoDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    /**
     * An animated zoom can stop a hair short of its target scale; within this margin the target
     * counts as reached.
     */
    private static final float SCALE_TOLERANCE = 0.01f;

    private final Attacher mAttacher;

    public MyOnPhotoDoubleTapListener(Attacher attacher) {
        mAttacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mAttacher == null) {
            return false;
        }

        final float scale = mAttacher.getScale();
        final float x = e.getX();
        final float y = e.getY();

        if (scale < mAttacher.getMediumScale() - SCALE_TOLERANCE) {
            mAttacher.setScale(mAttacher.getMediumScale(), x, y, true);
        } else if (scale < mAttacher.getMaximumScale() - SCALE_TOLERANCE) {
            mAttacher.setScale(mAttacher.getMaximumScale(), x, y, true);
        } else {
            mAttacher.setScale(mAttacher.getMinimumScale(), x, y, true);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
