/*
 * Base activity that installs a layout Toolbar as the support action bar and routes titles, up
 * navigation and contextual action modes through it. Subclasses call setToolBar after their
 * content view is set. Until then the title setters fall back to the window title, and the icon
 * and home-as-up setters do nothing. startActionMode keeps the returned mode so closeActionMode
 * can later finish it and report whether one was open.
 */
package com.zalvono.dsphoto.activities;

import android.os.Bundle;
import android.view.ActionMode;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zalvono.dsphoto.NaviToDownloadKailashHelper;
import com.zalvono.dsphoto.R;

public class ToolbarActivity extends BasicActivity {
    private Toolbar mToolbar;
    /**
     * Non-null only between startActionMode and closeActionMode or onActionModeDestroy.
     */
    private ActionMode mActionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NaviToDownloadKailashHelper.observeShowDialogEvent(this);
    }

    public void setToolBar(@IdRes int toolbarResId) {
        // The toolbar must exist in the current content view; if findViewById returns null, the
        // next line throws a NullPointerException.
        mToolbar = findViewById(toolbarResId);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);// default to w/ BACK navigation
        setSupportActionBar(mToolbar);
    }

    public void setNavigationIcon(@DrawableRes int resId) {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(resId);
        }
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Without a support action bar, for example before setToolBar, the title falls back to the
        // framework window title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enable) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
        }
    }

    @Nullable
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // The mode is started on the toolbar rather than the window, so this needs setToolBar to
        // have run first, or mToolbar is null.
        mActionMode = mToolbar.startActionMode(callback);
        return mActionMode;
    }

    public void onActionModeDestroy() {
        // Clearing the reference makes a later closeActionMode return false instead of finishing a
        // mode that has already ended.
        mActionMode = null;
    }

    public boolean closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            onActionModeDestroy();
            return true;
        }
        return false;
    }
}
