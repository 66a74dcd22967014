/*
 * An activity that lists login history entries and servers found on the local network under two
 * headers, and returns the row the user taps to the caller. Each onResume reloads history from
 * ShareHistoryManager and restarts the FindHost search. When the search completes, its callback
 * rebuilds the network list, sorts it and rebinds the adapter. A multicast lock is held from the
 * start of each search until the next search or onDestroy. Choosing a row puts its fields into the
 * launching intent as result extras and finishes the activity.
 */
package com.zalvono.sylib.history.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.R;
import com.zalvono.sylib.history.ShareHistoryManager;
import com.zalvono.sylib.history.SynoApplication;
import com.zalvono.sylib.history.task.FindHost;
import com.zalvono.sylib.history.task.NASInfo;
import com.zalvono.sylib.history.util.BroadcastLocker;
import com.zalvono.sylib.history.util.BroadcastLockerFactory;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProfileActivity extends AppCompatActivity {
    /**
     * Keys of the result Bundle that onSelectProfile writes into the returned intent.
     */
    public static final String KEY_IP = "ip";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_IS_HTTPS = "isHttps";
    public static final String KEY_ADMIN_HTTP_PORT = "adminHttpPort";
    public static final String KEY_ADMIN_HTTPS_PORT = "adminHttpsPort";

    private BroadcastLocker mLock = null;
    private FindHost mFindHost;
    private ProfileListAdapter mProfileListAdapter;
    private MaterialProgressBar mProgressBar;
    private ShareHistoryManager mShareHistoryManager;
    /**
     * History and network rows are kept in separate lists so that either can be rebuilt alone;
     * bind merges both into the adapter.
     */
    private final List<ProfileModel> mHistoryProfileList = new ArrayList<>();
    private final List<ProfileModel> mDsInLanProfileList = new ArrayList<>();
    /**
     * Handed to the adapter in onCreate; it is filled only through the adapter's own clear,
     * addHeader and add calls in bind.
     */
    private final List<ProfileModel> mProfileModelList = new ArrayList<>();

    /**
     * Row kinds shown by the adapter; the click listener ignores header rows.
     */
    public enum ProfileType {
        PROFILE_HEADER(0), PROFILE_HISTORY(1), PROFILE_DS_IN_LAN(2);

        private final int value;

        ProfileType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_profile);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_history);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.history);

        mShareHistoryManager = ShareHistoryManager.getInstance(getApplicationContext(), SynoApplication.getHistoryAppName(getApplicationContext().getPackageName()));
        mProfileListAdapter = new ProfileListAdapter(this, mProfileModelList);
        mProgressBar = (MaterialProgressBar) findViewById(R.id.progress);
        mProgressBar.setVisibility(View.GONE);

        ListView resultList = (ListView) findViewById(R.id.profile_list);
        resultList.setTextFilterEnabled(true);
        resultList.setClickable(true);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ProfileModel model = mProfileListAdapter.getItem(position);

                // Section headers are list rows too, so tapping one must not count as a selection.
                if (model == null || model.getType() == ProfileType.PROFILE_HEADER) {
                    return;
                }

                onSelectProfile(model);
            }
        });

        resultList.setAdapter(mProfileListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both sources are refreshed every time the activity returns to the foreground, so history
        // edited elsewhere and newly started servers both appear.
        findHistory();
        findHost();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the search thread started by the most recent findHost call so that it cannot call
        // back into a destroyed activity.
        mFindHost.endThread();

        if (mLock != null) {
            mLock.release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history_profilelist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.refresh) {
            // Refresh only restarts network discovery; the history section is kept as loaded in
            // onResume.
            findHost();
        } else if (i == R.id.delete_all) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_login_address_ever_login)
                    .setMessage(R.string.remove_all)
                    .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears both storage and the in-memory list; the rebind then shows an
                            // empty history section and leaves the network rows unchanged.
                            mShareHistoryManager.deleteAllHistory();
                            mHistoryProfileList.clear();
                            bind();
                        }
                    })
                    .setNegativeButton(R.string.str_no, null).show();
        }

        return true;
    }

    /**
     * Each stored HistoryRecord becomes a PROFILE_HISTORY row carrying address, account, password
     * and https flag. No name or admin ports are set for these rows.
     */
    private void findHistory() {
        mHistoryProfileList.clear();
        final List<HistoryRecord> recordList = mShareHistoryManager.getAllHistory();
        for (HistoryRecord historyRecord : recordList) {
            final ProfileModel model = new ProfileModel();
            // set type
            model.setType(ProfileType.PROFILE_HISTORY);
            // set address
            model.setAddress(historyRecord.getDisplayAddress());
            // set account
            model.setAccount(historyRecord.getAccount());
            // set password
            model.setPassword(historyRecord.getPassword());
            // set https
            model.setHttps(historyRecord.isHttps());
            
            mHistoryProfileList.add(model);
        }

        bind();
    }

    private void findHost() {
        // The bar stays visible until this search's onComplete hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        // Multicast reception must be held open while the host search runs; each call releases the
        // previous lock before taking a new one, and the last one is released in onDestroy.
        if (mLock != null) {
            mLock.release();
        }
        if (mFindHost != null) {
            mFindHost.endThread();
        }
        mLock = BroadcastLockerFactory.getMulticastLock(this);
        mLock.acquire();
        mFindHost = new FindHost() {
            public void onComplete() {
                // Runs when the search finishes and turns the collected host map into network
                // rows.
                final Map<String, NASInfo> dsMap = getDSInfoList();

                // The list is rebuilt from scratch on each completion, so servers that did not
                // answer this search disappear from it.
                mDsInLanProfileList.clear();
                synchronized (mDsInLanProfileList) {
                    for (NASInfo dsObject : dsMap.values()) {
                        // A host is listed only if it reported a usable IP and its OS name is not
                        // "SRM".
                        if (dsObject.isIPAvailable() && !"SRM".equals(dsObject.getOSName())) {
                            final ProfileModel model = new ProfileModel();
                            // set type
                            model.setType(ProfileType.PROFILE_DS_IN_LAN);
                            // set address
                            model.setAddress(dsObject.getDSIP());
                            // set name
                            model.setName(dsObject.getDSName());
                            // set admin port, falling back to the default when none is reported
                            long adminPort = dsObject.getAdminPort();
                            // A reported admin port of 0 means none was given, so 5000 is used
                            // instead; a port of 5001 is kept as is. Only the HTTP admin port is
                            // set here, and the HTTPS port is left untouched.
                            if (adminPort == 0) {
                                adminPort = 5000;
                            }
                            model.setAdminHttpPort(adminPort);
                            mDsInLanProfileList.add(model);
                        }
                    }

                    // sorting
                    Collections.sort(mDsInLanProfileList, new Comparator<ProfileModel>() {
                        @Override
                        public int compare(ProfileModel lhs, ProfileModel rhs) {
                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        }
                    });

                    // Rebinding redraws both sections, so the history rows are shown again
                    // alongside the new network rows.
                    bind();
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        };

        mFindHost.startWork();
    }

    /**
     * Reuses the intent that started this activity as the result carrier. All six fields are
     * copied whatever the row type, so the caller receives whatever a network row holds for
     * account, password and https.
     */
    public void onSelectProfile(ProfileModel model) {
        final Intent intent = getIntent();
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_IP, model.getAddress());
        bundle.putString(KEY_ACCOUNT, model.getAccount());
        bundle.putString(KEY_PASSWORD, model.getPassword());
        bundle.putBoolean(KEY_IS_HTTPS, model.isHttps());
        bundle.putLong(KEY_ADMIN_HTTP_PORT, model.getAdminHttpPort());
        bundle.putLong(KEY_ADMIN_HTTPS_PORT, model.getAdminHttpsPort());
        intent.putExtras(bundle);

        // Stops the running search before finishing so that its onComplete does not rebind a
        // closing activity.
        mFindHost.endThread();

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds the whole adapter in a fixed order: history header, history rows, network header,
     * then network rows. Both headers are added even when their section is empty.
     */
    private void bind() {
        mProfileListAdapter.clear();

        mProfileListAdapter.addHeader(getString(R.string.history));
        for (ProfileModel model : mHistoryProfileList) {
            mProfileListAdapter.add(model);
        }

        mProfileListAdapter.addHeader(getString(R.string.login_ds_in_lan));
        for (ProfileModel model : mDsInLanProfileList) {
            mProfileListAdapter.add(model);
        }

        mProfileListAdapter.notifyDataSetChanged();
    }

    /**
     * Removes one history entry from the in-memory list and from storage.
     */
    public void onDeleteSelectedHistory(ProfileModel model) {
        if (model == null) {
            return;
        }

        mHistoryProfileList.remove(model);

        // Rows show the display address, so it is parsed back to the original host that the stored
        // record uses. If parsing fails, the displayed address is used unchanged.
        String address = model.getAddress();
        try {
            SynoURL synoURL = new SynoURL(model.getAddress());
            address = synoURL.getOriginalHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The record used for deletion is built from host and account only; its password argument
        // is passed empty.
        final HistoryRecord historyRecord = new HistoryRecord(address, model.getAccount(), "");
        mShareHistoryManager.deleteHistory(historyRecord);
    }
}
