/*
 * Shows a SectionListAdapter as an expandable list of named sections and maps flat row positions
 * back to a group and an index inside it. Position lookups walk the groups in order, counting one
 * header row per group plus its children only while that group is expanded. Adapters go in only
 * through setAdapter(SectionListAdapter), since the other overload throws, which keeps the cast in
 * getSectionListAdapter valid.
 */
package com.zalvono;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class SectionListView extends ExpandableListView {
	
	boolean mCollapsable;
    
    public SectionListView(Context context) {
        super(context);
        mCollapsable = true;
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hides the default expand/collapse indicator for lists built from XML.
        setGroupIndicator(null);
        mCollapsable = true;
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCollapsable = true;
    }
    
    public boolean isCollapsable(){
    	return mCollapsable;
    }
    
    public void setCollapsable(boolean collapsable){
    	mCollapsable = collapsable;
    }

    /**
     * Records the expansion state of each index, reinstalls the same adapter, then restores
     * expansion and the scroll position before the click is handled; reinstalling an adapter
     * clears expansion, hence the saved array.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
    	
    	int N = getAdapter().getCount();
    	boolean expanded[] = new boolean[N];
    	for (int i = 0; i < N; i++)
    		expanded[i] = isGroupExpanded(i);
    	
        if (0L <= id) {
            // getSectionListAdapter returns SectionListAdapter, so this resolves to the overload
            // below, not the throwing one.
            setAdapter(getSectionListAdapter());
            
            for (int i = 0; i < N; i++)
            	if (expanded[i])
            		expandGroup(i);
            setSelectionFromTop(position, 0);
            
            // Returning false without calling super skips the default handling, so clicks no
            // longer collapse or expand groups.
            if(!mCollapsable){
            	return false;
            }
        }

        return super.performItemClick(view, position, id);
    }
    
    /**
     * Collapse all groups.
     */
    public void collapseAll() {
    	int N = getAdapter().getCount();
    	for(int i=0; i<N; i++){
    		collapseGroup(i);
    	}
    }
    
    /**
     * Expand all groups, from the last one to the first.
     */
    public void expandAll() {
    	int N = getAdapter().getCount();
    	for(int i=N-1; i>=0; i--){
    		expandGroup(i);
    	}
    }
    
    /**
     * 
     * @param position
     * @return The group object containing the given position,
     * or null if the position lies beyond all groups.
     */
    public Object getGroupByPosition(int position) {
    	// Each group uses one header row plus its children when expanded. With the first group
    	// expanded with 3 children, positions 0 to 3 give that group.
    	int movedItems = position;
    	SectionListAdapter adapter = getSectionListAdapter();
    	int cnt = adapter.getGroupCount();
    	for (int i = 0; i < cnt; i++) {
    		// One row for this group's header.
    		--movedItems;
    		if (isGroupExpanded(i)) {
    			movedItems -= adapter.getChildrenCount(i);
    		}
    		if (movedItems < 0) {
    			return adapter.getGroup(i);
    		}
    	}
    	return null;
    }
    
    /**
     * 
     * @param position
     * @return The item position within its group,
     * or -1 if the position lies beyond all groups.
     */
    public int getPositionInGroup(int position) {
    	int movedItems = position;
    	SectionListAdapter adapter = getSectionListAdapter();
    	int cnt = adapter.getGroupCount();
    	for (int i = 0; i < cnt; i++) {
    		--movedItems;
    		if (isGroupExpanded(i)) {
    			movedItems -= adapter.getChildrenCount(i);
    		}
    		if (movedItems < 0) {
    			// Adding the child count back turns the overshoot into an index: with the first
    			// group expanded over 3 children, position 2 leaves -2, giving child 1; a header
    			// row gives -1.
    			return movedItems + (isGroupExpanded(i) ? adapter.getChildrenCount(i) : 0);
    		}
    	}
    	return -1;
    }
    
    @Override
    public  void setAdapter(ExpandableListAdapter adapter) {
        throw new RuntimeException(
                "For SectionListView, use setAdapter(SectionListAdapter) instead of " +
                "setAdapter(ExpandableListAdapter)");
    }
    
    /**
     * Returns null for header rows: with the first group expanded over 2 children, position 3
     * counts down to 0 when group 1 starts, so it is that header; other positions fall through to
     * the default lookup.
     */
    @Override
    public Object getItemAtPosition(int position) {
        SectionListAdapter adapter = getSectionListAdapter();
        int cnt = adapter.getGroupCount();
        int numSectionsBefore = position;
        for (int i = 0; i < cnt; i++) {
            if (0 == numSectionsBefore)
                return null;
                
            --numSectionsBefore;
            if (isGroupExpanded(i)) {
                numSectionsBefore -= adapter.getChildrenCount(i);
            }
        }
        return super.getItemAtPosition(position);
    }

    public void setAdapter(SectionListAdapter adapter) {
        // super bypasses the throwing override.
        super.setAdapter(adapter);
    }

    public SectionListAdapter getSectionListAdapter() {
        return (SectionListAdapter) super.getExpandableListAdapter();
    }
}
