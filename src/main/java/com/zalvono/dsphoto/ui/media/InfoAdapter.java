/*
 * Shows a list of string key/value pairs in a RecyclerView, one row per pair, inflating the
 * caller's layout for each row. The key goes into R.id.title, and the value goes into
 * R.id.description when the layout has that view. Click and key listeners are optional, and when
 * given, one instance is shared by every row.
 */
package com.zalvono.dsphoto.ui.media;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.dsphoto.R;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {
    private List<Pair<String,String>> infoKeyValuePair;
    private View.OnKeyListener onKeyListener;
    private View.OnClickListener onClickListener;
    private int layout;

    public InfoAdapter(List<Pair<String,String>> infoKeyValuePair, int layout){
        this(infoKeyValuePair, null, null, layout);
    }

    public InfoAdapter(List<Pair<String,String>> infoKeyValuePair, View.OnKeyListener onKeyListener,
                       View.OnClickListener onClickListener, int layout){
        this.infoKeyValuePair = infoKeyValuePair;
        this.onKeyListener = onKeyListener;
        this.onClickListener = onClickListener;
        this.layout = layout;
    }

    @Override
    public InfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // A row is made focusable only when it is clickable; without a click listener the layout's
        // own focus setting stays in effect.
        if (onClickListener != null){
            view.setFocusable(true);
            view.setOnClickListener(onClickListener);
        }
        if (onKeyListener != null) {
            view.setOnKeyListener(onKeyListener);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InfoAdapter.ViewHolder holder, int position) {
        holder.title.setText(infoKeyValuePair.get(position).first);
        // description is null when the inflated layout has no R.id.description view, and then only
        // the key is shown.
        if (holder.description != null) {
            holder.description.setText(infoKeyValuePair.get(position).second);
        }
    }

    /**
     * Only the list reference is swapped; getItemCount and binding read the new list from then on.
     */
    public void updateData(List<Pair<String,String>> infoKeyValuePair) {
        this.infoKeyValuePair = infoKeyValuePair;
    }

    public List<Pair<String,String>> getData() {
        return infoKeyValuePair;
    }

    @Override
    public int getItemCount() {
        return infoKeyValuePair.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        ViewHolder(View v) {
            super(v);
            title = (TextView)v.findViewById(R.id.title);
            description = (TextView)v.findViewById(R.id.description);
        }
    }
}
