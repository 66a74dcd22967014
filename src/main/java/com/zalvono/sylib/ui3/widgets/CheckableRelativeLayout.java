/*
 * A RelativeLayout that acts as one checkable item: a click toggles its checked state, and each
 * change is pushed to chosen child Checkable views, shown as state_checked in the drawable state,
 * reported to two optional listeners, and kept across instance state save and restore. The
 * constructor only collects the child ids from the related_checkable and related_checkables
 * attributes. onFinishInflate turns those ids into child views, so the children must be inflated
 * by then. setChecked is the single path through which every checked change flows, whether it
 * comes from a click, a toggle or a restore.
 */
package com.zalvono.sylib.ui3.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.zalvono.sylib.ui3.R;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * Interface definition for a callback to be invoked when the checked
     * state changed.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableRelativeLayout layout, boolean isChecked);
    }

    /**
     * Drawable whose state follows this layout's drawable state; it comes from android:background
     * or setDrawable, and this view is its callback.
     */
    private Drawable mDrawable;
    private boolean mChecked;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Package-private second listener, called after the public one on each real change.
     */
    private OnCheckedChangeListener mOnCheckedChangeWidgetListener;
    /**
     * Child ids read from XML in the constructor; resolved into mCheckableList once inflation
     * finishes.
     */
    private List<Integer> mCheckableIdList = new ArrayList<>();
    private List<Checkable> mCheckableList = new ArrayList<>();

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A one-entry attribute array, so android:background is read back at index 0.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background});
        Drawable background = a.getDrawable(0);
        if (background != null) {
            setDrawable(background);
        }
        a.recycle();

        // Both attributes may be given: the single id is added first, then the array entries in
        // their order, and duplicates are kept.
        a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SynoCheckable, 0, 0);
        if(a.hasValue(R.styleable.SynoCheckable_related_checkable)) {
            mCheckableIdList.add(a.getResourceId(R.styleable.SynoCheckable_related_checkable, 0));
        }
        if(a.hasValue(R.styleable.SynoCheckable_related_checkables)) {
            int checkablesId = a.getResourceId(R.styleable.SynoCheckable_related_checkables, 0);
            // related_checkables must name an array resource of view ids; an entry without a
            // resource id adds 0.
            TypedArray checkablesList = getResources().obtainTypedArray(checkablesId);
            for(int i = 0; i < checkablesList.length(); ++i) {
                mCheckableIdList.add(checkablesList.getResourceId(i, 0));
            }
            checkablesList.recycle();
        }
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Cleared first so that running again does not add the same children twice.
        mCheckableList.clear();
        for (Integer resId : mCheckableIdList) {
            View view = findViewById(resId);
            // findViewById searches only this layout's subtree; ids that are not found, or whose
            // view is not Checkable, are dropped without error.
            if (view != null && view instanceof Checkable) {
                mCheckableList.add((Checkable) view);
            }
        }
    }

    public CheckableRelativeLayout(Context context) {
        this(context, null);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new state.
        toggle();
        return super.performClick();
    }

    /**
     * @return The current checked state of the view
     */
    @Override
    public boolean isChecked()
    {
        return mChecked;
    }

    @Override
    public void toggle()
    {
        setChecked(!mChecked);
    }

    @Override
    public void setChecked(boolean checked)
    {
        // Setting the current value again does nothing: no child update, no drawable refresh and
        // no callbacks.
        if (mChecked != checked)
        {
            mChecked = checked;
            // Children are updated before the drawable refresh and the listeners, so listeners see
            // children that already match.
            for (Checkable checkable : mCheckableList) {
                checkable.setChecked(checked);
            }
            refreshDrawableState();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
            if (mOnCheckedChangeWidgetListener != null) {
                mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    /**
     * Register a callback to be invoked when the checked state of this view
     * changes.
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        mOnCheckedChangeListener = listener;
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener)
    {
        mOnCheckedChangeWidgetListener = listener;
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates fills with state_checked when this
        // layout is checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
        /* Append state_checked to drawableState when set to true */
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Copies the new state onto mDrawable and redraws; without a drawable only the base
        // behavior runs.
        if (mDrawable != null) {
            int[] myDrawableState = getDrawableState();
            // Set the state of the Drawable
            mDrawable.setState(myDrawableState);
            invalidate();
        }
    }

    /**
     * Sets a drawable that follows the drawable state of this CheckableRelativeLayout.
     *
     * @param dr the drawable to set; null keeps the current drawable
     */
    public void setDrawable(Drawable dr) {
        // A null argument keeps the old drawable, but the drawable state is still refreshed below.
        if (dr != null) {
            // Unhooks the old drawable so it can no longer invalidate or schedule work on this
            // view.
            if (mDrawable != null) {
                mDrawable.setCallback(null);
                unscheduleDrawable(mDrawable);
            }
            dr.setCallback(this);
            dr.setState(getDrawableState());
            dr.setVisible(getVisibility() == VISIBLE, false);
            mDrawable = dr;
            mDrawable.setState(null);
        }
        refreshDrawableState();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts mDrawable too, so its invalidate and scheduling callbacks reach this view.
        return super.verifyDrawable(who) || (who == mDrawable);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.checked = isChecked();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setChecked after the super state is restored, so children and listeners are
        // updated when the restored value differs from the current one, for example false after
        // construction becoming true.
        setChecked(ss.checked);
        requestLayout();
    }

    /**
     * Saved state holding only the checked flag on top of the parent view's state.
     */
    static class SavedState extends BaseSavedState {
        boolean checked;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // writeValue boxes the boolean in writeToParcel, so readValue returns a Boolean that
            // is unboxed here; both sides must keep the same order.
            checked = (Boolean)in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        @Override
        public String toString() {
            return "CheckableLinearLayout.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + checked + "}";
        }

        /**
         * Creator the Parcelable mechanism uses to rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
