/*
 * Shows a leanback ErrorFragment with a message and an OK button inside a given container. The
 * constructor builds a single fragment, and every showError call reuses that same fragment.
 * showError sets the message, adds the fragment and records a back-stack entry. The OK button
 * removes the fragment and then pops that entry.
 */
package com.zalvono.dsphoto.util;

import android.app.FragmentManager;
import androidx.leanback.app.ErrorFragment;
import android.view.View;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;

public class ErrorHelper {
    private FragmentManager fragmentManager;
    private ErrorFragment errorFragment;
    private int containerId;

    public ErrorHelper(FragmentManager fragmentManager, int containerId) {
        errorFragment = new ErrorFragment();
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;

        errorFragment.setDefaultBackground(true);
        errorFragment.setButtonText(App.getContext().getString(R.string.str_ok));
        errorFragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorHelper.this.fragmentManager.beginTransaction()
                        .remove(errorFragment)
                        .commit();
                // Popping undoes the back-stack entry that showError recorded with addToBackStack.
                ErrorHelper.this.fragmentManager.popBackStack();
            }
        });
    }

    public void showError(String message) {
        errorFragment.setMessage(message);
        fragmentManager.beginTransaction()
                .add(containerId, errorFragment)
                .addToBackStack(null)
                .commit();
    }
}
