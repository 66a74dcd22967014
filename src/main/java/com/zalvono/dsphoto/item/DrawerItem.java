/*
 * Models one entry of the navigation drawer: its row type, title, optional category id, icon and
 * the action it triggers, plus a counter that starts at 0. DrawerAction ties each action to a
 * fixed title string and icon resource. The shortest constructor resolves these through the
 * application's resources, and the others take title and icon directly.
 */
package com.zalvono.dsphoto.item;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;

public class DrawerItem {

    public enum DrawerAction {
        OFFLINE_ALBUM(0, 0, 0),
        ALBUM(1, 1, 1),
        SMART_ALBUM(2, 2, 2),
        SHARE_LINK_ALBUM(3, 3, 3),
        PHOTO_BACKUP(4, 4, 4),
        SEARCH(5, 5, 5),
        SETTINGS(6, 6, 6),
        CATEGORIES(7, 7, 7);

        /**
         * Title and icon tables are read by position, so each constant's index must stay within
         * the eight entries of both arrays.
         */
        private final int[] DRAWER_TITLES = {
                R.string.offline_album,
                R.string.albums,
                R.string.smart_album,
                R.string.str_shared_album,
                R.string.instant_upload,
                R.string.search,
                R.string.settings,
                R.string.str_portfolio,
        };

        private final int[] DRAWER_ICONS = {
                R.drawable.nav_local,
                R.drawable.nav_album,
                R.drawable.nav_smart,
                R.drawable.nav_shared,
                R.drawable.nav_upload,
                R.drawable.nav_search,
                R.drawable.nav_setting,
                R.drawable.nav_collection
        };

        private final int value;
        private final int iconId;
        private final int stringId;

        /**
         * Both resource ids come from position iconIndex of the two tables, which are initialized
         * before this body runs; SEARCH(5, 5, 5) gets R.drawable.nav_search and R.string.search.
         */
        DrawerAction(int value, int iconIndex, int stringIndex) {
            this.value = value;
            this.iconId = DRAWER_ICONS[iconIndex];
            this.stringId = DRAWER_TITLES[iconIndex];
        }

        public int getValue() {
            return this.value;
        }
        public int getIconId() {
            return this.iconId;
        }
        public int getStringId() { return this.stringId; }
    }

    public enum ItemType {
        HEADER(0),
        MENU_ITEM(1),
        PORTFOLIO_ITEM(2),
        SETTING(3);

        private final int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() { return this.value; }
    }

    private ItemType itemType;
    private String title;
    /**
     * Null unless the five-argument constructor is given one.
     */
    private String categoryId;
    private int iconId;
    private DrawerAction action;
    private int counter = 0;

    /**
     * Resolves the title text through the application context's resources and takes the icon from
     * the action.
     */
    public DrawerItem(ItemType itemType, DrawerAction action) {
        this(itemType, App.getContext().getResources().getString(action.getStringId()), action.getIconId(), action);
    }

    /**
     * Passes no category id, so it stays null.
     */
    public DrawerItem(ItemType itemType, String title, int iconId, DrawerAction action) {
        this(itemType, title, null, iconId, action);
    }

    public DrawerItem(ItemType itemType, String title, String categoryId, int iconId, DrawerAction action) {
        this.itemType = itemType;
        this.title = title;
        this.categoryId = categoryId;
        this.action = action;

        // Headers and menu items keep the given icon. Portfolio items always show the collection
        // icon whatever was passed. SETTING leaves iconId at 0.
        switch (itemType) {
            case HEADER:
                this.iconId = iconId;
                break;
            case MENU_ITEM:
                this.iconId = iconId;
                break;
            case PORTFOLIO_ITEM:
                this.iconId = R.drawable.nav_collection;
                break;
            default:
                break;
        }
    }

    public ItemType getType() { return itemType; }

    public String getTitle() {
        return title;
    }

    public String getCategoryId() { return categoryId; }

    public int getIconId() {
        return iconId;
    }

    public DrawerAction getAction() {
        return action;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

}
