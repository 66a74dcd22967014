/*
 * Feeds a RecyclerView of checkable source folders: an optional DCIM row first, then external
 * folder paths sorted by their folder names. Row positions map to the path list by subtracting one
 * when the DCIM row is shown. Rows whose folder name is shared with another listed path get the
 * duplicate view type, which shows the full path as a subtitle. Check state lives in dcimChecked
 * and in the caller's path map, which checkbox clicks update in place. Callers read the results
 * back through isDcimChecked and getExternalItemChecked.
 */
package com.zalvono.dsphoto.instantupload;

import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IUChooseSourceAdapter extends RecyclerView.Adapter<IUChooseSourceAdapter.PathViewHolder> {

  /**
   * Restricts view-type parameters and return values to the three constants below.
   */
  @IntDef({VIEW_TYPE_DCIM, VIEW_TYPE_EXTERNAL, VIEW_TYPE_EXTERNAL_DUPLICATE})
  @Retention(RetentionPolicy.SOURCE)
  public @interface FilePathType {}
  public static final int VIEW_TYPE_DCIM = 0;
  public static final int VIEW_TYPE_EXTERNAL = 1;
  public static final int VIEW_TYPE_EXTERNAL_DUPLICATE = 2;
  /**
   * Number of rows the DCIM entry takes ahead of the folder rows when it is shown.
   */
  private static final int DCIM_ITEM_COUNT = 1;

  private List<String> allNonDCIMItems;
  private boolean showDCIM;

  private Map<String, Boolean> externalSelectedPaths;
  /**
   * Number of listed paths per folder name; it decides which rows are duplicates.
   */
  private Map<String, Integer> folderNameCount;
  private boolean dcimChecked;
  private int dcimPhotoNum;

  /**
   * Keyed by folder name rather than full path, and it may be null.
   */
  private Map<String, Integer> photoNumInSrc;

  /**
   * Stores the caller's map itself rather than a copy, so selections made in the list are visible
   * to the caller. Every listed path needs an entry in that map, because the Boolean is unboxed
   * when read.
   */
  public IUChooseSourceAdapter(Set<String> externalDirSet, Map<String, Boolean> externalSelectedPaths,
      boolean dcimChecked, boolean chooseDialog, int dcimPhotoNum, Map<String, Integer> photoNumInSrc) {
    this.dcimChecked = dcimChecked;
    this.dcimPhotoNum = dcimPhotoNum;
    this.photoNumInSrc = photoNumInSrc;

    allNonDCIMItems = new ArrayList<>();
    // when set, only list the selected folders
    if (chooseDialog) {
      for (String folderPath : externalDirSet) {
        // In choose-dialog mode this also needs an entry for every path in externalDirSet; a
        // missing entry unboxes null and throws.
        if (externalSelectedPaths.get(folderPath)) {
          allNonDCIMItems.add(folderPath);
        }
      }
      // In choose-dialog mode DCIM is listed only when it is checked and has photos; otherwise it
      // is always listed.
      showDCIM = dcimChecked && dcimPhotoNum > 0;
    } else {
      allNonDCIMItems.addAll(externalDirSet);
      showDCIM = true;
    }
    // Sorts case-insensitively by folder name only, so for example /x/pics and /y/Pics end up next
    // to each other.
    Collections.sort(allNonDCIMItems, new Comparator<String>() {
      @Override
      public int compare(String lItem, String rItem) {
        return IUUtilities.getFolderNameOfFolderPath(lItem)
            .compareToIgnoreCase(IUUtilities.getFolderNameOfFolderPath(rItem));
      }
    });

    this.externalSelectedPaths = externalSelectedPaths;
    folderNameCount = new HashMap<>();
    // Example: /a/Camera and /b/Camera both count under "Camera", giving 2, so both rows become
    // duplicates.
    for (String path : allNonDCIMItems) {
      String folderName = IUUtilities.getFolderNameOfFolderPath(path);
      if (!folderNameCount.containsKey(folderName)) {
        folderNameCount.put(folderName, 1);
      } else {
        folderNameCount.put(folderName, folderNameCount.get(folderName) + 1);
      }
    }
  }

  private int getPositionBias() {
    return showDCIM ? DCIM_ITEM_COUNT : 0;
  }

  @FilePathType
  @Override
  public int getItemViewType(int position) {
    // With DCIM shown, position 0 is DCIM and position 3 maps to path index 2; without it,
    // positions map directly.
    if (position == 0 && showDCIM) {
      return VIEW_TYPE_DCIM;
    } else if (isDuplicate(allNonDCIMItems.get(position - getPositionBias()))) {
      return VIEW_TYPE_EXTERNAL_DUPLICATE;
    } else {
      return VIEW_TYPE_EXTERNAL;
    }
  }

  /**
   * Fills "{0}" in the localized count text. For example, 5 gives " (" + text + ")" with 5 in it,
   * while zero or a negative number gives an empty string.
   */
  private String getPhotoCountStr(int photoNum) {
    return photoNum > 0 ? " (" + App.getContext().getString(
        R.string.str_photo_count).replace("{0}", String.valueOf(photoNum)) + ")" : "";
  }

  @Override
  public void onBindViewHolder(PathViewHolder holder, int position) {
    // DCIM rows only need their checkbox refreshed; the DCIM title is set once when the holder is
    // created.
    if (getItemViewType(position) == VIEW_TYPE_DCIM) {
      holder.mCheckBox.setChecked(dcimChecked);
    } else {
      String fullPath = allNonDCIMItems.get(position - getPositionBias());
      String folderName = IUUtilities.getFolderNameOfFolderPath(fullPath);
      // -1 means the count is unknown and leads to no count suffix; two folders with the same name
      // share one count.
      int photoNum = -1;
      if (photoNumInSrc != null) {
        photoNum = photoNumInSrc.containsKey(folderName) ? photoNumInSrc.get(folderName) : -1;
      }

      holder.mTitle.setText(folderName + getPhotoCountStr(photoNum));
      // Set even when hidden, because the click listener reads the path key back from this text.
      holder.mSubTitle.setText(fullPath);
      holder.mCheckBox.setChecked(externalSelectedPaths.get(fullPath));
    }
  }

  @Override
  public PathViewHolder onCreateViewHolder(ViewGroup parent, @FilePathType int viewType) {
    // Inflate the custom layout
    View contactView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_checkable_folder, parent, false);

    PathViewHolder viewHolder = new PathViewHolder(contactView);
    // View-type setup is done once here, which holds because RecyclerView recycles holders only
    // within the same view type.
    switch (viewType) {
      case VIEW_TYPE_DCIM:
        viewHolder.mTitle.setText("DCIM" + getPhotoCountStr(dcimPhotoNum));
        viewHolder.mCheckBox.setChecked(dcimChecked);
        viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Toggles the flag instead of reading the box; onBindViewHolder keeps box and flag in
            // step.
            dcimChecked = !dcimChecked;
          }
        });
        break;
      case VIEW_TYPE_EXTERNAL:
      case VIEW_TYPE_EXTERNAL_DUPLICATE:
        viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Finds the row through the checkbox's parent and uses its subtitle, the full path, as
            // the map key.
            View parent = (View) v.findViewById(R.id.checkbox).getParent();
            String key = ((TextView) parent.findViewById(R.id.subtitle)).getText().toString();
            boolean newValue = ((CheckBox) parent.findViewById(R.id.checkbox)).isChecked();
            externalSelectedPaths.put(key, newValue);
          }
        });
        break;
    }
    switch (viewType) {
      case VIEW_TYPE_DCIM:
      case VIEW_TYPE_EXTERNAL:
        viewHolder.mSubTitle.setVisibility(View.GONE);
        break;
      case VIEW_TYPE_EXTERNAL_DUPLICATE:
        viewHolder.mSubTitle.setVisibility(View.VISIBLE);
        break;
    }

    return viewHolder;
  }

  @Override
  public int getItemCount() {
    // Folder rows plus one for the DCIM row when it is shown.
    return allNonDCIMItems.size() + getPositionBias();
  }

  public boolean isDcimChecked() {
    return dcimChecked;
  }

  public boolean getExternalItemChecked(String key) {
    // Throws if the key has no entry, because the null is unboxed.
    return externalSelectedPaths.get(key);
  }

  /**
   * Only names counted from the listed paths are present, so the path must be one of them.
   */
  private boolean isDuplicate(String path) {
    return folderNameCount.get(IUUtilities.getFolderNameOfFolderPath(path)) > 1;
  }

  /**
   * Fields are filled by ButterKnife.bind through the generated view binding.
   */
  public static class PathViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.subtitle)
    TextView mSubTitle;

    @BindView(R.id.checkbox)
    CheckBox mCheckBox;

    public PathViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
