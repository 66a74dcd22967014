/*
 * Section header presenter: inflates a TextView from the header_card layout and sets its fixed
 * text once at creation, so every card it produces shows the same title whatever item it is bound
 * to; bind and unbind do nothing.
 */
package com.zalvono.dsphoto.ui.album.presenters;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.dsphoto.R;

class HeaderCardViewPresenter extends Presenter {

    private String text;

    HeaderCardViewPresenter(String text) {
        this.text = text;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView cardView = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_card, parent, false);
        cardView.setText(text);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {}

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {}

    /**
     * Hides Presenter.ViewHolder inside this class, so onCreateViewHolder returns this type.
     */
    static class ViewHolder extends Presenter.ViewHolder {
        public ViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
