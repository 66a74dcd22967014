package com.zalvono.sylib.ui3.fragment;

/**
 * A fragment that names the title its host shows for it.
 */
public interface IfTitleFragment {

    /**
     * @return the string resource id of the title, or 0 for none
     */
    int getTitleResId();
}
