/*
 * Exposes the page count plus each position's tab icon resource and label.
 */
package com.zalvono.dsphoto.lightbox;

public interface LightboxPagerAdapter {

    int getCount();

    int getTabIconResId(int position);

    String getTabMessage(int position);
}
