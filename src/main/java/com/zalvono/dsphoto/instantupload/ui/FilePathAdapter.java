/*
 * Shows a checkable folder list with one DCIM row at position 0, followed by external folder paths
 * sorted case-insensitively by folder name. Checkbox clicks write their state back as they happen:
 * the DCIM row flips a boolean field read through isDcimChecked, and external rows put their
 * path's state into the map passed to the constructor. Because that map object is kept, the caller
 * sees those writes in its own map. A row whose folder name occurs more than once shows its full
 * path as a subtitle so that rows with the same name can be told apart.
 */
package com.zalvono.dsphoto.instantupload.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.instantupload.IUUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilePathAdapter extends RecyclerView.Adapter<FilePathAdapter.PathViewHolder> {

    public static final int VIEW_TYPE_DCIM = 0;
    public static final int VIEW_TYPE_EXTERNAL = 1;
    public static final int VIEW_TYPE_EXTERNAL_DUPLICATE = 2;

    public @interface FilePathType {}

    private List<String> allNonDCIMItems = new ArrayList<>();
    /**
     * Holds the caller's map itself, so the click listeners' puts change the caller's map.
     */
    private Map<String, Boolean> externalSelectedPaths;
    private boolean dcimChecked;
    /**
     * Maps each folder name to how many external paths end in it; isDuplicate relies on every
     * listed path having an entry here.
     */
    private Map<String, Integer> folderNameCount;

    public FilePathAdapter(final Set<String> allExternalItems, final Map<String, Boolean> selectedExternals, final boolean isDCIMSelected) {
        allNonDCIMItems.addAll(allExternalItems);
        // Sort by folder name.
        Collections.sort(allNonDCIMItems, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Only the last folder name is compared, so "/a/Camera" and "/b/Camera" tie and
                // keep their set iteration order, since Collections.sort is stable.
                return IUUtilities.getFolderNameOfFolderPath(lhs).compareToIgnoreCase(IUUtilities.getFolderNameOfFolderPath(rhs));
            }
        });
        externalSelectedPaths = selectedExternals;
        dcimChecked = isDCIMSelected;
        // Count how many external folders have the same folder name.
        folderNameCount = new HashMap<>();
        // Given "/a/Camera" and "/b/Camera", this loop leaves Camera mapped to 2, so both rows
        // become duplicates.
        for (String path : allNonDCIMItems) {
            String name = IUUtilities.getFolderNameOfFolderPath(path);
            if (!folderNameCount.containsKey(name)) {
                folderNameCount.put(name, 1);
            } else {
                int count = folderNameCount.get(name);
                folderNameCount.put(name, ++count);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With one DCIM row, position 0 is DCIM and position 3 reads allNonDCIMItems index 2.
        if (position == FilePathAdapter.DCIM_ITEM_COUNT - 1)
            return VIEW_TYPE_DCIM;
        else {
            if (isDuplicate(allNonDCIMItems.get(position-FilePathAdapter.DCIM_ITEM_COUNT))) {
                return VIEW_TYPE_EXTERNAL_DUPLICATE;
            }else {
                return VIEW_TYPE_EXTERNAL;
            }
        }
    }

    @Override
    public void onBindViewHolder(FilePathAdapter.PathViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Bind DCIM path data.
        if (viewType == VIEW_TYPE_DCIM) {
            // The DCIM title is set only in onCreateViewHolder, so binding updates just the
            // checkbox.
            holder.mCheckBox.setChecked(dcimChecked);
        } else {// Bind external path data.
            String path = allNonDCIMItems.get(position-FilePathAdapter.DCIM_ITEM_COUNT);
            holder.mTitle.setText(IUUtilities.getFolderNameOfFolderPath(path));
            holder.mSubTitle.setText(path);
            // Paths absent from the map are shown unchecked.
            if (externalSelectedPaths.containsKey(path)){
                holder.mCheckBox.setChecked(externalSelectedPaths.get(path));
            } else {
                holder.mCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public FilePathAdapter.PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v =  inflater.inflate(R.layout.checkable_folder_item, parent, false);
        PathViewHolder viewHolder = new PathViewHolder(v);
        if (viewType == VIEW_TYPE_DCIM) {
            viewHolder.mTitle.setText("DCIM");
            viewHolder.mCheckBox.setChecked(dcimChecked);
            viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is flipped rather than read from the checkbox, so it stays in step
                    // only because each click also toggles the box.
                    dcimChecked = !dcimChecked;
                }
            });
        } else if (viewType == VIEW_TYPE_EXTERNAL || viewType == VIEW_TYPE_EXTERNAL_DUPLICATE) {
            viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read the path and checked state from the clicked item's own views.
                    View item = (View) v.findViewById(R.id.checkbox).getParent();
                    String path = ((TextView)item.findViewById(R.id.subtitle)).getText().toString();
                    boolean currentChecked = ((CheckBox)item.findViewById(R.id.checkbox)).isChecked();
                    // Adds the path to the map if it was absent.
                    externalSelectedPaths.put(path, currentChecked);
                }
            });
        }

        // Subtitle visibility is fixed when the holder is created, which works because
        // RecyclerView reuses holders only for the same view type.
        if (viewType == VIEW_TYPE_DCIM || viewType == VIEW_TYPE_EXTERNAL) {
            viewHolder.mSubTitle.setVisibility(View.GONE);
        } else if (viewType == VIEW_TYPE_EXTERNAL_DUPLICATE) {
            viewHolder.mSubTitle.setVisibility(View.VISIBLE);
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return allNonDCIMItems.size() + FilePathAdapter.DCIM_ITEM_COUNT;
    }

    public boolean isDcimChecked() {
        return this.dcimChecked;
    }

    public boolean getExternalItemChecked(String path) {
        // Unboxes the stored Boolean, so it answers for paths that have an entry in the shared
        // map.
        return externalSelectedPaths.get(path);
    }

    private boolean isDuplicate(String path) {
        return folderNameCount.get(IUUtilities.getFolderNameOfFolderPath(path)) > 1;
    }

    public static class PathViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView mTitle;
        public TextView mSubTitle;
        public CheckBox mCheckBox;

        public PathViewHolder(final View v) {
            super(v);
            view = v;
            mTitle = (TextView) v.findViewById(R.id.title);
            mSubTitle = (TextView) v.findViewById(R.id.subtitle);
            mCheckBox = (CheckBox) v.findViewById(R.id.checkbox);
        }
    }

    /**
     * Shifts every external index; getItemViewType, onBindViewHolder and getItemCount all subtract
     * or add it.
     */
    private static final int DCIM_ITEM_COUNT = 1;
}
