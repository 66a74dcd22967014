/*
 * Shows a pick list of saved login records and of hosts found on the local network, and returns
 * the chosen one to the caller as activity result extras. Each resume or refresh loads records
 * from ShareHistoryManager into one list and starts a FindHost discovery, under a multicast lock,
 * that fills a second list when it completes. bind() then merges both lists, each under its own
 * header row, into the list that ProfileListAdapter displays. Deleting records goes through the
 * same history manager and list, and the D-pad handler moves focus between a history row and its
 * shortcut icon.
 */
package com.zalvono.dsphoto;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.lib.task.FindHost;
import com.zalvono.lib.task.NASInfo;
import com.zalvono.lib.util.BroadcastLocker;
import com.zalvono.lib.util.BroadcastLockerFactory;
import com.zalvono.lib.util.SynoURL;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProfileActivity extends ToolbarActivity
{
    private MaterialProgressBar     mProgressBar;
    private ListView                mProfileListView;
    private ProfileListAdapter      mProfileListAdapter;
    /**
     * Passed to mProfileListAdapter as its backing list, so bind() rebuilds it through the adapter
     * rather than directly.
     */
    private List<ProfileModel>      mProfileModelList;
    /**
     * History rows; replaced by a new list on each findHistory() and cleared by delete-all.
     */
    private List<ProfileModel>      mHistoryProfileList;
    /**
     * Discovered hosts, replaced by each completed search and sorted by name; bind() copies this
     * list into the adapter after the history rows.
     */
    private List<ProfileModel>      mDsInLanProfileList;
    private ShareHistoryManager     mShareHistoryManager;
    /**
     * Row currently selected with the D-pad, set only when that row's shortcut icon is shown
     * (history rows) and null otherwise; onKeyDown uses it to move focus onto and off the icon.
     */
    private View                    currentSelectView;
    private FindHost                mFindHost;
    /**
     * Multicast lock held while discovery runs; released before a new search starts and in
     * onDestroy.
     */
    private BroadcastLocker         mLock = null;

    /**
     * Row kinds; getValue() is used directly as the adapter's view type, so values must stay 0 to
     * 2 to match ProfileListAdapter's type constants and its view type count of 3.
     */
    public enum ProfileType
    {
        PROFILE_HEADER(0),
        PROFILE_HISTORY(1),
        PROFILE_DS_IN_LAN(2);

        private final int value;

        ProfileType(int newValue)
        {
            value = newValue;
        }
        public int getValue() { return value; }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listview_toolbar);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.history);

        mShareHistoryManager = ShareHistoryManager.getInstance(this.getApplicationContext(), "com.zalvono.dsphoto");
        mProfileModelList       = new ArrayList<>();
        mHistoryProfileList     = new ArrayList<>();
        mDsInLanProfileList     = new ArrayList<>();
        mProfileListAdapter     = new ProfileListAdapter(this, mProfileModelList);

        mProgressBar =  (MaterialProgressBar)findViewById(R.id.progress);
        mProgressBar.setVisibility(View.GONE);

        mProfileListView = (ListView)findViewById(R.id.profile_list);
        mProfileListView.setTextFilterEnabled(true);
        mProfileListView.setClickable(true);
        mProfileListView.setItemsCanFocus(true);

        mProfileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Header rows carry no connection data, so clicks on them are ignored; with two
                // history records the headers sit at positions 0 and 3.
                ProfileModel item = mProfileListAdapter.getItem(position);
                if (item.getType() == ProfileType.PROFILE_HEADER)
                {
                    return;
                }
                onSelectProfile(item);
            }
        });

        mProfileListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Rows keep a ViewHolder in their tag; a header's holder has no shortCut, so
                // selecting a header leaves currentSelectView null.
                if (view.getTag() != null)
                {
                    ProfileListAdapter.ViewHolder viewHolder = (ProfileListAdapter.ViewHolder) view.getTag();
                    if (viewHolder != null && viewHolder.shortCut != null && viewHolder.shortCut.isShown())
                    {
                        currentSelectView = view;
                        return;
                    }
                }
                currentSelectView = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        mProfileListView.setAdapter(mProfileListAdapter);
    }


    @Override
    public boolean onKeyDown( int iKeyCode, KeyEvent keyEvent)
    {
        // Returning true consumes the key so the list does not also move its selection.
        switch (iKeyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Up, down or left while the shortcut icon has focus hands focus back to the list
                // and makes the icon unfocusable again, so ordinary list navigation resumes.
                if (currentSelectView != null)
                {
                    ProfileListAdapter.ViewHolder viewHolder = (ProfileListAdapter.ViewHolder) currentSelectView.getTag();
                    if (viewHolder.shortCut.hasFocus())
                    {
                        viewHolder.shortCut.clearFocus();
                        viewHolder.shortCut.setFocusable(false);
                        mProfileListView.requestFocus();
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right on a selected history row moves focus from the list to its shortcut icon,
                // making the icon focusable first.
                if (currentSelectView != null)
                {
                    ProfileListAdapter.ViewHolder viewHolder = (ProfileListAdapter.ViewHolder) currentSelectView.getTag();
                    mProfileListView.clearFocus();
                    viewHolder.shortCut.setFocusable(true);
                    viewHolder.shortCut.requestFocus();
                    return true;
                }
                break;
        }

        return super.onKeyDown(iKeyCode, keyEvent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, so returning to the screen reloads records and restarts discovery.
        findHistory();
        findHost();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the running search and frees the multicast lock so neither outlives the activity.
        mFindHost.endThread();
        if(this.mLock!=null)
            this.mLock.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_profilelist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.refresh:
                findHistory();
                findHost();
                break;

            // After confirmation every stored record is deleted and the history rows vanish;
            // discovered hosts remain because bind() still adds mDsInLanProfileList.
            case R.id.delete_all:
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mShareHistoryManager.deleteAllHistory();
                        mHistoryProfileList.clear();
                        bind();
                    }
                };

                new AlertDialog.Builder(this)
                        .setTitle(R.string.profile)
                        .setMessage(R.string.remove_all_confirm)
                        .setPositiveButton(R.string.str_yes, listener)
                        .setNegativeButton(R.string.str_no, null)
                        .show();
        }
        // Every item, handled or not, reports the event as consumed.
        return true;
    }

    private void findHistory()
    {
        // A fresh list on each call, so records from an earlier load are not shown twice.
        mHistoryProfileList = new ArrayList<>();
        List<HistoryRecord> historyRecords = mShareHistoryManager.getAllHistory();
        Iterator<HistoryRecord> iter = historyRecords.iterator();

        while (iter.hasNext())
        {
            HistoryRecord historyRecord = iter.next();
            ProfileModel model = new ProfileModel();
            // Ports and name are not set here, so history rows keep adminHttpPort and
            // adminHttpsPort at 0 and a null name.
            model.setType(ProfileType.PROFILE_HISTORY);
            model.setAddress(historyRecord.getDisplayAddress());
            model.setAccount(historyRecord.getAccount());
            model.setPassword(historyRecord.getPassword());
            model.setHttps(historyRecord.isHttps());
            mHistoryProfileList.add(model);
        }
        // Binds at once so history shows before discovery finishes.
        bind();
    }

    private void findHost()
    {
        // The spinner stays visible until onComplete hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        // Releasing the old lock and ending the old search first keeps a refresh from leaving two
        // searches or two acquired locks running.
        if (this.mLock != null)
            this.mLock.release();
        if (mFindHost != null)
            mFindHost.endThread();
        this.mLock = BroadcastLockerFactory.getMulticastLock(this);
        this.mLock.acquire();
        mFindHost = new FindHost()
        {
            @Override
            public void onComplete()
            {
                Map<String, NASInfo> infoList = this.getDSInfoList();
                mDsInLanProfileList = new ArrayList<>();

                // Holds the map's monitor through iteration, sort and rebind, so entries are read
                // and displayed from one consistent state.
                synchronized (infoList)
                {
                    for (NASInfo dsInfo : infoList.values())
                    {
                        // Router (SRM) devices are not listed
                        if (dsInfo.isIPAvailable() && !"SRM".equals(dsInfo.getOSName()))
                        {
                            ProfileModel model = new ProfileModel();
                            model.setType(ProfileType.PROFILE_DS_IN_LAN);
                            model.setAddress(dsInfo.getDSIP());
                            model.setName(dsInfo.getDSName());
                            long adminPort = dsInfo.getAdminPort();
                            // An admin port of 0 is replaced by 5000, so every LAN row carries a
                            // nonzero HTTP port.
                            if(adminPort==0)
                                adminPort = 5000L;
                            model.setAdminHttpPort(adminPort);
                            mDsInLanProfileList.add(model);
                        }
                    }

                    // Case-insensitive by name, so for example "alpha" sorts before "Beta".
                    Collections.sort(mDsInLanProfileList, new Comparator<ProfileModel>()
                    {
                        @Override
                        public int compare(final ProfileModel o1, final ProfileModel o2)
                        {
                            return o1.getName().compareToIgnoreCase(o2.getName());
                        }
                    });

                    bind();
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        };

        mFindHost.startWork();
    }

    public void onSelectProfile(final ProfileModel profileModel)
    {
        // Reuses the intent that started this activity as the result, so the caller gets the
        // connection extras added to it.
        Intent intent = getIntent();

        Bundle bundle = new Bundle();
        bundle.putString("ip", profileModel.getAddress());
        // For a history row both ports are 0 because findHistory never sets them; for a LAN row
        // adminHttpsPort is 0.
        bundle.putLong("adminHttpPort", profileModel.getAdminHttpPort());
        bundle.putLong("adminHttpsPort", profileModel.getAdminHttpsPort());
        bundle.putString("account", profileModel.getAccount());
        bundle.putString("password", profileModel.getPassword());
        bundle.putBoolean("isHttps", profileModel.isHttps());

        intent.putExtras(bundle);
        // The search is stopped before finishing, so discovery does not keep running once a
        // profile is chosen.
        mFindHost.endThread();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void bind()
    {
        // Rows come out as history header, history rows, LAN header, LAN rows; for example 2
        // records and 1 host give header 0, records 1 and 2, header 3, host 4.
        mProfileListAdapter.clear();
        mProfileListAdapter.addHeader(getString(R.string.history));
        List<ProfileModel> historyList = mHistoryProfileList;
        if (historyList != null && historyList.size() > 0)
        {
            for (ProfileModel model : historyList)
                mProfileListAdapter.add(model);
        }

        mProfileListAdapter.addHeader(getString(R.string.login_ds_in_lan));
        List<ProfileModel> lanList = mDsInLanProfileList;
        if (lanList != null && lanList.size() > 0)
        {
            for (ProfileModel model : lanList)
                mProfileListAdapter.add(model);
        }

        mProfileListAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the adapter after it has removed the row; this drops the model from the source
     * list and deletes the stored record, but does not rebind.
     */
    public void onDeleteSelectedHistory(ProfileModel historyProfile)
    {
        if (historyProfile == null)
            return;

        // Matches by ProfileModel.equals, which compares name, address and both ports only;
        // history rows all have a null name and zero ports, so the first row with the same address
        // is removed.
        mHistoryProfileList.remove(historyProfile);

        // Rebuilds the stored record's host and path from address, protocol and ports, which then
        // form the HistoryRecord used as the deletion key.
        SynoURL surl = SynoURL.composeValidURL(historyProfile.getAddress(), historyProfile.isHttps(),
                (int) historyProfile.getAdminHttpPort(), (int) historyProfile.getAdminHttpsPort());
        HistoryRecord historyRecord = new HistoryRecord(surl.getOriginalHost(), historyProfile.getAccount(), surl.getPath());
        mShareHistoryManager.deleteHistory(historyRecord);
    }
}
