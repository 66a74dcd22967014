/*
 * A spinner that wraps the caller's item-selected listener. The wrapper records each selected
 * position and swallows the first selection callback. setSelection compares the requested position
 * with the recorded one. When they match, it calls the caller's listener itself, which covers the
 * case where the base spinner reports nothing because the selection did not change.
 */
package com.zalvono.sylib.ui3.widgets;

import android.content.Context;
import androidx.appcompat.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * AppCompatSpinner that also notifies the listener when the already
 * selected item is selected again.
 */
public class ReSelectableSpinner extends AppCompatSpinner {

    /**
     * False until the wrapper gets its first onItemSelected, which is dropped.
     */
    private boolean initializedView = false;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = null;
    /**
     * Last known position; -1 until a selection is seen, so the first setSelection never counts as
     * a repeat.
     */
    private int mPosition = -1;

    public ReSelectableSpinner(Context context) {
        super(context);
    }

    public ReSelectableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReSelectableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener mOnItemSelectedListener) {
        this.mOnItemSelectedListener = mOnItemSelectedListener;
        // The caller's listener is stored and a wrapper is registered instead, so every base
        // callback passes through the code below.
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ReSelectableSpinner.this.mPosition = position;
                // The first callback comes from the initial layout, not from the user
                if (!initializedView) {
                    initializedView = true;
                    return;
                }

                if (ReSelectableSpinner.this.mOnItemSelectedListener != null) {
                    ReSelectableSpinner.this.mOnItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (ReSelectableSpinner.this.mOnItemSelectedListener != null) {
                    ReSelectableSpinner.this.mOnItemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    /**
     * Handles the same-position case.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Example: after a selection at position 2, setSelection(2) calls the listener directly
        // with the current selected view and id; setSelection(3) leaves the reporting to the base
        // class.
        if (mPosition == position && mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), mPosition, getSelectedItemId());
        }
        mPosition = position;
    }
}
