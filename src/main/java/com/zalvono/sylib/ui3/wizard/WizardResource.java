package com.zalvono.sylib.ui3.wizard;

/**
 * Holds the resource ids for one wizard page: main image, icon, title and description, plus an
 * optional link (label resource id and action key); values are kept as given with no check.
 */
public class WizardResource {

    private int mImgResId;
    private int mIconResId;
    private int mTitleStrResId;
    private int mContentStrResId;
    private boolean mHasAction = false;
    private int mActionStrResId;
    private String mAction;

    public WizardResource(int imgResId, int iconResId, int titleStrResId, int contentStrResId) {
        mImgResId = imgResId;
        mIconResId = iconResId;
        mTitleStrResId = titleStrResId;
        mContentStrResId = contentStrResId;
    }

    /**
     * Adds a link to the page: its label and the action key passed to the host when it is clicked.
     *
     * @return this resource, so the call can be chained
     */
    public WizardResource setAction(int actionStrResId, String action) {
        mActionStrResId = actionStrResId;
        mAction = action;
        mHasAction = true;
        return this;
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
     * get response title string resource id
     */
    public int getTitleStrResId() {
        return mTitleStrResId;
    }

    /**
     * get response description string resource id
     */
    public int getContentStrResId() {
        return mContentStrResId;
    }

    public boolean hasAction() {
        return mHasAction;
    }

    /**
     * get link label string resource id, 0 when the page has no link
     */
    public int getActionStrResId() {
        return mActionStrResId;
    }

    /**
     * get link action key, null when the page has no link
     */
    public String getAction() {
        return mAction;
    }
}
