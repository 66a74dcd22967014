/*
 * Stand-in for ProgressFragment of the android-progressfragment library, "native" variant (on
 * android.app.Fragment; served by no registry), written from the project's callers; not the
 * library's source. Only the members the project calls. Uses the library's layout
 * fragment_progress through the library's R class kept in the project.
 */
package com.devspark.progressfragment.nativefragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devspark.progressfragment.R;

/**
 * A fragment that shows a progress indicator until its content is ready. A subclass returns
 * super.onCreateView(...) from onCreateView, hands its content view to {@link #setContentView(View)}
 * once the view exists (from onActivityCreated on), and switches between progress and content with
 * {@link #setContentShown(boolean)}. The content starts hidden, progress shown.
 */
public class ProgressFragment extends Fragment {
    private View mProgressContainer;
    private ViewGroup mContentContainer;
    private View mContentView;
    private boolean mContentShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureContent();
    }

    @Override
    public void onDestroyView() {
        mContentShown = false;
        mProgressContainer = null;
        mContentContainer = null;
        mContentView = null;
        super.onDestroyView();
    }

    /**
     * Puts {@code view} into the content container, in place of the content set before.
     */
    public void setContentView(View view) {
        ensureContent();
        if (view == null) {
            throw new IllegalArgumentException("Content view can't be null");
        }
        if (mContentView == null) {
            mContentContainer.addView(view);
        } else {
            int index = mContentContainer.indexOfChild(mContentView);
            mContentContainer.removeView(mContentView);
            mContentContainer.addView(view, index);
        }
        mContentView = view;
    }

    /**
     * Shows the content (true) or the progress indicator in its place (false).
     */
    public void setContentShown(boolean shown) {
        ensureContent();
        if (mContentShown == shown) {
            return;
        }
        mContentShown = shown;
        mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the content view when there is nothing to show in it (true), shows it again (false).
     */
    public void setContentEmpty(boolean isEmpty) {
        ensureContent();
        if (mContentView == null) {
            throw new IllegalStateException("Content view must be set before");
        }
        mContentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void ensureContent() {
        if (mProgressContainer != null && mContentContainer != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mProgressContainer = root.findViewById(R.id.progress_container);
        mContentContainer = (ViewGroup) root.findViewById(R.id.content_container);
        // as inflated: progress shown, content hidden
        mContentShown = mContentContainer.getVisibility() == View.VISIBLE;
    }
}
