/*
 * Recolors the title text inside a FragmentBreadCrumbs found in the activity's window. It searches
 * the decor view tree for views with id android.R.id.title that are FragmentBreadCrumbs, then
 * searches inside that one for TextViews with the same id. findViewsWithId does a depth-first walk
 * and also descends into matching groups, so nested views sharing the id are found.
 */
package com.zalvono.dsphoto.util;

import android.app.Activity;
import android.app.FragmentBreadCrumbs;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomizeViewUtils {
    public static void customizeBreadCrumbsTitleColor(Activity activity, int color) {
        List<View> results = new ArrayList<>();
        findViewsWithId(results, (ViewGroup) activity.getWindow().getDecorView(), android.R.id.title);
        View breadcrumbs = null;
        for (View id : results) {
            // If several breadcrumb views match, the last one in traversal order is used.
            if (id instanceof FragmentBreadCrumbs) {
                breadcrumbs = id;
            }
        }

        if (breadcrumbs != null) {
            results.clear();
            findViewsWithId(results, (ViewGroup) breadcrumbs, android.R.id.title);
            for (View id : results) {
                if (id instanceof TextView) {
                    ((TextView) id).setTextColor(color);
                }
            }
        }
    }

    private static void findViewsWithId(List<View> results, ViewGroup vg, int id) {
        final int N = vg.getChildCount();
        for (int i = 0; i < N; i++) {
            View child = vg.getChildAt(i);
            if (child.getId() == id) {
                results.add(child);
                // A matching ViewGroup is still searched, because views below it may carry the
                // same id.
                if (child instanceof ViewGroup) {
                    findViewsWithId(results, (ViewGroup) child, id);
                }
            } else if (child instanceof ViewGroup) {
                findViewsWithId(results, (ViewGroup) child, id);
            }
        }
    }
}
