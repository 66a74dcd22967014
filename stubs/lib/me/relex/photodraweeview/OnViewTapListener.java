/*
 * Stand-in for the OnViewTapListener interface of the PhotoDraweeView library (served by no
 * registry), written from the project's callers; not the library's source.
 */
package me.relex.photodraweeview;

import android.view.View;

/**
 * Told of a confirmed single tap on a PhotoDraweeView, anywhere on the view.
 */
public interface OnViewTapListener {

    /**
     * @param view the tapped view
     * @param x    the tap's x in the view's coordinates
     * @param y    the tap's y in the view's coordinates
     */
    void onViewTap(View view, float x, float y);
}
