/*
 * Adapts the Leanback Presenter callbacks to typed hooks: subclasses build a card of type T in
 * onCreateView, and the final onCreateViewHolder, onBindViewHolder and onUnbindViewHolder wrap
 * that card in a ViewHolder and cast the bound item to BrowseableItem before calling the typed
 * overloads.
 */
package com.zalvono.dsphoto.ui.album.presenters;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;

import com.zalvono.dsphoto.connection.daos.BrowseableItem;

public abstract class AbstractBrowsableCardPresenter<T extends BaseCardView> extends Presenter {

    private static final String TAG = "DoubleBrowsableCardPresenter";

    /**
     * Context that subclasses build cards and load images with; BrowsableCardViewPresenter passes
     * a theme-wrapped context here.
     */
    private final Context mContext;

    public AbstractBrowsableCardPresenter(Context mContext) {
        this.mContext = mContext;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        T cardView = onCreateView();
        return new ViewHolder(cardView);
    }

    protected abstract T onCreateView();


    /*
     * This must be unchecked, but it is safe since cardView was created in onCreateView and this
     * method is called with the same view as was created in onCreateViewHolder
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(ViewHolder holder, Object item) {
        // Any item that is not a BrowseableItem fails here with ClassCastException.
        onBindViewHolder((BrowseableItem) item, (T) holder.view);
    }

    public abstract void onBindViewHolder(BrowseableItem item, T cardView);

    @Override
    public final void onUnbindViewHolder(ViewHolder holder) {
        @SuppressWarnings("unchecked")
        T cardView = (T) holder.view;
        onUnbindViewHolder(cardView);
    }

    /**
     * No-op by default, so subclasses need not override it.
     */
    public void onUnbindViewHolder(T cardView) {}
}
