/*
 * Runs a swipeable wizard screen whose theme, layout ids and page resources come from a subclass.
 * onCreate builds a WizardFragmentAdapter from those resources, binds it to the pager and the page
 * indicator, and sends start-button clicks to onStartClick. Touches outside the window reach this
 * activity and are swallowed in onTouchEvent.
 */
package com.zalvono.sylib.ui3.wizard;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zalvono.sylib.ui3.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public abstract class AbsWizardActivity extends FragmentActivity implements WizardFragment.FragmentListener {
	public static final String KEY_FIRST_TIME_INSTALL = "firstTimeInstall";

	private Button mStart;
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private WizardFragmentAdapter mAdapter;
	protected Intent mNextActivityIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Applied before setContentView so the chosen theme is in effect when the layout is
		// inflated.
		setCustomTheme();

		// let touches outside the window be reported to this activity
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setContentView(getLayoutResId());

		// These abstract hooks are called from this onCreate, so any subclass state they read must
		// be ready before the subclass calls super.onCreate.
		WizardResource[] wizardResArray = getWizardResArray();
		mAdapter = new WizardFragmentAdapter(wizardResArray,
				getSupportFragmentManager());
		
		mPager = (ViewPager) findViewById(getPagerResId());
		mPager.setAdapter(mAdapter);

		// The view behind getIndicatorResId must be a CirclePageIndicator, or this cast throws.
		mIndicator = (CirclePageIndicator) findViewById(getIndicatorResId());
		mIndicator.setViewPager(mPager);

		// The start button id is fixed, so any layout returned by getLayoutResId must contain
		// R.id.start_now.
		mStart = (Button) findViewById(R.id.start_now);

		mStart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onStartClick(v);
			}
		});
		WizardUtil.setupTVBoxFocusable(mStart, this, false);

		if(WizardUtil.isNeedSetupTVBoxFocusable(this))
		{
			WizardUtil.setViewNavigableForTVBox(mStart, mPager);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consuming ACTION_OUTSIDE keeps outside taps from reaching the default handling.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction())
		{
			return true;
		}

		return super.onTouchEvent(event);
	}

	public abstract void setCustomTheme();

	public abstract int getPagerResId();

	public abstract int getIndicatorResId();

	protected int getLayoutResId()
	{
		return R.layout.template_wizard_view;
	}

	public abstract WizardResource[] getWizardResArray();

	public abstract void onStartClick(View view);
}
