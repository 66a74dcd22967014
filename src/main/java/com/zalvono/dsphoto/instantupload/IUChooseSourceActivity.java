/*
 * Lets the user choose the backup sources: the DCIM flag plus a set of external folders, starting
 * from the choices passed in the launching intent and returning the new choices as the activity
 * result. A background task gathers the non-DCIM external folders and builds a path-to-checked
 * map, and its completion creates the adapter that holds the live check state. The OK button then
 * reads that state back from the adapter, so `adapter` must already be set by the task before OK
 * is pressed.
 */
package com.zalvono.dsphoto.instantupload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.widget.UnCancelableAsyncTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IUChooseSourceActivity extends ToolbarActivity {

  public static final String INITIAL_DCIM = "initial_dcim";
  public static final String INITIAL_EXTERNAL = "initial_external";
  public static final String UPDATED_DCIM = "updated_dcim";
  public static final String UPDATED_EXTERNAL = "updated_external";
  /**
   * Manager and list are created in setupViews before initializeItems, which needs recyclerView to
   * attach the adapter.
   */
  private RecyclerView.LayoutManager layoutManager;
  private RecyclerView recyclerView;
  private FilePathAdapter adapter;

  private boolean initialDCIMSelected;
  /**
   * Union of discovered folders and previously chosen ones; written once by the background task
   * and read on OK.
   */
  private Set<String> setExternalUnion;
  private Set<String> initialCustomFolderSetExternal;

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
    setExternalUnion = new HashSet<>();
    recyclerView = findViewById(android.R.id.list);
    recyclerView.setHasFixedSize(false);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
  }

  private void initializeItems() {
    // Defaults to true when the caller passes no DCIM extra.
    initialDCIMSelected = getIntent().getBooleanExtra(INITIAL_DCIM, true);
    initialCustomFolderSetExternal = InstantUploadConfig.StringToSet(getIntent().getStringExtra(INITIAL_EXTERNAL));

    new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this)) {
      // Built off the UI thread and handed to the adapter, which keeps the check state for each
      // path.
      private Map<String, Boolean> mapCheckedExternal = new HashMap<>();

      @Override
      protected Void doInBackground(Void... unused) {
        List<Set<String>> allPaths = IUUtilities.categorizeAllFolders();
        // categorizeAllFolders returns a list of path sets, indexed here by the NON_DCIM_EXTERNAL
        // constant.
        setExternalUnion.addAll(allPaths.get(IUUtilities.NON_DCIM_EXTERNAL));
        for (String path : setExternalUnion) {
          mapCheckedExternal.put(path, false);
        }
        // Runs after the unchecked pass so earlier choices win, and it adds them to the union so a
        // chosen folder is still listed when the scan does not report it.
        for (String path : initialCustomFolderSetExternal) {
          mapCheckedExternal.put(path, true);
          setExternalUnion.add(path);
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        adapter = new FilePathAdapter(setExternalUnion, mapCheckedExternal, initialDCIMSelected);
        recyclerView.setAdapter(adapter);
      }
    }.execute();
  }

  /**
   * Up/home is treated like Cancel; other items fall through unhandled, and false is returned in
   * both cases.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onCancelClick(null);
    }
    return false;
  }

  public void onCancelClick(View v) {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  /**
   * Works on a copy so that removing unchecked paths leaves setExternalUnion intact if the user
   * stays on this screen. Example: union {A, B} with only A checked gives {A}.
   */
  public void onOkClick(View v) {
    Set<String> setExternalUpdated = new HashSet<>();
    setExternalUpdated.addAll(setExternalUnion);
    boolean succeed = true;
    boolean dcimUpdated = adapter.isDcimChecked();
    Iterator itr = setExternalUpdated.iterator();
    while (itr.hasNext()) {
      // The cast is needed because the iterator is raw; every element comes from the union, so the
      // adapter has an entry for it.
      if (!adapter.getExternalItemChecked((String) itr.next())) {
        itr.remove();
      }
    }

    // With neither DCIM nor any folder chosen, a toast is shown and the activity stays open with
    // no result set.
    if (!dcimUpdated && setExternalUpdated.size() == 0) {
      succeed = false;
      Toast.makeText(this, R.string.warn_nothing_chosen, Toast.LENGTH_SHORT).show();
    }

    if (succeed) {
      Intent data = new Intent();
      data.putExtra(UPDATED_DCIM, adapter.isDcimChecked());
      data.putExtra(UPDATED_EXTERNAL, InstantUploadConfig.SetToString(setExternalUpdated));
      setResult(Activity.RESULT_OK, data);
      finish();
    }
  }
}
