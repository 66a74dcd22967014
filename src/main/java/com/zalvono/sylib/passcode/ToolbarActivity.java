package com.zalvono.sylib.passcode;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.ActionMode;

/**
 * Base activity that uses an app-compat Toolbar as its action bar and keeps the ActionMode started
 * from it, so subclasses can close that mode by calling closeActionMode.
 */
public class ToolbarActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private ActionMode mActionMode;

    /**
     * Must be called after the content view is set, since the toolbar is looked up by id in that
     * view.
     */
    public void setToolBar(int toolbarActivityId) {
        mToolbar = (Toolbar) findViewById(toolbarActivityId);
        setSupportActionBar(mToolbar);
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

    public void updateToolBarTitle(CharSequence title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void updateToolBarTitle(int titleId) {
        if (mToolbar != null) {
            mToolbar.setTitle(titleId);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean isDisplayHomeAsUp) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isDisplayHomeAsUp);
        }
    }

    @Nullable
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Depends on setToolBar having been called first, because mToolbar is dereferenced with no
        // check.
        mActionMode = mToolbar.startActionMode(callback);
        return mActionMode;
    }

    public void onActionModeDestroy() {
        mActionMode = null;
    }

    public boolean closeActionMode() {
        if (mActionMode != null) {
            // Clears the reference right after finishing, so a second call returns false.
            mActionMode.finish();
            onActionModeDestroy();
            return true;
        }
        return false;
    }
}
