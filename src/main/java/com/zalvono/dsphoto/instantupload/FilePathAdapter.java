/*
 * Builds a checkable folder list whose first row is a fixed DCIM entry and whose other rows are
 * the given non-DCIM folder paths, sorted by folder name ignoring case. The constructor counts how
 * many paths share each folder name. Rows whose name occurs more than once get their own view
 * type, which shows the full path as a subtitle. Checkbox clicks write straight into the DCIM flag
 * or the caller's selection map, and the caller reads them back through isDcimChecked and
 * getExternalItemChecked.
 */
package com.zalvono.dsphoto.instantupload;

import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvono.dsphoto.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Adapter for a RecyclerView listing the DCIM entry and selectable external folders */
public class FilePathAdapter extends RecyclerView.Adapter<FilePathAdapter.PathViewHolder> {

    /**
     * Limits view type arguments and results to the three constants below.
     */
    @IntDef({VIEW_TYPE_DCIM, VIEW_TYPE_EXTERNAL, VIEW_TYPE_EXTERNAL_DUPLICATE})
    public @interface FilePathType {
    }

    public static final int VIEW_TYPE_DCIM              = 0;
    public static final int VIEW_TYPE_EXTERNAL          = 1;
    public static final int VIEW_TYPE_EXTERNAL_DUPLICATE= 2;
    /**
     * Fixed rows ahead of the external paths; subtracting it from an adapter position gives the
     * list index, so position 3 maps to allNonDCIMItems index 2.
     */
    private static final int DCIM_ITEM_COUNT            = 1;

    // Variable for selectable paths
    private Map<String, Boolean> externalSelectedPaths;
    private boolean dcimChecked;
    private List<String> allNonDCIMItems;
    /**
     * Counts how many sorted paths share each folder name, used by isDuplicate.
     */
    private Map<String, Integer> folderNameCount;

    public FilePathAdapter(final Set<String> allNonDCIMPaths, final Map<String, Boolean> selectedPaths, final boolean isDcimSelected) {
        this.allNonDCIMItems = new ArrayList<>();
        allNonDCIMItems.addAll(allNonDCIMPaths);
        Collections.sort(allNonDCIMItems, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return IUUtilities.getFolderNameOfFolderPath(lhs).compareToIgnoreCase(IUUtilities.getFolderNameOfFolderPath(rhs));
            }
        });
        // The map is kept as passed rather than copied, so clicks on external rows update the
        // caller's own map.
        this.externalSelectedPaths = selectedPaths;
        this.dcimChecked = isDcimSelected;
        this.folderNameCount = new HashMap<>();
        // If two paths both yield the folder name Camera, Camera counts 2 and both rows become
        // duplicate rows.
        for (String folderPath : allNonDCIMItems) {
            String folderName = IUUtilities.getFolderNameOfFolderPath(folderPath);
            if (!folderNameCount.containsKey(folderName)) {
                folderNameCount.put(folderName, 1);
            } else {
                int nowValue = folderNameCount.get(folderName);
                folderNameCount.put(folderName, nowValue + 1);
            }
        }
    }

    @Override
    public @FilePathType int getItemViewType(final int position) {
        // Position 0 is always the DCIM row, so only later positions index into the path list.
        if (position == 0) {
            return VIEW_TYPE_DCIM;
        } else if (isDuplicate(allNonDCIMItems.get(position - DCIM_ITEM_COUNT))) {
            return VIEW_TYPE_EXTERNAL_DUPLICATE;
        } else {
            return VIEW_TYPE_EXTERNAL;
        }
    }

    @Override
    public void onBindViewHolder(final PathViewHolder holder, final int position) {
        // Recycled holders of one view type may have shown another row, so every bind resets the
        // checkbox and texts from current state.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_DCIM:
                holder.mCheckBox.setChecked(this.dcimChecked);
                break;
            case VIEW_TYPE_EXTERNAL:
            case VIEW_TYPE_EXTERNAL_DUPLICATE:
                String itemPath = allNonDCIMItems.get(position - DCIM_ITEM_COUNT);
                holder.mTitle.setText(IUUtilities.getFolderNameOfFolderPath(itemPath));
                holder.mSubTitle.setText(itemPath);
                // Paths absent from the map are shown unchecked.
                if (this.externalSelectedPaths.containsKey(itemPath)) {
                    holder.mCheckBox.setChecked(this.externalSelectedPaths.get(itemPath));
                } else {
                    holder.mCheckBox.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, @FilePathType final int viewType) {
        // All three view types inflate the same layout; the type-specific listeners and visibility
        // are set once here.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkable_folder_item, parent, false);
        final PathViewHolder viewHolder = new PathViewHolder(itemView);
        switch (viewType) {
            case VIEW_TYPE_DCIM:
                // The DCIM title never changes, so it is set at creation instead of on every bind.
                viewHolder.mTitle.setText("DCIM");
                viewHolder.mCheckBox.setChecked(this.dcimChecked);
                viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the stored flag instead of reading the checkbox, which stays in
                        // step only while each click also toggles the CheckBox.
                        dcimChecked = !dcimChecked;
                    }
                });
                break;
            case VIEW_TYPE_EXTERNAL:
            case VIEW_TYPE_EXTERNAL_DUPLICATE:
                viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the path from the row's subtitle, which onBindViewHolder fills
                        // even when hidden, so the listener needs no position.
                        View parent = (View)v.findViewById(R.id.checkbox).getParent();
                        String path = ((TextView)parent.findViewById(R.id.subtitle)).getText().toString();
                        boolean isChecked = ((CheckBox)parent.findViewById(R.id.checkbox)).isChecked();
                        externalSelectedPaths.put(path, isChecked);
                    }
                });
                break;
            default:
                break;
        }
        // Visibility depends only on view type, and holders are reused only within one type, so
        // bind never has to reset it.
        switch (viewType) {
            case VIEW_TYPE_DCIM:
            case VIEW_TYPE_EXTERNAL:
                viewHolder.mSubTitle.setVisibility(View.GONE);
                break;
            case VIEW_TYPE_EXTERNAL_DUPLICATE:
                viewHolder.mSubTitle.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    public boolean isDcimChecked() {
        return dcimChecked;
    }

    public boolean getExternalItemChecked(String path) {
        // Reads the caller's map, which holds the initial values plus each click on an external
        // row.
        return externalSelectedPaths.get(path);
    }

    @Override
    public int getItemCount() {
        // Four external paths give five rows, counting the DCIM row.
        return allNonDCIMItems.size() + DCIM_ITEM_COUNT;
    }

    private boolean isDuplicate(String path) {
        // True when at least one other path yields the same folder name.
        return folderNameCount.get(IUUtilities.getFolderNameOfFolderPath(path)) > 1;
    }

    /**
     * Looks up the title, subtitle and checkbox once per inflated row so binds and listeners avoid
     * repeated findViewById calls.
     */
    public static class PathViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView mTitle;
        public TextView mSubTitle;
        public CheckBox mCheckBox;

        public PathViewHolder(View view) {
            super(view);
            this.view = view;
            this.mTitle = (TextView) view.findViewById(R.id.title);
            this.mSubTitle = (TextView) view.findViewById(R.id.subtitle);
            this.mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
}
