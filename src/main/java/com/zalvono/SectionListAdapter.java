package com.zalvono;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalvono.dsphoto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list whose groups are named sections, each backed by its own Adapter. Index i of
 * groups and index i of sections always describe the same section, so both lists are changed
 * together.
 */
public class SectionListAdapter extends BaseExpandableListAdapter {
    
    /**
     * The section names of this adapter.
     */
    public final ArrayAdapter<String> groups;
    
    /**
     * The adapter for each section.
     * The A'th adapter corresponds to the A'th section name in groups list. 
     */
    public final List<Adapter> sections = new ArrayList<Adapter>();
    
    private int mHeaderId;
    
    private Context mContext;
    
    private boolean mDisplayTitle;
    
    public SectionListAdapter(Context context) {
        this(context, R.layout.sectionlist_header);
    }
    
    public SectionListAdapter(Context context, int headerId) {
        mContext = context;
        mHeaderId = headerId;
        // This ArrayAdapter only stores the section names. Header views come from getGroupView,
        // not from this adapter.
        groups = new ArrayAdapter<String>(context, mHeaderId);
        
        mDisplayTitle = true;
    }
    
    /**
     * Remove a section from this adapter.
     * @param name
     * @return The removed section if any.
     */
    public Adapter removeSection(String name) {
        // getPosition gives -1 for an absent name, and null is returned then. With duplicate
        // names, only the first match is removed.
        int i = groups.getPosition(name);
        
        if ((0 <= i) && (i < groups.getCount())) { 
            // Removes the name and the adapter at the same index so the two lists stay aligned.
            groups.remove(groups.getItem(i));
            return sections.remove(i);
        }
        else {
            return null;
        }
    }

    /**
     * Add a section to this adapter.
     * @param section
     * @param adapter
     */
    public void addSection(String section, Adapter adapter) {
        groups.add(section);
        sections.add(adapter);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).getItem(childPosition);
    }
    
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position inside the section, so the same ids recur in every group.
        return childPosition;
    }
    
    public int getChildrenCount(int groupPosition) {
        return sections.get(groupPosition).getCount();
    }
    
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        return sections.get(groupPosition).getView(childPosition, convertView, parent);
    }

    /**
     * Get given group name.
     * @param groupPosition
     * @return Group name with given group position.
     */
    public String getGroupName(int groupPosition) {
        return groups.getItem(groupPosition);
    }

    public Object getGroup(int groupPosition) {
        // Returns the section's Adapter, not its name; use getGroupName for the title text.
        return sections.get(groupPosition);
    }
    
    /**
     * Every child row is selectable.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public long getGroupId(int groupPosition) {
        return System.identityHashCode(sections.get(groupPosition));
    }
    
    public int getGroupCount() {
        return groups.getCount();
    }

    /**
     * Set display title in the section list header or not.
     * @param isDisplay
     */
    public void setDisplayTitle(boolean isDisplay) {
        mDisplayTitle = isDisplay;
    }
    
    /**
     * Group header view.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mHeaderId, parent, false);
        }
        
        TextView groupTextView = (TextView) convertView.findViewById(R.id.list_header_title);
        groupTextView.setText(getGroupName(groupPosition).toString());
        
        // A hidden title is shrunk to zero height and padding, not removed, so the group row still
        // takes a flat position.
        if (!mDisplayTitle) {
            groupTextView.setBackgroundDrawable(null);
            groupTextView.setPadding(0, 0, 0, 0);
            groupTextView.setHeight(0);
        }
        
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }
}
