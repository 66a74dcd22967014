/*
 * Compound intro card that inflates a fixed layout of title, content, link, two images and a
 * bottom spacer, then applies any Syno styleable attributes over the layout defaults. The public
 * setters change those child views directly after construction. Link clicks are forwarded, with
 * the stored action string, to one replaceable listener. After the first layout pass that gives
 * the viewport guideline a positive top, the image guideline is moved to that pixel offset and the
 * layout listener removes itself.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zalvono.uiguideline.R;

public class IntroView extends LinearLayout
{
	private LinkActionListener mListener;
	private TextView mTitle, mContent, mLink;
	private ImageView mMainBg, mSubIcon;
	private Space mBottomSpace;
	private Guideline mImageGuideline;
	private Guideline mViewPortGuideline;

	/**
	 * Passed to the listener on each link click; set by setLinkAction or the intro_link_action
	 * attribute, and may be null.
	 */
	private String mAction;

	public IntroView(Context context)
	{
		super(context);

		// Without attributes only the layout defaults apply. No default text appearance is set.
		initView(null);
	}

	public IntroView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);

		initView(attrs);
	}

	public IntroView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		initView(attrs);
	}

	public void setMainImage(@DrawableRes int res)
	{
		mMainBg.setImageResource(res);
	}

	public void setSubIcon(@DrawableRes int res)
	{
		mSubIcon.setImageResource(res);
	}

	public void setTitle(@StringRes int text)
	{
		mTitle.setText(text);
	}

	public void setTitle(String title)
	{
		mTitle.setText(title);
	}

	public void setContent(@StringRes int text)
	{
		mContent.setText(text);
	}

	public void setContent(String title)
	{
		mContent.setText(title);
	}

	public void setLink(@StringRes int link)
	{
		mLink.setText(link);
	}

	public void setLink(String link)
	{
		mLink.setText(link);
	}

	public void setLinkVisible(boolean visible)
	{
        // GONE rather than INVISIBLE, so a hidden link takes no room in the layout.
        mLink.setVisibility(visible ? VISIBLE: GONE);
	}

	public void setLinkAction(String action) {
		mAction = action;
	}

	/**
	 * Returns the listener it replaces so a caller can restore or chain it; passing null stops
	 * link clicks from being forwarded.
	 */
	public LinkActionListener setLinkClickListener(@Nullable LinkActionListener listener)
	{
		LinkActionListener oldListener = mListener;
		mListener = listener;
		return oldListener;
	}

	private void initView(AttributeSet attrs)
	{
		// Inflated through the application context, so theme attributes in the layout resolve
		// against the application theme rather than the hosting activity's.
		LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.syno_introduce_view, this);

		mTitle = (TextView) findViewById(R.id.intro_title);
		mContent = (TextView) findViewById(R.id.intro_content);
		mLink = (TextView) findViewById(R.id.intro_link);
		mMainBg = (ImageView) findViewById(R.id.intro_main_bg);
		mSubIcon = (ImageView) findViewById(R.id.intro_sub_icon);
		mBottomSpace = (Space) findViewById(R.id.intro_bottom_space);
		mImageGuideline = (Guideline) findViewById(R.id.intro_guideline);
		mViewPortGuideline = (Guideline) findViewById(R.id.intro_viewport_guideline);

		mLink.setOnClickListener(new OnClickListener()
			{
			@Override
				public void onClick(View v)
				{
					if(mListener != null)
					{
						mListener.onClick(v, mAction);
					}
				}
			});

		// The attribute steps run in order; an exception in any of them is swallowed and skips the
		// remaining steps, leaving those parts at layout defaults, while the guideline listener
		// below is still installed.
		if(attrs != null) {
			try {
				TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Syno, 0, 0);

				try {
					initTextView(a);
					initTextStyle(a);
					initImages(a);
					initSpace(a);
				} finally {
					a.recycle();
				}
			} catch (Exception ignore) {
				//do nothing
			}
		}

		// once laid out, pin the image guideline to the viewport guideline's position
		mViewPortGuideline.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int y = mViewPortGuideline.getTop();

				if (y > 0) {
					ConstraintLayout.LayoutParams params =
							(ConstraintLayout.LayoutParams) mImageGuideline.getLayoutParams();
					// A guidePercent of -1 turns off percent placement so guideBegin, in pixels,
					// positions the guideline; for example a viewport top of 480 puts the image
					// guideline 480 px from its start edge.
					params.guidePercent = -1.0f;
					params.guideBegin = y;
					mImageGuideline.setLayoutParams(params);

					// The listener is removed only after a positive top is seen; while the top is
					// still 0 it stays attached and runs again on each layout pass.
					// removeOnGlobalLayoutListener needs API 16, so older versions use the older
					// name.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mViewPortGuideline.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						mViewPortGuideline.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			}
		});
	}

	private void initTextView(TypedArray a) {
		String title, content, link;

		// A missing string attribute returns null, which leaves the layout's text in place.
		title = a.getString(R.styleable.Syno_intro_title);
		if(title != null) {
			mTitle.setText(title);
		}

		content = a.getString(R.styleable.Syno_intro_content);
		if(content != null) {
			mContent.setText(content);
		}

		link = a.getString(R.styleable.Syno_intro_link);
		if(link != null) {
			mLink.setText(link);
		}

		// The link stays visible unless intro_has_link is false; mAction is overwritten even when
		// the attribute is absent, becoming null.
		setLinkVisible(a.getBoolean(R.styleable.Syno_intro_has_link, true));
		mAction = a.getString(R.styleable.Syno_intro_link_action);
	}

	private void initTextStyle(TypedArray a) {
		int appearance;

		// The fallback is the library style, so an absent attribute still applies the default
		// appearance; only a resolved id of 0 skips it.
		appearance = a.getResourceId(R.styleable.Syno_intro_title_appearance, R.style.TextAppearanceIntroTitle);
		if(appearance != 0) {
			setTextAppearance(mTitle, appearance);
		}

		appearance = a.getResourceId(R.styleable.Syno_intro_content_appearance, R.style.TextAppearanceIntroContent);
		if(appearance != 0) {
			setTextAppearance(mContent, appearance);
		}

		appearance = a.getResourceId(R.styleable.Syno_intro_link_appearance, R.style.TextAppearanceIntroLink);
		if(appearance != 0) {
			setTextAppearance(mLink, appearance);
		}
	}

	private void initImages(TypedArray a) {
		int resId = 0;

		resId = a.getResourceId(R.styleable.Syno_intro_main_image, 0);
		if(resId != 0) {
			mMainBg.setImageResource(resId);
		}

		resId = a.getResourceId(R.styleable.Syno_intro_sub_icon, 0);
		if(resId != 0) {
			mSubIcon.setImageResource(resId);
		}
	}

	private void initSpace(TypedArray a) {
		Resources res = getResources();
		int defaultBottom = res.getDimensionPixelSize(R.dimen.intro_link_bottom_margin);
		int bottom = a.getDimensionPixelSize(R.styleable.Syno_intro_link_bottom_margin, defaultBottom);
		// The spacer height changes only when the attribute differs from the
		// intro_link_bottom_margin dimension; for example, a default of 24 px and an attribute of
		// 40 px set the height to 40.
		if(bottom != defaultBottom) {
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)mBottomSpace.getLayoutParams();
			params.height = bottom;
			mBottomSpace.setLayoutParams(params);
		}
	}

	private void setTextAppearance(TextView view, @StyleRes int resId) {
		// The one-argument setTextAppearance exists only from API 23; earlier versions need the
		// context overload.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			view.setTextAppearance(resId);
		} else {
			view.setTextAppearance(view.getContext(), resId);
		}
	}

	public interface LinkActionListener
	{
		void onClick(View view, @Nullable String action);
	}
}
