/*
 * Shows a swipeable wizard whose pages come from the subclass. Subclasses supply a theme, the
 * pager and indicator view ids and the page resource array, and onCreate wraps that array in a
 * WizardFragmentAdapter, sets it on the ViewPager and binds the circle indicator to the pager. The
 * window lets touches outside it reach what lies behind while still reporting them, and
 * onTouchEvent consumes those reports. Because the class is abstract and does not define
 * onUIElementClick, each concrete subclass must handle the clicks its pages forward.
 */
package com.zalvono.sylib.ui.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.zalvono.sylib.ui.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public abstract class AbsWizardActivity extends FragmentActivity implements WizardFragment.FragmentListener {

    public static final String KEY_FIRST_TIME_INSTALL = "firstTimeInstall";

    private WizardFragmentAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;
    protected Intent mNextActivityIntent;

    public abstract int getPagerResId();

    public abstract int getIndicatorResId();

    public abstract void setCustomTheme();

    /**
     *
     * @return array that represents wizard pages' fragment resource ids
     */
    public abstract WizardResource[] getWizardResArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that it takes effect when the layout is
        // inflated.
        setCustomTheme();
        // With the mask equal to the flag, only that bit changes: outside touches pass to windows
        // behind, and the next flag makes the system report them as ACTION_OUTSIDE.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(getLayoutResId());

        // initialize the view
        WizardResource[] resources = getWizardResArray();
        mAdapter = new WizardFragmentAdapter(resources, getSupportFragmentManager());
        // The subclass ids must exist in the layout from getLayoutResId, otherwise findViewById
        // returns null and setAdapter throws.
        mPager = (ViewPager) findViewById(getPagerResId());
        mPager.setAdapter(mAdapter);

        // The indicator view must be a CirclePageIndicator, or this cast throws
        // ClassCastException.
        mIndicator = (CirclePageIndicator) findViewById(getIndicatorResId());
        mIndicator.setViewPager(mPager);
    }

    /**
     * A subclass that overrides this layout must still include the pager and indicator views.
     */
    protected int getLayoutResId() {
        return R.layout.template_wizard_view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume touches outside the window
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            // Returning true consumes the outside touch, so the default handling never sees it.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
