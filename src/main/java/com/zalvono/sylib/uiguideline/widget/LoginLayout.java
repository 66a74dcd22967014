package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout of the login template (id login_layout) that tells when the soft keyboard opens or
 * closes: in a window that resizes for the keyboard, its height shrinks when the keyboard shows
 * and grows back when it hides.
 */
public class LoginLayout extends LinearLayout {
    private OnSoftKeyboardListener mOnSoftKeyboardListener;

    public LoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        mOnSoftKeyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a height change at the same width counts: the first layout (old height 0) and a
        // rotation (the width changes too) are no keyboard.
        if (mOnSoftKeyboardListener == null || oldh == 0 || w != oldw) {
            return;
        }
        if (h < oldh) {
            mOnSoftKeyboardListener.onShown();
        } else if (h > oldh) {
            mOnSoftKeyboardListener.onHidden();
        }
    }

    public interface OnSoftKeyboardListener {
        void onShown();

        void onHidden();
    }
}
