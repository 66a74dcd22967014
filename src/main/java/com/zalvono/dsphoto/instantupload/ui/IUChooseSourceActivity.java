/*
 * Lets the user pick which folders to back up: the DCIM entry plus any non-DCIM external folders,
 * starting from the choices passed in the launching intent. `initializeItems` scans the device's
 * folders on a background task while a progress dialog shows, marks each folder unchecked, then
 * re-marks the initial choices as checked. Once the scan finishes it hands the list to a
 * `FilePathAdapter`. `onOkClick` reads the final check states back from that adapter and returns
 * them as result extras, while cancel or Up returns `RESULT_CANCELED` with no data.
 */
package com.zalvono.dsphoto.instantupload.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.instantupload.IUUtilities;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig;
import com.zalvono.syphotobackup.util.PBUtils;
import com.zalvono.widget.UnCancelableAsyncTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IUChooseSourceActivity extends ToolbarActivity {

    /**
     * Keys for intent extras: the INITIAL_* ones are read from the launching intent, and the
     * UPDATED_* ones are written into the result intent by `onOkClick`.
     */
    public static final String INITIAL_DCIM = "initial_dcim";
    public static final String INITIAL_EXTERNAL = "initial_external";
    public static final String UPDATED_DCIM = "updated_dcim";
    public static final String UPDATED_EXTERNAL = "updated_external";

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private FilePathAdapter adapter;

    private boolean initialDCIMSelected;
    private Set<String> initialCustomFolderSetExternal;
    /**
     * Every folder row the list shows: the scanned non-DCIM folders plus any initially chosen
     * path. It is filled on the background thread and only read after `onPostExecute` builds the
     * adapter.
     */
    private Set<String> setExternalUnion = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instant_upload_choose_source);
        setToolBar(R.id.toolbar);
        setTitle(R.string.backup_custom);
        setupViews();
        initializeItems();
    }

    private void setupViews() {
        recyclerView = findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initializeItems() {
        // With no extra given, DCIM starts checked. The external set arrives as one string and is
        // turned into a set by `InstantUploadConfig`.
        initialDCIMSelected = getIntent().getBooleanExtra(INITIAL_DCIM, true);
        initialCustomFolderSetExternal = InstantUploadConfig.StringToSet(getIntent().getStringExtra(INITIAL_EXTERNAL));


        new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this)) {
            private Map<String, Boolean> mapCheckedExternal = new HashMap<>();

            @Override
            protected Void doInBackground(Void... voids) {
                List<Set<String>> lstExternal = PBUtils.categorizeAllFolders(IUChooseSourceActivity.this);
                // Only the NON_DCIM_EXTERNAL category of the scan is listed; DCIM gets a single
                // entry of its own.
                setExternalUnion.addAll(lstExternal.get(IUUtilities.NON_DCIM_EXTERNAL));

                for (String path : setExternalUnion) {
                    mapCheckedExternal.put(path, false);
                }

                // Runs after the loop that marks folders unchecked, so an initially chosen folder
                // ends up true. A chosen folder the scan did not find is added to the union, so it
                // still gets a row.
                for (String path : initialCustomFolderSetExternal) {
                    mapCheckedExternal.put(path, true);
                    setExternalUnion.add(path);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter is built on the UI thread, only after both the union and the check
                // map are complete.
                adapter = new FilePathAdapter(setExternalUnion, mapCheckedExternal, initialDCIMSelected);
                recyclerView.setAdapter(adapter);
            }
        }.execute();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up button acts the same as Cancel: no result data, then finish.
        if (item.getItemId() == android.R.id.home) {
            onCancelClick(null);
        }
        return false;
    }

    public void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onOkClick(View v) {
        // Works on a copy of the union, so unchecked paths can be removed without shrinking the
        // list the adapter shows.
        Set<String> customFolderSetExternal = new HashSet<>();
        customFolderSetExternal.addAll(setExternalUnion);

        boolean dcimChecked = adapter.isDcimChecked();
        for (Iterator<String> iterator = customFolderSetExternal.iterator(); iterator.hasNext(); ) {
            String path = iterator.next();
            if (!adapter.getExternalItemChecked(path)) {
                iterator.remove();
            }
        }

        // At least one source is required. With DCIM unchecked and no folder left, a toast appears
        // and the activity stays open.
        if (dcimChecked == false && customFolderSetExternal.size() == 0) {
            Toast.makeText(this, R.string.warn_nothing_chosen, Toast.LENGTH_SHORT).show();
            return;
        }


        Intent data = new Intent();
        data.putExtra(UPDATED_DCIM, adapter.isDcimChecked());
        // The chosen paths go back as one string through `InstantUploadConfig.SetToString`, the
        // same form `INITIAL_EXTERNAL` is parsed from.
        data.putExtra(UPDATED_EXTERNAL, InstantUploadConfig.SetToString(customFolderSetExternal));
        setResult(RESULT_OK, data);
        finish();
    }
}
