package com.zalvono.dsphoto.activities;

import android.widget.ListView;

/**
 * A screen built around one list, as android.app.ListActivity is, on the app's AppCompat base so
 * that AppCompat dialogs and the support fragment manager work on it. As with ListActivity, the
 * content view must hold a ListView whose id is android.R.id.list.
 */
public class AppcompatListActivity extends BasicActivity {

    private ListView mList;

    /**
     * The list of the current content view, looked up once it is set.
     */
    public ListView getListView() {
        if (mList == null) {
            mList = findViewById(android.R.id.list);
            if (mList == null) {
                throw new RuntimeException(
                        "Your content must have a ListView whose id attribute is 'android.R.id.list'");
            }
        }
        return mList;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // A new content view brings its own list.
        mList = null;
    }
}
