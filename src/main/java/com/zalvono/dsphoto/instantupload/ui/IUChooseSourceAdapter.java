/*
 * Supplies the rows of a folder-selection list: an optional DCIM row at position 0, then external
 * folder paths sorted by folder name. Check state lives in the adapter: a `dcimChecked` flag, and
 * a path-to-boolean map held by reference, so the caller's map sees every toggle. Click listeners
 * attached in `onCreateViewHolder` write the changes, and the caller reads them back through
 * `isDcimChecked`, `getExternalItemChecked` or `getCheckedPathSet`. Folders that share a folder
 * name get their own view type, which shows the full path as a subtitle.
 */
package com.zalvono.dsphoto.instantupload.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.databinding.ItemCheckableFolderBinding;
import com.zalvono.dsphoto.instantupload.IUUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IUChooseSourceAdapter extends RecyclerView.Adapter<IUChooseSourceAdapter.PathViewHolder> {
    private boolean dcimChecked;
    private Map<String, Boolean> externalSelectedPaths;
    /**
     * Keyed by folder name, not full path, so two folders with the same name show the same count.
     */
    private Map<String, Integer> photoNumInSrc;
    private List<String> allNonDCIMItems;
    private boolean showDCIM;

    /**
     * How many listed paths share each folder name; a count above 1 makes those rows
     * `VIEW_TYPE_EXTERNAL_DUPLICATE`.
     */
    private Map<String, Integer> folderNameCount;
    private int dcimPhotoNum;
    private static final int DCIM_ITEM_COUNT = 1;
    public static final int VIEW_TYPE_DCIM = 0;
    public static final int VIEW_TYPE_EXTERNAL = 1;
    public static final int VIEW_TYPE_EXTERNAL_DUPLICATE = 2;

    @IntDef({VIEW_TYPE_DCIM, VIEW_TYPE_EXTERNAL, VIEW_TYPE_EXTERNAL_DUPLICATE})
    public @interface FilePathType {

    }

    public IUChooseSourceAdapter(Set<String> mSetExternal, Map<String, Boolean> mapCheckedExternal, boolean dcimSelected, boolean atleastQuantity, int dcimPhotoNum, Map<String, Integer> photoNumInSrc) {
        this.dcimChecked = dcimSelected;
        this.dcimPhotoNum = dcimPhotoNum;
        this.photoNumInSrc = photoNumInSrc;

        allNonDCIMItems = new ArrayList<>();
        // With `atleastQuantity`, only paths marked true are listed, and DCIM appears only if it
        // is selected and holds at least one photo. Otherwise every path is listed and the DCIM
        // row is always shown.
        if (atleastQuantity) {
            for (String path : mSetExternal) {
                // Unboxes the map value, so every path in `mSetExternal` needs an entry in
                // `mapCheckedExternal`.
                if (mapCheckedExternal.get(path)) {
                    allNonDCIMItems.add(path);
                }
            }
            showDCIM = dcimSelected && (dcimPhotoNum > 0);
        } else {
            allNonDCIMItems.addAll(mSetExternal);
            showDCIM = true;
        }

        // Sorts case-insensitively by last folder name, so same-named folders end up next to each
        // other.
        Collections.sort(allNonDCIMItems, new Comparator<String>() {
            @Override
            public int compare(String pathA, String pathB) {
                return IUUtilities.getFolderNameOfFolderPath(pathA).compareToIgnoreCase(IUUtilities.getFolderNameOfFolderPath(pathB));
            }
        });
        this.externalSelectedPaths = mapCheckedExternal;

        this.folderNameCount = new HashMap<>();
        for (String item : allNonDCIMItems) {
            String folderName = IUUtilities.getFolderNameOfFolderPath(item);
            if (!folderNameCount.containsKey(folderName)) {
                folderNameCount.put(folderName, 1);
            } else {
                folderNameCount.put(folderName, folderNameCount.get(folderName) + 1);
            }
        }
    }

    /**
     * Offset that turns a list position into an index in `allNonDCIMItems`. For example, with DCIM
     * shown and 3 folders, `getItemCount` is 4 and position 2 maps to index 1.
     */
    private int getPositionBias() {
        return showDCIM ? DCIM_ITEM_COUNT : 0;
    }

    @Override
    @FilePathType
    public int getItemViewType(int position) {
        if (position == 0 && showDCIM) {
            return VIEW_TYPE_DCIM;
        } else if (isDuplicate(allNonDCIMItems.get(position - getPositionBias()))) {
            return VIEW_TYPE_EXTERNAL_DUPLICATE;
        }
        return VIEW_TYPE_EXTERNAL;
    }

    /**
     * Fills the "{0}" placeholder of the localized string. A count of zero or below, including the
     * -1 used for an unknown folder, gives an empty string, so no count is shown.
     */
    private String getPhotoCountStr(int photoCnt) {
        return photoCnt > 0 ?
                " (" + App.getContext().getString(R.string.str_photo_count).replace("{0}", String.valueOf(photoCnt)) + ")" : "";
    }

    @Override
    public void onBindViewHolder(PathViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_DCIM) {
            holder.mCheckBox.setChecked(dcimChecked);
        } else {
            String path = allNonDCIMItems.get(position - getPositionBias());
            String folder = IUUtilities.getFolderNameOfFolderPath(path);

            // Stays -1 when there is no count map or the folder name is missing from it.
            int photoCnt = -1;
            if (photoNumInSrc != null && photoNumInSrc.containsKey(folder)) {
                photoCnt = photoNumInSrc.get(folder);
            }

            holder.mTitle.setText(folder + getPhotoCountStr(photoCnt));
            // The subtitle is set even when hidden, because the click listener reads the row's
            // path back from it.
            holder.mSubTitle.setText(path);
            holder.mCheckBox.setChecked(externalSelectedPaths.get(path));
        }
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, @FilePathType int viewType) {
        PathViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemCheckableFolderBinding binding = ItemCheckableFolderBinding.inflate(inflater, parent, false);
        holder = new PathViewHolder(binding);

        switch (viewType) {
            case VIEW_TYPE_DCIM:
                // The DCIM title and click listener are set here, not in `onBindViewHolder`,
                // because the DCIM row is unique and gets no per-position data.
                holder.mTitle.setText("DCIM" + getPhotoCountStr(dcimPhotoNum));
                holder.mCheckBox.setChecked(dcimChecked);
                holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag instead of reading the checkbox. This relies on each
                        // click changing the checkbox state once, so the two stay in step.
                        dcimChecked = !dcimChecked;
                    }
                });
                break;
            case VIEW_TYPE_EXTERNAL:
            case VIEW_TYPE_EXTERNAL_DUPLICATE:
                holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is created once per holder but serves whatever path is
                        // bound later. It finds the path through the row's subtitle text instead
                        // of capturing a position.
                        View parentView = (View) v.findViewById(R.id.checkbox).getParent();

                        String path = ((TextView) parentView.findViewById(R.id.subtitle)).getText().toString();
                        boolean checked = ((CheckBox) parentView.findViewById(R.id.checkbox)).isChecked();
                        externalSelectedPaths.put(path, checked);
                    }
                });
                break;
        }


        // Duplicate rows keep the subtitle visible so same-named folders can be told apart by full
        // path; other rows hide it.
        if (viewType == VIEW_TYPE_DCIM || viewType == VIEW_TYPE_EXTERNAL) {
            holder.mSubTitle.setVisibility(View.GONE);
        } else if (viewType == VIEW_TYPE_EXTERNAL_DUPLICATE) {
            holder.mSubTitle.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return allNonDCIMItems.size() + getPositionBias();
    }

    public boolean isDcimChecked() {
        return dcimChecked;
    }

    /**
     * Unboxes the stored value, so the path must be in the map.
     */
    public boolean getExternalItemChecked(String path) {
        return externalSelectedPaths.get(path);
    }

    /**
     * Collects every key marked true, including paths not shown when the constructor filtered the
     * list.
     */
    public Set<String> getCheckedPathSet() {
        Set<String> set = new HashSet<>();
        for (String key : externalSelectedPaths.keySet()) {
            if (externalSelectedPaths.get(key)) {
                set.add(key);
            }
        }
        return set;
    }

    /**
     * Looks up the sorted folder-name tally built in the constructor. Every listed path has an
     * entry there, so the unboxing cannot hit a missing key.
     */
    private boolean isDuplicate(String path) {
        int count = folderNameCount.get(IUUtilities.getFolderNameOfFolderPath(path));
        return count > 1;
    }

    public static class PathViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;
        TextView mSubTitle;
        CheckBox mCheckBox;

        public PathViewHolder(ItemCheckableFolderBinding binding) {
            super(binding.getRoot());
            mTitle = binding.title;
            mSubTitle = binding.subtitle;
            mCheckBox = binding.checkbox;
        }
    }
}
