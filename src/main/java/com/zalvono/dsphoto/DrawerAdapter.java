/*
 * Shows DrawerItem objects as navigation drawer rows, picking one of four layouts from each item's
 * type value. Two lists are kept: allItems holds the fixed menu items followed by an appended
 * tail, and visibleItems points either at allItems or at its first fixedMenuItemCount entries, so
 * collapsing hides the tail without dropping it. Both start as the very list passed in, so
 * setAppendedList edits that list in place. The header row's view is remembered in section, which
 * setLoading and setAppendedList read, and its refresh and expand buttons forward clicks to
 * SectionEventListener. getView builds a layout and ViewHolder only for a fresh row, then binds
 * data by type and highlights the row at mSelectedPos.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zalvono.dsphoto.item.DrawerItem;
import com.zalvono.dsphoto.net.AbsConnectionManager;

import java.util.List;

/***
 * 
 * List adapter. Create different UI for each item by setting different layout
 * here.
 * 
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
    // 1. Add new type for the view.
    // 2. Add view inflater for that type in getView method.
    public static final int TYPE_SETTING = 3;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MENU_ITEM = 1;
    private static final int TYPE_PORTFOLIO_ITEM = 2;
    /**
     * Types run from 0 to TYPE_SETTING, so the count is 3 + 1 = 4; ListView needs every
     * getItemViewType result to be below getViewTypeCount, so a higher type value must raise this.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SETTING + 1;

    /**
     * Receives clicks from the header row's refresh and expand buttons; v is the button that was
     * clicked.
     */
    public interface SectionEventListener {
        void refreshAppendList(View v);
        void expandSection(View v);
    }

    private final Context context;
    private List<DrawerItem> visibleItems;
    private List<DrawerItem> allItems;
    /**
     * Length of the leading part of allItems that setAppendedList never clears; everything after
     * it is the appended tail.
     */
    private int fixedMenuItemCount;
    /**
     * Position in the visible list drawn highlighted; it is 0 until setSelectedItem is called.
     */
    private int mSelectedPos;
    /**
     * Header view from the most recent header inflation; it stays null until a header row has been
     * built, and setLoading and setAppendedList check for that.
     */
    private View section;

    private SectionEventListener drawerCallback;

    public DrawerAdapter(Context context, List<DrawerItem> items, SectionEventListener drawerCallback) {
        super(context, R.layout.drawer_list_item, items);
        this.context = context;
        visibleItems = items;
        allItems = items;
        // Every item given at construction counts as a fixed menu item, so later appended items go
        // after all of them.
        fixedMenuItemCount = items.size();
        this.drawerCallback = drawerCallback;
    }

    public int getMenuItemCount() {
        return fixedMenuItemCount;
    }

    /**
     * Moves the boundary between fixed and appended items; the next setAppendedList clears
     * everything past the new count.
     */
    public void setMenuItemCount(int count) {
        fixedMenuItemCount = count;
    }

    public void setSelectedItem(int pos) {
        this.mSelectedPos = pos;
    }

    public int getSelectedItem() {
        return this.mSelectedPos;
    }

    /**
     * Passing true shows the progress view and hides the separator, and false does the reverse.
     * Nothing happens before a header row exists.
     */
    public void setLoading(boolean isLoading) {
        if (this.section != null) {
            // The two lookups swap roles with the flag, so one pair of setVisibility calls covers
            // both states.
            final View progress = isLoading ? this.section.findViewById(R.id.drawer_item_progress) : 
                this.section.findViewById(R.id.drawer_item_separator);
            final View separator = isLoading ? this.section.findViewById(R.id.drawer_item_separator) : 
                this.section.findViewById(R.id.drawer_item_progress);
            progress.setVisibility(View.VISIBLE);
            separator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The items in the drawer are separated to several different types, each
     * type has a different layout.
     */
    @Override
    public int getItemViewType(int position) {
        // Positions index visibleItems, not allItems, so while collapsed only the fixed rows can
        // be asked for.
        DrawerItem item = visibleItems.get(position);
        return item.getType().getValue();
    }

    /**
     * The number of different layout this list view contains.
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * This is the total items number of this list view.
     */
    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are hidden, shown or replaced.
        return position;
    }

    /**
     * Replaces the appended tail and keeps the current expand state. For example, with 5 fixed
     * items and 8 in allItems, appending 2 clears entries 5 to 7 and leaves 7 items; if the
     * section was collapsed, only the first 5 stay visible.
     */
    public void setAppendedList(List<DrawerItem> appendItem) {
        // The expand state is read from the header button before the lists change; with no header
        // yet, the section counts as expanded.
        final boolean isExpanded = section == null || section.findViewById(R.id.drawer_item_expand).isSelected();
        // Drops any prefix view from hideAppendedList before allItems is resized; a fresh prefix
        // is taken afterwards if the section is collapsed.
        visibleItems = allItems;
        if (fixedMenuItemCount < allItems.size()) {
            // Clearing the subList removes those entries from allItems itself.
            allItems.subList(fixedMenuItemCount, allItems.size()).clear();
        }
        // A null list just clears the tail, leaving only the fixed items.
        if (appendItem != null) {
            allItems.addAll(appendItem);
        }
        if (isExpanded) {
            notifyDataSetChanged();
        } else {
            // Taking a new prefix view also notifies the list, so no separate notify is needed
            // here.
            hideAppendedList();
        }
    }

    public void hideAppendedList() {
        // subList is a live view of allItems, not a copy, and it needs fixedMenuItemCount to be no
        // larger than allItems.size() or it throws IndexOutOfBoundsException.
        visibleItems = allItems.subList(0, fixedMenuItemCount);
        notifyDataSetChanged();
    }

    public void showAppendedList() {
        visibleItems = allItems;
        notifyDataSetChanged();
    }

    /**
     * Inflater and view holder creator.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final int type = getItemViewType(position);

        ViewHolder holder;
        // A holder is built only when a view is inflated; a recycled view brings back its holder
        // through its tag. ListView recycles by view type, so the holder matches this type.
        if (convertView == null) {
            holder = new ViewHolder();

            // Use inflater to create different views by the type of the item.
            // 3. Create view holder with different essential component for
            // the new type of view.
            switch (type) {
            case TYPE_HEADER: {
                convertView = inflater.inflate(R.layout.drawer_list_header, null);
                // Each header inflation replaces section, so it always refers to the newest header
                // view.
                section = convertView;
                holder.title = (TextView) convertView.findViewById(R.id.drawer_item_title);
                holder.refreshButton = (ImageView) convertView.findViewById(R.id.drawer_item_refresh);
                holder.expandButton = (ImageView) convertView.findViewById(R.id.drawer_item_expand);

                // The header's title and expand state are set only here, when the view is first
                // built; the binding switch below has no header case.
                DrawerItem item = visibleItems.get(position);
                holder.title.setText(item.getTitle());
                // Expanded means nothing is hidden: 7 visible of 7 selects the button, 5 of 7 does
                // not.
                final boolean isExpanded = visibleItems.size() == allItems.size();
                holder.expandButton.setSelected(isExpanded);

                holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerCallback.refreshAppendList(v);
                    }
                });

                holder.expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerCallback.expandSection(v);
                    }
                });
                break;
            }
            case TYPE_MENU_ITEM:
            case TYPE_PORTFOLIO_ITEM: {
                // Menu and portfolio rows share one layout and differ only in how they are bound
                // below.
                convertView = inflater.inflate(R.layout.drawer_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.count = (TextView) convertView.findViewById(R.id.drawer_item_count);
                break;
            }
            case TYPE_SETTING: {
                convertView = inflater.inflate(R.layout.drawer_list_setting_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.nav_setting = (ImageView) convertView.findViewById(R.id.nav_setting);
                break;
            }
            }

            // Storing the holder as the tag lets a recycled view skip its findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Use the view holder to set all the data.
        // 4. Create data source for the holder
        final DrawerItem item = visibleItems.get(position);
        
        switch (type) {
            case TYPE_SETTING: {
                final AbsConnectionManager connMan = AbsConnectionManager.getInstance();
                // When logged in, the row shows the entered address under the account name;
                // otherwise it shows only the generic settings label.
                if (Common.isLogin(context)) {
                    holder.content.setText(connMan.getUserInputAddress());
                    holder.content.setVisibility(View.VISIBLE);
                    
                    final String username = connMan.getAccount();
                    // An empty account name is shown as "guest".
                    if (username.length() > 0) {
                        holder.title.setText(username);
                    } else {
                        holder.title.setText("guest");
                    }
                    
                    // The warning icon appears only while the connection manager holds a not-login
                    // exception.
                    boolean hasWarning = connMan.getNotLoginException() != null;
                    holder.nav_setting.setImageResource(hasWarning ?
                        R.drawable.nav_setting_warning_s : R.drawable.nav_setting);
                } else {
                    holder.title.setText(R.string.settings);
                    // GONE rather than INVISIBLE, so the empty content line takes no space.
                    holder.content.setVisibility(View.GONE);
                    holder.nav_setting.setImageResource(R.drawable.nav_setting);
                }
                break;
            }
            case TYPE_PORTFOLIO_ITEM: {
                holder.title.setText(item.getTitle());

                Drawable icon = ResourcesCompat.getDrawable(context.getResources(), item.getIconId(), null);
                // A second drawable is loaded and mutated before its alpha is set to 128, about
                // half of 255. Without mutate it could share state with the normal icon, which
                // would then fade as well.
                Drawable disabledIcon = ResourcesCompat.getDrawable(context.getResources(), item
                    .getIconId(), null);
                if (disabledIcon != null) {
                    disabledIcon.mutate().setAlpha(128);
                }
                // Portfolio rows never show a counter.
                holder.count.setVisibility(View.GONE);

                // The selected row gets white text and the full icon. Other rows get 0x80FFFFFF,
                // white at alpha 128, and the faded icon.
                if (mSelectedPos == position) {
                    holder.title.setTextColor(Color.WHITE);
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                } else {
                    holder.title.setTextColor(0x80FFFFFF);
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(disabledIcon, null, null, null);
                }
                break;
            }
            case TYPE_MENU_ITEM: {
                holder.title.setText(item.getTitle());
                Drawable icon = ResourcesCompat.getDrawable(context.getResources(), item.getIconId(), null);
                holder.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

                // The counter is shown only when positive; 0 or a negative value hides it.
                if (item.getCounter() > 0) {
                    holder.count.setVisibility(View.VISIBLE);
                    holder.count.setText(String.valueOf(item.getCounter()));
                } else
                    holder.count.setVisibility(View.GONE);
                // If the icon resource gives no drawable, the text colour is left unchanged too,
                // since both are set inside this check.
                if (icon != null) {
                    if (mSelectedPos == position) {
                        holder.title.setTextColor(Color.WHITE);
                        icon.setAlpha(255);
                    } else {
                        holder.title.setTextColor(0x80FFFFFF);
                        icon.setAlpha(128);
                    }
                }
                break;
            }
        }

        return convertView;
    }

    /**
     * Different from singleton template, the view holder is initiated each time
     * inflater the layout. So it will save extra time to find the component
     * after the layout is inflated.
     * 
     */
    private class ViewHolder {
        TextView title;
        TextView count;
        TextView content;
        ImageView refreshButton;
        ImageView expandButton;
        ImageView nav_setting;
    }
}
