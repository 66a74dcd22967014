/*
 * Helpers for devices without a touchscreen, treated here as TV boxes that are driven by key
 * presses. One helper makes a view focusable and can give it a selector background. Another
 * installs a key listener that turns left and right presses into page moves on a ViewPager.
 */
package com.zalvono.sylib.ui3.wizard;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.zalvono.sylib.ui3.R;

public class WizardUtil {

    public static boolean isNeedSetupTVBoxFocusable(@NonNull Context context) {
        final PackageManager pm = context.getPackageManager();
        // A device counts as a TV box exactly when it lacks the touchscreen feature.
        return !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public static void setupTVBoxFocusable(@Nullable View focusableView,
            @NonNull Context context, boolean navigatableForTVBox) {
        if (focusableView == null) {
            return;
        }

        // On touchscreen devices the view is left unchanged.
        if (isNeedSetupTVBoxFocusable(context)) {
            focusableView.setFocusable(true);
            if (navigatableForTVBox) {
                focusableView.setBackgroundResource(R.
                        drawable.wizard_action_selector_background);
            }
        }
    }

    public static void setViewNavigableForTVBox(@NonNull final View view,
                                         @NonNull final ViewPager pager) {
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events move pages; key-up is passed on unconsumed.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                final int curPage = pager.getCurrentItem();
                int targetPage = curPage;

                // At the edges the target stays on the current page but the key is still consumed;
                // for example, with 3 pages, a right press on page 2 keeps the target at 2.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SOFT_LEFT:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (curPage != 0) {
                            targetPage = curPage - 1;
                        }
                        break;
                    case KeyEvent.KEYCODE_SOFT_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Reads the adapter's page count on each press, so pages added later are
                        // respected.
                        if (curPage != pager.getAdapter().getCount() - 1) {
                            targetPage = curPage + 1;
                        }
                        break;
                    default:
                        // Any other key is left for other handlers.
                        return false;
                }

                pager.setCurrentItem(targetPage, true);
                return true;
            }
        });
    }
}
