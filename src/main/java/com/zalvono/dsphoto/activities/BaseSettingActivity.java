package com.zalvono.dsphoto.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * Base of the settings screens: a PreferenceActivity (headers and framework preference fragments)
 * that draws its window through AppCompat, so it runs on an AppCompat theme, shows the AppCompat
 * action bar with the screen's title and an Up arrow, and can open AppCompat dialogs. The theme
 * must be an AppCompat one with an action bar.
 * A preference that names a fragment opens that fragment in place of the one it was tapped in,
 * on the back stack, with the preference's title; Back or Up returns to the previous page.
 */
public class BaseSettingActivity extends PreferenceActivity {

    private AppCompatDelegate mDelegate;
    /**
     * The title shown while no page is on the back stack.
     */
    private CharSequence mBaseTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate must be set up before PreferenceActivity inflates its content.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        final FragmentManager fm = getFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                final int count = fm.getBackStackEntryCount();
                if (count > 0) {
                    CharSequence title = fm.getBackStackEntryAt(count - 1).getBreadCrumbTitle();
                    if (title != null) {
                        setTitle(title);
                    }
                } else if (mBaseTitle != null) {
                    setTitle(mBaseTitle);
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        final FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            mBaseTitle = getTitle();
        }

        Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        // The new page takes the container of the page it was opened from.
        fm.beginTransaction()
                .replace(caller.getId(), fragment)
                .setBreadCrumbTitle(pref.getTitle())
                .addToBackStack(null)
                .commit();
        setTitle(pref.getTitle());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back: it leaves the page on top, or the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDelegate().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
}
