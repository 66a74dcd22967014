/*
 * Shows the tags as a list with a check image on each row and lets the user change each tag's
 * select state. The tags and the photo count come from the arguments Bundle. Tapping a row's name
 * or image moves that TagItem to its next state and redraws the list. Ok hands the edited list to
 * the listener and closes the dialog; Cancel only closes it.
 */
package com.zalvono.dsphoto.tag;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.TagItem;

import java.util.ArrayList;

public class TagSelectingFragment extends DialogFragment{

    private int mImageItemCount;
    private TagDataSetListener.OnGeneralTagSelectListener mCallback;
    private View mRootView;
    private ListView lvTag;
    private ArrayList<TagItem> mTagItemList;
    private LinearLayout mLayoutLoading;

    private TagAdapter tagAdapter;

    private TextView mOk;
    private TextView mCancel;

    public TagSelectingFragment(){}

    public static TagSelectingFragment newInstance(Bundle bundle, TagDataSetListener.OnGeneralTagSelectListener onCommitCallback) {
        TagSelectingFragment fragment = new TagSelectingFragment();
        fragment.setArguments(bundle);
        fragment.setOnCommitCallback(onCommitCallback);
        return fragment;
    }

    public void setOnCommitCallback(TagDataSetListener.OnGeneralTagSelectListener callback){
        this.mCallback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Small screens use the app theme and large screens keep the fragment's current theme;
        // both hide the title.
        boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
        int style = (!isLargeScreen) ? R.style.Theme_DSphoto : getTheme();
        setStyle(DialogFragment.STYLE_NO_TITLE, style);

        final Bundle arg = getArguments();

        mTagItemList = new ArrayList<TagItem>();
        // Expects "key_all_tag_list" to hold an ArrayList of TagItem; a missing list gives an
        // empty selector. Each entry is added as a new TagItem built from it.
        ArrayList<TagItem> tagFromMain = (ArrayList<TagItem>) arg.getSerializable("key_all_tag_list");
        if (tagFromMain != null) {
            for (TagItem aTagFromMain : tagFromMain) {
                TagItem tItem = new TagItem(aTagFromMain);
                mTagItemList.add(tItem);
            }
        }
        // A missing key gives 0, which sends every tag with a count of 0 down the two-state
        // toggle.
        mImageItemCount = arg.getInt("tag_image_item_list_length");
        // The adapter is created before the view exists and is bound in setupViews.
        tagAdapter = new TagAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView =  inflater.inflate(R.layout.tag_selecting, container,false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayoutLoading =(LinearLayout)view.findViewById(R.id.layout_loading_tag);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.str_choose_tags);
        lvTag = (ListView) view.findViewById(R.id.lv_tags);
        mOk = (TextView)view.findViewById(R.id.TagSelecting_BtnOk);
        mCancel = (TextView)view.findViewById(R.id.TagSelecting_BtnCancel);
        setupViews();
    }

    private void setupViews(){
        // The marks shown on each row come from each item's select state through the row images,
        // not from the ListView's checked items.
        lvTag.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        lvTag.setAdapter(tagAdapter);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagSelectFinish();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * The fragment's own list is passed to the callback, and the dialog is dismissed even when no
     * callback was found.
     */
    public void tagSelectFinish(){
        // mCallback is set through newInstance or setOnCommitCallback; after recreation the host
        // fragment or activity is used when it implements the listener.
        if (mCallback == null) {
            if (getParentFragment() instanceof TagDataSetListener.OnGeneralTagSelectListener) {
                mCallback = (TagDataSetListener.OnGeneralTagSelectListener) getParentFragment();
            } else if (getActivity() instanceof TagDataSetListener.OnGeneralTagSelectListener) {
                mCallback = (TagDataSetListener.OnGeneralTagSelectListener) getActivity();
            }
        }
        if (mCallback != null) {
            mCallback.onGeneralTagSelFinish(mTagItemList);
        }
        dismiss();
    }

    /**
     * Example with 3 photos: a tag with a count of 0 or 3 toggles between NONE and APPLY_TO_ALL. A
     * tag with a count of 1 cycles NONE, NO_CHANGE, APPLY_TO_ALL, NONE, so NO_CHANGE can only be
     * reached for tags that are on some of the photos.
     */
    private void onCheckBoxClick(int pos){
        TagItem item = mTagItemList.get(pos);
        if(item.getAppearCount() == mImageItemCount || item.getAppearCount() == 0) {
            if (TagItem.SelectState.NONE == item.getSelectState()) {
                item.setSelectState(TagItem.SelectState.APPLY_TO_ALL);
            } else {
                item.setSelectState(TagItem.SelectState.NONE);
            }
        }
        else {
            // leads to next state
            TagItem.SelectState ts = item.getSelectState();
            switch (ts){
                case NONE:
                    item.setSelectState(TagItem.SelectState.NO_CHANGE);
                    break;
                case APPLY_TO_ALL:
                    item.setSelectState(TagItem.SelectState.NONE);
                    break;
                case NO_CHANGE:
                    item.setSelectState(TagItem.SelectState.APPLY_TO_ALL);
                    break;
            }
        }
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Codes of zero or less fall back to the unknown error text; returns null when the fragment
     * has no activity.
     */
    private AlertDialog createFailDialog(int iCode){
        int reason = iCode;
        if(reason <= 0){
            reason = R.string.str_unknown_error;
        }
        Context context = getActivity();
        if(context != null) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(reason)
                    .setPositiveButton(R.string.ok,null)
                    .create();
            return dialog;
        }
        return null;
    }

    private class TagAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        TagAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mTagItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTagItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, matching the ids set on row views in getView.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.tag_item_with_checkbox, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_tag_name);
                holder.select = (ImageView) convertView.findViewById(R.id.choose_tag_select);
                // The holder keeps the child views found at inflation, so recycled rows skip
                // findViewById.
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            TagItem item = mTagItemList.get(position);
            // Each view's id is overwritten with its row position so the click handlers know which
            // row was tapped. This works because the holder already holds the views, so the layout
            // ids are not looked up again.
            holder.name.setId(position);
            holder.name.setText(item.getItemDescription(mImageItemCount));
            // Listeners are set again on every bind, since a recycled row may now show a different
            // position.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCheckBoxClick(view.getId());
                }
            });
            holder.select.setId(position);
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCheckBoxClick(view.getId());
                }
            });
            holder.select.setImageResource(getSelectImage(item.getSelectState()));
            return convertView;
        }

        /**
         * Any state other than APPLY_TO_ALL or NO_CHANGE shows the unchecked image.
         */
        private int getSelectImage(TagItem.SelectState ts) {
            switch (ts) {
                case APPLY_TO_ALL:
                    return R.drawable.bt_check;
                case NO_CHANGE:
                    return R.drawable.bt_check2;
                case NONE:
                default:
                    return R.drawable.bt_uncheck;
            }
        }

        private class ViewHolder{
            TextView name;
            ImageView select;
        }
    }

}
