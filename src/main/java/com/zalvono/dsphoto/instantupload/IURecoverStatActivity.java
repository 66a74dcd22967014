/*
 * Lets the user choose how instant upload resumes: restore the previous progress, start from now,
 * or upload everything again. onCreate picks a dialog-style or full layout by screen size and
 * binds the views. It then counts pending upload tasks across four media sources in a background
 * task while a progress dialog is shown. That count, together with the last upload time, decides
 * whether the restore option and summary appear and which option is preselected. Next writes the
 * choice into InstantUploadConfig and finishes with RESULT_OK, while Cancel finishes with
 * RESULT_CANCELED and writes nothing.
 */
package com.zalvono.dsphoto.instantupload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;

import java.text.DateFormat;
import java.text.Format;
import java.util.Date;
import java.util.List;

public class IURecoverStatActivity extends ToolbarActivity {
    
    private static final String LOG_TAG = IURecoverStatActivity.class.getSimpleName();

    private TextView tvLastUploadStat;
    private RadioGroup rgRecoverSetting;
    private RadioButton rbRestore;
    private RadioButton rbFromNow;
    private RadioButton rbUploadAll;
    /**
     * Held in a field so that onDestroy can dismiss the dialog if it is still showing when the
     * activity goes away.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only a resource is read here, so it can run before super.onCreate.
        boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
        super.onCreate(savedInstanceState);

        if (isLargeScreen) {
            this.setContentView(R.layout.instant_upload_recover_stat_for_dialog);
        } else {
            this.setContentView(R.layout.instant_upload_recover_stat);
        }

        setToolBar(R.id.toolbar);
        setTitle(R.string.instant_upload_setting);
        setupViews();
        // This must follow setupViews, because onPostExecute writes to the view fields that
        // setupViews assigns.
        getUploadStat();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

 
    private void setupViews() {
        tvLastUploadStat = (TextView) this.findViewById(R.id.tv_last_upload_stat);
        rgRecoverSetting = (RadioGroup) this.findViewById(R.id.rg_recover_settings);
        rbRestore = (RadioButton) this.findViewById(R.id.rb_restore);
        rbFromNow = (RadioButton) this.findViewById(R.id.rb_from_now);
        rbUploadAll = (RadioButton) this.findViewById(R.id.rb_upload_all);
    }
    
    public void onCancelClick(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }    
    
    public void onNextClick(View view) {
        // "Upload all" clears every stored record, and "from now" stores the current time in
        // milliseconds as the last upload time. "Restore", or no checked button (which returns -1
        // and reaches default), leaves the stored records as they are.
        switch(rgRecoverSetting.getCheckedRadioButtonId()) {
            case R.id.rb_upload_all:
                resetUploadRecord();
                break;
            case R.id.rb_from_now:
                InstantUploadConfig.setAllLastUploadTime(this, System.currentTimeMillis());
                break;
            case R.id.rb_restore:
            default:
                // Restore the last record, nothing to do here
                break;
        }
        setResult(Activity.RESULT_OK);
        finish();   
    }

    /**
     * Zeroes all four stored records: the upload time, taken time, path (set to ""), and database
     * id.
     */
    private void resetUploadRecord() {
        InstantUploadConfig.setAllLastUploadTime(this, 0);
        InstantUploadConfig.setAllLastTakenTime(this, 0);
        InstantUploadConfig.setAllLastUploadPath(this, "");
        InstantUploadConfig.setAllLastUploadDbId(this, 0L);
    }
    
    private void getUploadStat() {
        
        // Formatted in the default locale's date-time style. A time of 0 still formats as the
        // epoch, but onPostExecute then never shows it.
        final long lastUpdateTime = IUUtilities.getLastUploadTime(this);
        Date lastUpdateTimeObj = new Date(lastUpdateTime);
        Format formatter = DateFormat.getDateTimeInstance();
        final String strLastUpdateTime = formatter.format(lastUpdateTimeObj);        
        
        // The cancel listener does nothing, so back dismisses the dialog while the counting task
        // keeps running and still updates the views.
        final ProgressDialog myDialog = new ProgressDialog(this);
        progressDialog = myDialog;
        myDialog.setMessage(getString(R.string.loading_progress));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
            }
            
        });
        
        new AsyncTask<Void, Void, Void>(){
            // These counters are filled in doInBackground and read in onPostExecute. AsyncTask
            // makes the background writes visible on the UI thread.
            int imageTaskCount = 0;
            int videoTaskCount = 0;
                    
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                myDialog.show();
            }            
            
            @Override
            protected Void doInBackground(Void... params) {
                IUTaskManager taskManager = IUTaskManager.getInstance(IURecoverStatActivity.this);
                List<IUTaskManager.InstantUploadTask> externalImageTasks = taskManager.getUploadJobList(IUUtilities.MediaStoreSource.EXTERNAL_IMAGE);
                List<IUTaskManager.InstantUploadTask> internalImageTasks = taskManager.getUploadJobList(IUUtilities.MediaStoreSource.INTERNAL_IMAGE);
                List<IUTaskManager.InstantUploadTask> externalVideoTasks = taskManager.getUploadJobList(IUUtilities.MediaStoreSource.EXTERNAL_VIDEO);
                List<IUTaskManager.InstantUploadTask> internalVideoTasks = taskManager.getUploadJobList(IUUtilities.MediaStoreSource.INTERNAL_VIDEO);
                
                // A null list counts as zero tasks.
                if(externalImageTasks != null) {
                    imageTaskCount += externalImageTasks.size();
                }
                if(internalImageTasks != null) {
                    imageTaskCount += internalImageTasks.size();
                }
                if(externalVideoTasks != null) {
                    videoTaskCount += externalVideoTasks.size();
                }
                if(internalVideoTasks != null) {
                    videoTaskCount += internalVideoTasks.size();
                }
                
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                
                // Consider last upload time to see if there are really missing files
                if((lastUpdateTime > 0)&&(imageTaskCount != 0 || videoTaskCount != 0)) {
                    // {0} in the first string becomes the formatted time, and in the second string
                    // {0} and {1} become the image and video counts. For example, 3 pending images
                    // and 1 video give "3" and "1", and restore is preselected.
                    String statSummary = getString(R.string.str_photo_backup_restore_info_time).
                            replace("{0}", strLastUpdateTime);
                    statSummary = statSummary + "\n";
                    statSummary += getString(R.string.str_photo_backup_restore_info_file).
                            replace("{0}", String.valueOf(imageTaskCount)).replace("{1}", String.valueOf(videoTaskCount));
                    rbRestore.setVisibility(View.VISIBLE);
                    tvLastUploadStat.setVisibility(View.VISIBLE);
                    rbRestore.setChecked(true);
                    tvLastUploadStat.setText(statSummary);
                }
                else {
                    // This branch also covers a last upload time of 0 with pending tasks. Restore
                    // is then hidden and "from now" is preselected.
                    rbRestore.setVisibility(View.GONE);
                    tvLastUploadStat.setVisibility(View.GONE);
                    rbFromNow.setChecked(true);
                }
                
                // If the activity was closed while counting, the dialog was already dismissed in
                // onDestroy.
                if (myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
            
        }.execute();        
    }

}
