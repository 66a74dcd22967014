/*
 * Hosts the main navigation drawer and swaps album-browsing fragments into a single content
 * container. onCreate builds the drawer rows from a fixed action list, filtered by login state and
 * server capabilities, and then picks the first screen. Drawer clicks go through selectItem, which
 * either replaces the root fragment after clearing the back stack or starts another activity.
 * Fragments request deeper screens through nextFragment, which stacks them, and updateTitle keeps
 * the toolbar title and navigation icon in step with the drawer and the back stack. Portfolio
 * collections are shown first from the Room cache and then from the server, and both paths
 * register albums in the shared AlbumImageManager map that fragments look up through their
 * albumMapKey argument.
 */
package com.zalvono.dsphoto;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.albumfragments.AbsAlbumFragment;
import com.zalvono.dsphoto.albumfragments.AlbumListFragment;
import com.zalvono.dsphoto.albumfragments.CategoryAlbumListFragment;
import com.zalvono.dsphoto.albumfragments.GpsGroupAlbumFragment;
import com.zalvono.dsphoto.albumfragments.MostRecentAlbumFragment;
import com.zalvono.dsphoto.albumfragments.OfflineAlbumFragment;
import com.zalvono.dsphoto.albumfragments.OfflineAlbumListFragment;
import com.zalvono.dsphoto.albumfragments.RealAlbumFragment;
import com.zalvono.dsphoto.albumfragments.SharedLinkAlbumFragment;
import com.zalvono.dsphoto.albumfragments.SharedLinkAlbumListFragment;
import com.zalvono.dsphoto.albumfragments.SmartAlbumFragment;
import com.zalvono.dsphoto.albumfragments.SmartAlbumListFragment;
import com.zalvono.dsphoto.albumfragments.TagAlbumFragment;
import com.zalvono.dsphoto.albumfragments.TagAlbumListFragment;
import com.zalvono.dsphoto.event.LoginStatusEvent;
import com.zalvono.dsphoto.instantupload.IUUpdateEvent;
import com.zalvono.dsphoto.instantupload.ui.IUTaskActivity;
import com.zalvono.dsphoto.item.DrawerItem;
import com.zalvono.dsphoto.item.DrawerItem.DrawerAction;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.WebApiConnectionManager;
import com.zalvono.dsphoto.remoteplay.ChromecastControlService;
import com.zalvono.dsphoto.remoteplay.ChromecastPlayer;
import com.zalvono.dsphoto.remoteplay.PlayerManager;
import com.zalvono.dsphoto.room.RoomIOUtils;
import com.zalvono.dsphoto.util.SchedulerProvider;
import com.zalvono.sylibx.gdprhelper.AgreementInfo;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.syphotobackup.core.PBTaskManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumListActivity extends ToolbarActivity implements AbsAlbumFragment.Callbacks, DrawerAdapter.SectionEventListener, ChromecastControlService.DisconnectCallback, GDPRHelper.Callbacks {

    public static final String KEY_VIEWMODE = "isthumbnail";

    /**
     * Rows built in onCreate; positions in this list are the positions passed to selectItem and
     * used by Drawer_offline and Drawer_album.
     */
    private List<DrawerItem> mDrawerItems;
    private DrawerAdapter mDrawerAdapter;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Title shown while the drawer is closed; updateTitle swaps in the app name while the drawer
     * is visible and restores this value afterwards.
     */
    private CharSequence mTitle;
    /**
     * Read once in onCreate and not changed afterwards; it decides which menu is built, the search
     * mode and whether the album row sends the user to login.
     */
    private boolean mIsLogined;

    /**
     * Set from onStop until the next onStart so that fragment callbacks cannot commit transactions
     * while the activity is stopped.
     */
    private boolean disableFragmentCallbacks;

    /**
     * Index of the photo-backup row in mDrawerItems, or -1 when that row was skipped;
     * updateTaskCounter does nothing while it is negative.
     */
    private int mTaskItemPos = -1;
    /**
     * Fixed positions of the offline and album rows. Both menus start with SETTINGS, OFFLINE_ALBUM
     * and ALBUM, and the filtering in onCreate only skips later entries, so these rows always land
     * at indices 1 and 2.
     */
    private static final int Drawer_offline = 1;
    private static final int Drawer_album = 2;

    /**
     * Order matters: the first three entries must stay in place for Drawer_offline and
     * Drawer_album to point at the right rows.
     */
    private final DrawerAction[] onlineModeMenu = new DrawerAction[]{
        DrawerAction.SETTINGS,
        DrawerAction.OFFLINE_ALBUM,
        DrawerAction.ALBUM,
        DrawerAction.SMART_ALBUM,
        DrawerAction.SHARE_LINK_ALBUM,
        DrawerAction.PHOTO_BACKUP,
        DrawerAction.SEARCH
    };

    private final DrawerAction[] offlineModeMenu = new DrawerAction[]{
        DrawerAction.SETTINGS,
        DrawerAction.OFFLINE_ALBUM,
        DrawerAction.ALBUM,
        DrawerAction.PHOTO_BACKUP,
        DrawerAction.SEARCH
    };

    /**
     * Player that onDisconnect switches back to when the Chromecast session drops.
     */
    final PlayerManager.LocalPlayer mLocalPlayer = new PlayerManager.LocalPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SynologyLog.d("");
        setContentView(R.layout.drawer);
        setToolBar(R.id.toolbar);
        // Player setup comes before EventBus registration because a sticky event can be delivered
        // during register and may touch the drawer or player state.
        PlayerManager.getInstance().init();
        // Acquire normal and sticky events
        EventBus.getDefault().register(this);

        mDrawerItems = new ArrayList<>();

        final AbsConnectionManager cm = AbsConnectionManager.getInstance();
        // Share and portfolio support are read once here, so the drawer built in this method does
        // not change if the server capabilities change later.
        boolean isSupportShare = cm.isSupportShare();
        boolean isSupportPortfolio = cm.isHaveWebApi();

        DrawerAction[] listItems;
        int count = 0;

        mIsLogined = Common.isLogin(this);
        if (mIsLogined) {
            count = onlineModeMenu.length;
            listItems = onlineModeMenu;
        } else {
            count = offlineModeMenu.length;
            listItems = offlineModeMenu;
        }

        // Builds one DrawerItem per surviving action. For example, a logged-in user on a server
        // without smart albums gets SETTINGS, OFFLINE_ALBUM, ALBUM, SHARE_LINK_ALBUM, PHOTO_BACKUP
        // and SEARCH, and the backup row lands at index 4.
        for (int i = 0; i < count; i++) {
            DrawerAction action = listItems[i];
            // The shared-link row needs both public sharing allowed and share support; either one
            // missing drops it.
            if (DrawerAction.SHARE_LINK_ALBUM == action && (!cm.isAllowPublicShare() || !isSupportShare)) {
                continue;
            }

            if (DrawerAction.SMART_ALBUM == action && !cm.isSupportSmartAlbum()) {
                continue;
            }

            int count1 = 0;
            // Photo backup is left out on Google TV. Otherwise its position is recorded before the
            // add below, so mTaskItemPos equals the index the row is about to get.
            if (DrawerAction.PHOTO_BACKUP == action) {
                if (Common.isGoogleTV) {
                    continue;
                }
                mTaskItemPos = mDrawerItems.size();
                count1 = PBTaskManager.getQueueSize();
            }

            DrawerItem drawerItem = new DrawerItem(DrawerItem.ItemType.MENU_ITEM, action);
            if (DrawerAction.SETTINGS == action) {
                drawerItem = new DrawerItem(DrawerItem.ItemType.SETTING, action);
            }

            // A counter is only set when the upload queue is non-empty, so an empty queue shows no
            // badge at start-up.
            if (count1 > 0) {
                drawerItem.setCounter(count1);
            }

            mDrawerItems.add(drawerItem);
        }

        // The portfolio header always comes after every menu row, and the category rows loaded
        // later are attached through the adapter's appended list rather than added here.
        if (mIsLogined && isSupportPortfolio) {
            DrawerItem item = new DrawerItem(DrawerItem.ItemType.HEADER, getString(R.string.str_portfolio), R.drawable.bt_s_refresh, null);
            mDrawerItems.add(item);
        }

        // init DrawerLayout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerAdapter = new DrawerAdapter(this, mDrawerItems, this);

        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // init ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Both drawer callbacks go through updateTitle so that the title and the navigation click
        // handler follow the drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolBar(), R.string.app_name, R.string.app_name) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                updateTitle();
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                updateTitle();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        /* Display default view */
        String categoryId = null;
        // Choice of the first screen: the offline view when the launch intent asks for it,
        // otherwise the server's home category if there is one, otherwise the album list. Users
        // who are not logged in always get the offline view.
        if (mIsLogined) {
            if (cm.isSupportCategory()) {
                WebApiConnectionManager wapicm = (WebApiConnectionManager) cm;
                categoryId = wapicm.getHomeCategory();
                // Starts the portfolio load only when categories are supported; a null or empty
                // home category still loads the list but leads to the album screen below.
                refreshPortfolioListDatabase(categoryId);
            }

            Bundle bundle = null;
            Intent intent = getIntent();
            if (intent != null) {
                bundle = intent.getExtras();
            }

            if (bundle != null && "com.zalvono.cat.dsphoto.OFFLINE_ALBUM_VIEW".equals(bundle.getString("action"))) {
                selectItem(Drawer_offline);
            } else if (!TextUtils.isEmpty(categoryId)) {
                Bundle arg = new Bundle();
                arg.putString("action", "com.zalvono.cat.dsphoto.CATEGORY_ALBUM_LIST_VIEW");
                arg.putString("albumMapKey", categoryId);
                Fragment fragment = CategoryAlbumListFragment.newInstance(arg);
                getSupportFragmentManager().beginTransaction().replace(R.id.empty, fragment).commit();
                setTitle(getString(R.string.str_portfolio));
            } else {
                selectItem(Drawer_album);
            }
        } else {
            selectItem(Drawer_offline);
        }

        // Every back stack change refreshes the title and swaps the navigation icon between back
        // arrow and drawer toggle.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> setActionBarArrowDependingOnFragmentsBackStack());

        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
    }

    /**
     * Called when the drawer opens or closes, when the back stack changes, and indirectly from
     * onBackPressed. It redraws the options menu, picks the title and then sets the navigation
     * click action. syncState runs before the icon override so that the back arrow set below wins
     * when fragments are stacked.
     */
    private void updateTitle() {
        supportInvalidateOptionsMenu();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                actionBar.setTitle(R.string.app_name);
            } else {
                actionBar.setTitle(mTitle);
            }
        }

        mDrawerToggle.syncState();

        // With stacked fragments the navigation button acts as back; at the root it opens or
        // closes the drawer instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getToolBar().setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            getToolBar().setNavigationOnClickListener((View v) -> onBackPressed());
        } else {
            getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }

                private void toggle() {
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            });
        }
    }

    /**
     * Fast path for the portfolio list. Cached collections are read from Room on the io scheduler
     * and turned into drawer rows; the cached copy is shown if it has any rows, and
     * refreshPortfolioList always runs afterwards to fetch the server list. A read failure skips
     * the cached display and goes straight to the server fetch with no local list.
     */
    protected void refreshPortfolioListDatabase(String chosenCategoryKey) {
        mDrawerAdapter.setLoading(true);

        //load collections from db
        Observable.defer(() -> RoomIOUtils.loadAlbumFromDb("[__CollectionAlbums__]", null, null, -1))
                .subscribeOn(SchedulerProvider.io())
                .flatMap(categoryList -> {
                    SynologyLog.d(" database categoryList size: "+ categoryList.size() + " , itemCount: " + categoryList.getItemCount());

                    List<DrawerItem> drawerItemList = new ArrayList<>();

                    List<ImageItem> list = categoryList.getItems();
                    AlbumItem.Album holder = null;
                    AlbumImageManager manager = AlbumImageManager.getInstance();

                    for (ImageItem item : list) {
                        drawerItemList.add(new DrawerItem(DrawerItem.ItemType.PORTFOLIO_ITEM,
                                item.getName(), item.getId(),
                                R.drawable.nav_collection,
                                DrawerAction.CATEGORIES));

                        AlbumItem.Album collection = (AlbumItem.Album) item;
                        // An album already in the shared map is updated in place rather than
                        // replaced, so objects other code already holds for that id see the new
                        // name, title and path.
                        if (manager.containsKey(collection.getId())) {
                            holder = manager.get(collection.getId());
                            holder.setId(collection.getId());
                            holder.setName(collection.getName());
                            holder.setTitle(collection.getTitle());
                            holder.setFullPath(collection.getFullPath());
                        } else {
                            manager.put(collection.getId(), collection);
                        }
                    }

                    // The cached album is passed along with the rows so that the server refresh
                    // can work out which cached collections have disappeared.
                    return Observable.just(new Pair<>((AlbumItem.Album) categoryList, drawerItemList));
                })
                .observeOn(SchedulerProvider.ui())
                .subscribe((result) -> {
                    AlbumItem.Album categoryList = result.first;
                    List<DrawerItem> drawerItemList = result.second;
                    // An empty cache leaves the loading indicator on until the server refresh
                    // finishes.
                    if (drawerItemList.size() > 0) {
                        mDrawerAdapter.setAppendedList(drawerItemList);
                        mDrawerAdapter.setLoading(false);
                        RecoverSelectedItem(chosenCategoryKey, drawerItemList);
                    }
                    refreshPortfolioList(chosenCategoryKey, categoryList);
                }, (exception) -> {
                    SynologyLog.d(" load category from db fail , e : "+ exception);
                    refreshPortfolioList(chosenCategoryKey, null);
                });
    }

    /**
     * Fetches the category list from the server on the io scheduler, then replaces the drawer's
     * appended rows and restores the selection. When no cached list was read, an empty root album
     * is registered under the collection key first so lookups by that key find an entry while the
     * fetch runs. On failure the stack trace is printed and the loading indicator is turned off,
     * leaving any cached rows on screen.
     */
    private void refreshPortfolioList(String chosenCategoryKey, AlbumItem.Album localCategoryList) {

        mDrawerAdapter.setLoading(true);

        AlbumImageManager manager = AlbumImageManager.getInstance();
        if (localCategoryList == null) {
            AlbumItem.Album holder = new AlbumItem.Album();
            holder.setName("[__CollectionAlbums__]");
            holder.setTitle("[__CollectionAlbums__]");
            holder.setId("[__CollectionAlbums__]");
            manager.put(holder.getId(), holder);
        }

        Observable.defer(() -> {
            List<DrawerItem> drawerItemList = new ArrayList<>();
            // With no cached list an empty list is used, so the removal below never matches and
            // nothing is deleted from the database.
            List<ImageItem> itemList = (localCategoryList == null ? Collections.emptyList() : localCategoryList.getItems());

            //load categories from server
            AlbumItem.Album categoryList = AbsConnectionManager.getInstance().loadCategoryList(0);

            AlbumItem.Album holder;
            List<ImageItem> list = categoryList.getItems();
            AlbumImageManager instance = AlbumImageManager.getInstance();

            // Every server item is removed from the cached items, so whatever is left afterwards
            // is a cached collection that is no longer on the server. For example, cached {A, B,
            // C} and server {A, C, D} leave {B} to delete.
            for (ImageItem item : list) {
                if (itemList.contains(item)) {
                    itemList.remove(item);
                }

                drawerItemList.add(new DrawerItem(DrawerItem.ItemType.PORTFOLIO_ITEM,
                        item.getName(), item.getId(),
                        R.drawable.nav_collection,
                        DrawerAction.CATEGORIES));

                AlbumItem.Album collection = (AlbumItem.Album) item;
                if (instance.containsKey(collection.getId())) {
                    holder = instance.get(collection.getId());
                    holder.setId(collection.getId());
                    holder.setName(collection.getName());
                    holder.setTitle(collection.getTitle());
                    holder.setFullPath(collection.getFullPath());
                } else {
                    instance.put(collection.getId(), collection);
                }
            }
            // Registers the whole server list under its own id after the individual collections.
            instance.put(categoryList.getId(), categoryList);

            //remove delete collection in database
            RoomIOUtils.deleteImageItemsInDb(itemList).subscribe();

            //save items to database
            RoomIOUtils.saveToRoom(categoryList.getItems(), "[__CollectionAlbums__]");

            return Observable.just(drawerItemList);
        })
        .subscribeOn(SchedulerProvider.io())
        .observeOn(SchedulerProvider.ui())
        .subscribe((categoryItems) -> {
            mDrawerAdapter.setAppendedList(categoryItems);
            mDrawerAdapter.setLoading(false);
            RecoverSelectedItem(chosenCategoryKey, categoryItems);
        }, (exception) -> {
            exception.printStackTrace();
            mDrawerAdapter.setLoading(false);
        });
    }

    /**
     * Restores the drawer highlight after the portfolio rows are replaced. With a category key,
     * the key's index in the new rows is offset by the adapter's menu row count; for example, key
     * "c2" in rows [c1, c2, c3] gives pos 1 and checks row 1 + menu count. A key that is not found
     * leaves pos equal to the list size, and the album screen is selected unless row 0 is
     * currently selected.
     */
    private void RecoverSelectedItem(String chosenCategoryKey, List<DrawerItem> categoryItems) {
        //recover selected item
        if (!StringUtils.isEmpty(chosenCategoryKey)) {
            int pos = 0;
            for (DrawerItem item : categoryItems) {
                if (item.getCategoryId().equals(chosenCategoryKey)) {
                    break;
                }
                pos++;
            }
            if (pos < categoryItems.size()) {
                setItemChecked(pos + mDrawerAdapter.getMenuItemCount());
            } else if (mDrawerAdapter.getSelectedItem() != 0) {
                selectItem(Drawer_album);
            }
        } else if (mDrawerAdapter.getSelectedItem() < mDrawerAdapter.getMenuItemCount()) {
            setItemChecked(mDrawerAdapter.getSelectedItem());
        } else if (mDrawerAdapter.getSelectedItem() != 0) {
            selectItem(Drawer_album);
        }
    }

    @Override
    public void refreshAppendList(View v) {
        //refresh portfolio list show in drawer
        DrawerItem selectedDrawerItem = mDrawerItems.get(mDrawerAdapter.getSelectedItem());
        String selectedCategoryId = selectedDrawerItem.getType() == DrawerItem.ItemType.PORTFOLIO_ITEM ? selectedDrawerItem.getCategoryId() : null;
        refreshPortfolioListDatabase(selectedCategoryId);
    }

    @Override
    public void expandSection(View v) {
        // The expand icon's selected state tracks whether the appended rows are shown; it is
        // flipped after the adapter call so that both stay in step.
        ImageView expand = (ImageView) v.findViewById(R.id.drawer_item_expand);
        if (expand.isSelected()) {
            mDrawerAdapter.hideAppendedList();
        } else {
            mDrawerAdapter.showAppendedList();
        }
        expand.setSelected(!expand.isSelected());
    }

    /**
     * Re-reads the upload queue size and sets it on the backup row, including zero, which
     * updateCounter in onCreate would have skipped.
     */
    private void updateTaskCounter() {
        if (mTaskItemPos < 0) {
            return;
        }
        int count = PBTaskManager.getQueueSize();
        DrawerItem item = mDrawerAdapter.getItem(mTaskItemPos);
        item.setCounter(count);
        mDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Only redraws the rows; mIsLogined and the menu contents are not rebuilt.
     */
    private void updateLoginStatus() {
        mDrawerAdapter.notifyDataSetChanged();
    }

    private void setActionBarArrowDependingOnFragmentsBackStack() {
        updateTitle();
    }

    /**
     * A new intent can switch to the offline view and can also push a fragment from its
     * fragmentArguments bundle; when both are present, the pushed fragment is stacked on top of
     * the offline view.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            final String action = bundle.getString("action");
            SynologyLog.d(" action = " + action);

            if (!TextUtils.isEmpty(action)) {
                if ("com.zalvono.cat.dsphoto.OFFLINE_ALBUM_VIEW".equals(action)) {
                    selectItem(Drawer_offline);
                }
            }
        }

        if (intent.hasExtra("fragmentArguments")) {
            Bundle arguments = intent.getBundleExtra("fragmentArguments");
            nextFragment(null, arguments);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SynologyLog.d("");
        // set activated state to last selected item
        setItemChecked(mDrawerAdapter.getSelectedItem());
        updateTaskCounter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SynologyLog.d("");

        // Re-enables the fragment callbacks that onStop turned off.
        disableFragmentCallbacks = false;
        PlayerManager pm = PlayerManager.getInstance();
        // The disconnect callback is only registered when the current player is a Chromecast
        // player.
        if (pm.getPlayer() instanceof ChromecastPlayer) {
            ChromecastControlService.getInstance().setDisconnectCallback(this);
        }
    }

    @Override
    public void onDisconnect() {
        PlayerManager pm = PlayerManager.getInstance();
        // Falls back to the local player before the finishing check, so playback is switched even
        // when no dialog can be shown.
        pm.changePlayer(mLocalPlayer);
        // A finished activity cannot show a dialog.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.error)
                .setMessage(R.string.error_chromecast_disconnect)
                .setPositiveButton(R.string.yes, null)
                .create()
                .show();
    }

    @Override
    protected void onStop() {
        // Set before super.onStop so that any callback triggered during stopping is already
        // ignored; committing a fragment transaction after the state has been saved makes commit()
        // throw.
        disableFragmentCallbacks = true;
        super.onStop();

        SynologyLog.d("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SynologyLog.d("");

        // Matches the register call in onCreate; without it the bus would keep delivering events
        // to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pops every back stack entry synchronously, so the transaction that follows starts from the
     * root.
     */
    public void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Opens the login screen through an implicit action and closes this activity. CLEAR_TOP drops
     * activities above an existing login instance, and the from_logout extra is only added when
     * isLogout is true.
     */
    protected void onShowLoginAndFinish(boolean isLogout) {
        Intent intent = new Intent("com.zalvono.cat.dsphoto.LOGIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (isLogout) {
            intent.putExtra("from_logout", true);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in order: first it closes an open drawer, then it pops a stacked
        // fragment, and only at the root does it leave the app.
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            onLeaveApp();
        }
    }

    /**
     * Releases the shared player before the default back handling finishes the activity.
     */
    private void onLeaveApp() {
        PlayerManager.getInstance().destroy();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.isDrawerIndicatorEnabled()) {
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        if (item.getItemId() == android.R.id.home) {
            // Home pops one stacked fragment when there is one. Otherwise the next check routes it
            // through onBackPressed, which closes the drawer or leaves the app.
            if (getSupportFragmentManager().popBackStackImmediate()) {
                return true;
            }
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void nextFragment(Fragment currentFragment, Bundle arguments) {
        if (disableFragmentCallbacks) {
            return;
        }

        String action = arguments.getString("action");
        Fragment nextFragment = getFragmentByAction(action);
        nextFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.empty, nextFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void backToLastFragment() {
        if (disableFragmentCallbacks) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return;
        }

        onBackPressed();
    }

    /**
     * Maps an action string to a new, empty fragment; nextFragment sets its arguments. Any action
     * not listed gives null.
     */
    private Fragment getFragmentByAction(String action) {
        Fragment fragment;
        switch (action) {
        case "com.zalvono.cat.dsphoto.TAG_ALBUM_VIEW":
            fragment = new TagAlbumFragment();
            break;

        case "com.zalvono.cat.dsphoto.ALBUM_GPS_GROUP":
            fragment = new GpsGroupAlbumFragment();
            break;

        case "com.zalvono.cat.dsphoto.ALBUM_MOST_RECENT":
            fragment = new MostRecentAlbumFragment();
            break;

        case "com.zalvono.cat.dsphoto.ALBUM_VIEW":
            fragment = new RealAlbumFragment();
            break;

        case "com.zalvono.cat.dsphoto.TAG_ALBUM_LIST_VIEW":
            fragment = new TagAlbumListFragment();
            break;

        case "com.zalvono.cat.dsphoto.SHARE_LINK_ALBUM_VIEW":
            fragment = new SharedLinkAlbumFragment();
            break;

        case "com.zalvono.cat.dsphoto.SMART_ALBUM_VIEW":
            fragment = new SmartAlbumFragment();
            break;

        case "com.zalvono.cat.dsphoto.OFFLINE_ALBUM_VIEW":
            fragment = new OfflineAlbumFragment();
            break;

        case "com.zalvono.cat.dsphoto.CATEGORY_ALBUM_LIST_VIEW":
            fragment = new CategoryAlbumListFragment();
            break;

        default:
            fragment = null;
        }
        return fragment;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DrawerItem item = mDrawerItems.get(position);
            // A header click re-checks the previous selection, since the ListView would otherwise
            // move the highlight onto the header, and then toggles the portfolio section.
            if (DrawerItem.ItemType.HEADER == item.getType()) {
                setItemChecked(mDrawerAdapter.getSelectedItem());
                expandSection(view);
            } else {
                // Without a login the album row leads to the login screen, flagged as coming from
                // logout, instead of opening the album list.
                if (!mIsLogined && DrawerAction.ALBUM == item.getAction()) {
                    onShowLoginAndFinish(true);
                } else {
                    selectItem(position);
                }
            }
        }
    }

    /**
     * Four of the actions replace the root content with a list fragment whose albumMapKey names a
     * root album in AlbumImageManager; that root is created on first use and reused afterwards.
     * CATEGORIES goes through onCategoryChosen, and every other action starts an activity through
     * actionForDrawerItems without changing the content or the highlight.
     */
    private void selectItem(int position) {
        SynologyLog.d(" position = " + position);

        Fragment fragment = null;
        AlbumImageManager manager = AlbumImageManager.getInstance();

        AlbumItem.Album folder;
        DrawerAction action = mDrawerItems.get(position).getAction();
        switch (action) {
        case ALBUM:
            if (manager.get("[__TopLevelAlbums__]") == null) {
                folder = new AlbumItem.Album();
                folder.setName("[__TopLevelAlbums__]");
                folder.setId("[__TopLevelAlbums__]");
                manager.put("[__TopLevelAlbums__]", folder);
            }
            Bundle arg = new Bundle();
            arg.putString("action", "com.zalvono.cat.dsphoto.ALBUM_VIEW");
            arg.putString("albumMapKey", "[__TopLevelAlbums__]");
            fragment = AlbumListFragment.newInstance(arg);
            break;

        case OFFLINE_ALBUM:
            // The offline root is stored under a different key from its name and is marked with
            // setIsManager(true), unlike the other roots.
            if (manager.get("__[root_album]__") == null) {
                folder = new AlbumItem.Album();
                folder.setName("[__OfflineAlbums__]");
                folder.setIsManager(true);
                folder.setId("__[root_album]__");
                manager.put("__[root_album]__", folder);
            }
            arg = new Bundle();
            arg.putString("action", "com.zalvono.cat.dsphoto.OFFLINE_ALBUM_VIEW");
            arg.putString("albumMapKey", "__[root_album]__");
            fragment = OfflineAlbumListFragment.newInstance(arg);
            break;

        case SHARE_LINK_ALBUM:
            // The shared and smart roots get only a name, with no id set, unlike the album and
            // offline roots.
            if (manager.get("[__SharedAlbums__]") == null) {
                folder = new AlbumItem.Album();
                folder.setName("[__SharedAlbums__]");
                manager.put("[__SharedAlbums__]", folder);
            }
            arg = new Bundle();
            arg.putString("action", "com.zalvono.cat.dsphoto.SHARE_LINK_ALBUM_VIEW");
            arg.putString("albumMapKey", "[__SharedAlbums__]");
            fragment = SharedLinkAlbumListFragment.newInstance(arg);
            break;

        case SMART_ALBUM:
            if (manager.get("[__SmartAlbums__]") == null) {
                folder = new AlbumItem.Album();
                folder.setName("[__SmartAlbums__]");
                manager.put("[__SmartAlbums__]", folder);
            }
            arg = new Bundle();
            arg.putString("action", "com.zalvono.cat.dsphoto.SMART_ALBUM_VIEW");
            arg.putString("albumMapKey", "[__SmartAlbums__]");
            fragment = SmartAlbumListFragment.newInstance(arg);
            break;

        case CATEGORIES:
            onCategoryChosen(mDrawerItems.get(position));
            setItemChecked(position);
            return;

        default:
            actionForDrawerItems(action);
            return;
        }

        // Highlight the selected item, update the title, and close the drawer
        clearBackStack();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.empty, fragment);
        transaction.commit();

        // The title comes from the drawer row itself and is kept in mTitle by setTitle so
        // updateTitle can restore it.
        setTitle(mDrawerItems.get(position).getTitle());
        setItemChecked(position);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Keeps the ListView check state and the adapter's selected index the same; other methods read
     * the selection back from the adapter.
     */
    private void setItemChecked(int position) {
        mDrawerList.setItemChecked(position, true);
        mDrawerAdapter.setSelectedItem(position);
        mDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Only PHOTO_BACKUP, SETTINGS and SEARCH start an activity; any other action returns early
     * without closing the drawer.
     */
    private void actionForDrawerItems(DrawerAction item) {
        Intent intent;
        switch (item) {
        case PHOTO_BACKUP:
            intent = new Intent(this, IUTaskActivity.class);
            break;

        case SETTINGS:
            intent = new Intent(this, PreferenceWithHeaders.class);
            break;

        case SEARCH:
            Bundle bundle = new Bundle();
            // Search runs online or offline depending on the login state read in onCreate.
            if (mIsLogined)
                bundle.putString("search_mode", "online_search");
            else
                bundle.putString("search_mode", "offline_search");

            intent = new Intent(this, SearchActivity.class);
            intent.putExtras(bundle);
            break;

        default:
            return;
        }

        mDrawerLayout.closeDrawer(mDrawerList);
        startActivity(intent);
    }

    /**
     * Uses the shared album for this category id if one exists; otherwise builds one from the
     * drawer row, with the category id also used as its full path, and registers it so the
     * fragment can find it through albumMapKey.
     */
    private void onCategoryChosen(DrawerItem item) {
        AlbumImageManager manager = AlbumImageManager.getInstance();
        AlbumItem.Album category = manager.get(item.getCategoryId());
        if (category == null) {
            category = new AlbumItem.Album();
            category.setId(item.getCategoryId());
            category.setName(item.getTitle());
            category.setTitle(item.getTitle());
            category.setFullPath(item.getCategoryId());
            manager.put(item.getCategoryId(), category);
        }

        Bundle arg = new Bundle();
        arg.putString("action", "com.zalvono.cat.dsphoto.CATEGORY_ALBUM_LIST_VIEW");
        arg.putString("albumMapKey", category.getId());
        Fragment fragment = CategoryAlbumListFragment.newInstance(arg);

        // As in selectItem, the back stack is cleared so the category list becomes the root
        // screen; the row is highlighted by the caller.
        clearBackStack();
        getSupportFragmentManager().beginTransaction().replace(R.id.empty, fragment).commit();

        setTitle(getString(R.string.str_portfolio));
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so updateTitle can put this title back after the drawer closes.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the toggle can update its drawer indicator.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    //subscribe to event for update task count
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstantUploadJobServiceEvent(IUUpdateEvent event) {
        // Only action 0 refreshes the backup counter; other upload events are ignored here.
        if (event.action() == 0) {
            updateTaskCounter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginExceptionEvent(LoginStatusEvent event) {
        SynologyLog.d(" onLoginStatusEvent: "+ event.action());
        
        // remove sticky event cache so that it is not received again 
        // when come back from background to foreground
        EventBus.getDefault().removeStickyEvent(LoginStatusEvent.class);
        
        // Only action 0 redraws the drawer; other login status actions are only logged.
        if (event.action() == 0) {
            updateLoginStatus();
        }
    }

    @Override
    public void onGDPRAgreed(boolean fromDialog, AgreementInfo agreementInfo, Bundle bundle) {

    }
}
