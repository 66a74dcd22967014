/*
 * A fragment that lists the tags still applied to a group of images, and lets the user add tags by
 * comma-separated text, pick an existing tag, or remove one from the list. It works on a full tag
 * list handed in through setTagLists, keeping the same object rather than a copy, so select-state
 * changes are visible to whoever supplied it. refreshTagItemList filters that list into
 * mTagItemList, which the adapter reads directly. Each user change calls the conf-changed
 * callback, so setTagConfChangedCallback must be called before any add, choose, select-finish or
 * remove action.
 */
package com.zalvono.dsphoto.tag;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.TagItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GeneralTagFragment extends Fragment
        implements TagDataSetListener.OnGeneralTagChangeListener,
                   TagDataSetListener.OnGeneralTagSelectListener {

    /**
     * Number of images being tagged, passed to getItemDescription so each row's text reflects it.
     */
    private int mImageItemCount;
    private List<TagItem> mAllTagItemList;
    /**
     * Filtered subset of mAllTagItemList: only tags in the NO_CHANGE or APPLY_TO_ALL state.
     */
    private List<TagItem> mTagItemList;

    private ListView lvTag;
    private ExistingTagAdapter mExistingTagAdapter;
    private View thisView;
    private TagDataSetListener.OnTagConfChangedListener mConfChangedCallback;

    public void setTagConfChangedCallback(TagDataSetListener.OnTagConfChangedListener listener) {
        mConfChangedCallback = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Requires arguments to be set on the fragment; getInt returns 0 if the key is missing.
        mImageItemCount = arguments.getInt("tag_image_item_list_length");

        mAllTagItemList = new ArrayList<>();
        mTagItemList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.general_tag_fragment, container, false);
        setupViews();
        // Rebuilds the filtered list whenever the view is recreated, because the tag list may have
        // changed while no view existed.
        if (mAllTagItemList != null) {
            refreshTagItemList();
            if (mExistingTagAdapter != null) {
                mExistingTagAdapter.notifyDataSetChanged();
            }
        }
        return thisView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupViews() {
        lvTag = (ListView) thisView.findViewById(R.id.applied_general_tag_lv);

        mExistingTagAdapter = new ExistingTagAdapter(getActivity());
        lvTag.setAdapter(mExistingTagAdapter);
    }

    /**
     * Clears and refills the existing list object instead of replacing it, since the adapter reads
     * mTagItemList on every call.
     */
    private void refreshTagItemList() {
        if (mTagItemList == null) {
            mTagItemList = new ArrayList<>();
        } else {
            mTagItemList.clear();
        }
        for (TagItem item : mAllTagItemList) {
            // Show only tags that remain applied.
            if (item.getSelectState() == TagItem.SelectState.NO_CHANGE
                    || item.getSelectState() == TagItem.SelectState.APPLY_TO_ALL) {
                mTagItemList.add(item);
            }
        }
        if (mExistingTagAdapter == null) {
            mExistingTagAdapter = new ExistingTagAdapter(getActivity());
            lvTag.setAdapter(mExistingTagAdapter);
        }
        mExistingTagAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTagLists(List<TagItem> allTagList) {
        mAllTagItemList = allTagList;
        refreshTagItemList();
        if (mExistingTagAdapter != null) {
            mExistingTagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<TagItem> getAllTagList() {
        return mAllTagItemList;
    }

    @Override
    public void OnAddTag(String inputContent) {
        // StringUtils.split treats adjacent commas as one separator, e.g. "a, b,,c" gives "a", "
        // b", "c"; each part is trimmed, and parts that are empty after trimming are skipped.
        String[] names = StringUtils.split(inputContent, ",");
        for (String name : names) {
            name = name.trim();
            if (StringUtils.isEmpty(name)) {
                continue;
            }
            boolean nameExist = false;
            // to find whether the tag already exists
            for (TagItem item : mAllTagItemList) {
                // The match is exact and case-sensitive; a matching tag is re-marked APPLY_TO_ALL
                // rather than added again.
                if (item.getName().equals(name)) {
                    item.setSelectState(TagItem.SelectState.APPLY_TO_ALL);
                    nameExist = true;
                    break;
                }
            }
            // to create a new tag
            if (!nameExist) {
                // tag id is null == this is a new tag
                TagItem addTagItem = new TagItem();
                addTagItem.setName(name);
                addTagItem.setType("desc");
                addTagItem.setId(null);
                addTagItem.setAppearCount(0);
                addTagItem.setSelectState(TagItem.SelectState.APPLY_TO_ALL);
                mAllTagItemList.add(addTagItem);
            }
        }

        // Sorts by String.compareTo, so the order is by character code and uppercase names come
        // before lowercase ones.
        Collections.sort(mAllTagItemList, new Comparator<TagItem>() {
            @Override
            public int compare(TagItem lhs, TagItem rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        mConfChangedCallback.onGeneralTagConfChange();
        refreshTagItemList();
    }

    @Override
    public void OnTagChosen(String name) {
        // Only the first tag with that name is marked. If none matches, nothing changes, but the
        // callback below still fires.
        for (TagItem item : mAllTagItemList) {
            if (item.getName().equals(name)) {
                item.setSelectState(TagItem.SelectState.APPLY_TO_ALL);
                refreshTagItemList();
                break;
            }
        }
        mConfChangedCallback.onGeneralTagConfChange();
    }

    // implement from TagDataSetListener.OnGeneralTagSelectListener
    @Override
    public void onGeneralTagSelFinish(List<TagItem> tagList) {
        // Clears and refills rather than reassigning, so holders of this list object see the new
        // contents.
        mAllTagItemList.clear();
        mAllTagItemList.addAll(tagList);

        mConfChangedCallback.onGeneralTagConfChange();
        refreshTagItemList();
    }

    private class ExistingTagAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        ExistingTagAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mTagItemList.size();
        }

        @Override
        public Object getItem(int i) {
            return mTagItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            final ExistingTagAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tag_item_with_remove_button, null);

                holder = new ExistingTagAdapter.ViewHolder();
                holder.nameAndAppearCount = (TextView) convertView.findViewById(R.id.tv_tag_name);
                holder.removeButton = (ImageView) convertView.findViewById(R.id.remove_tag_button);
                convertView.setTag(holder);
            } else {
                holder = (ExistingTagAdapter.ViewHolder) convertView.getTag();
            }

            final TagItem item = mTagItemList.get(i);
            // Each view's id is set to its row position, and the click handler reads the row back
            // through v.getId().
            holder.nameAndAppearCount.setId(i);
            holder.nameAndAppearCount.setText(item.getItemDescription(mImageItemCount));
            holder.removeButton.setId(i);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConfChangedCallback.onGeneralTagConfChange();

                    // Marks every tag in the full list with the same name as NONE, so a later
                    // refresh leaves it out. It also removes the row from the filtered list
                    // directly, so the display updates without refiltering.
                    TagItem selectState = mTagItemList.get(v.getId());
                    for (int i = 0; i < mAllTagItemList.size(); i++) {
                        if (selectState.getName().equals(mAllTagItemList.get(i).getName())) {
                            mAllTagItemList.get(i).setSelectState(TagItem.SelectState.NONE);
                        }
                    }
                    mTagItemList.remove(v.getId());
                    mExistingTagAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView nameAndAppearCount;
            ImageView removeButton;
        }
    }
}
