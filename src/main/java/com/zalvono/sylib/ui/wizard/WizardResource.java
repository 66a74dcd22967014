package com.zalvono.sylib.ui.wizard;

/**
 * Holds the three resource ids for one wizard page; values are kept as given with no check.
 */
public class WizardResource {

    private int mImgResId;
    private int mIconResId;
    private int mContentResId;

    public WizardResource(int imgResId, int iconResId, int contentResId) {
        mImgResId = imgResId;
        mIconResId = iconResId;
        mContentResId = contentResId;
    }

    /**
     * get response image resource id
     */
    public int getImgResId() {
        return mImgResId;
    }

    /**
     * get response icon image resource id
     */
    public int getIconResId() {
        return mIconResId;
    }

    /**
     * get response content layout resource id
     */
    public int getContentResId() {
        return mContentResId;
    }
}
