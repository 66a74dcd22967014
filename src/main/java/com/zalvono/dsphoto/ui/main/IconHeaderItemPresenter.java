/*
 * Supplies the side-header view of each browse row: a layout is inflated once per holder, and
 * binding sets its label to the row's header name. Binding casts the item to Row, so only rows can
 * be bound here.
 */
package com.zalvono.dsphoto.ui.main;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.zalvono.dsphoto.R;

/**
 * The side header of a row of the browse screen: the row's name.
 */
public class IconHeaderItemPresenter extends RowHeaderPresenter {
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false, so the view comes back unattached and the row
        // container adds it.
        return new RowHeaderPresenter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icon_header_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view.findViewById(R.id.header_label))
                .setText(((Row) item).getHeaderItem().getName());
    }

    /**
     * Nothing to release, because binding only sets text that the next bind overwrites.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
