/*
 * Shows a help document in a HelpFragment under a toolbar whose title comes from the document
 * type. Intent extras choose the document type and app name, and can carry an Intent that is
 * started when the user leaves through back or the toolbar's navigation button.
 */
package com.zalvono.sylib.ui3.help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.ui3.R;

public class HelpActivity extends AppCompatActivity {

    public static final String KEY_TYPE = "type";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_NEXT_ACTIVITY_INTENT = "nextActivityIntent";
    public static final String ACTION_NAME = "com.zalvono.lib.HELP";
    private Toolbar mToolbar;
    private Intent mNextActivityIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // These defaults apply only when getIntent returns null; an intent without these extras
        // gives null from getStringExtra, which replaces them.
        String type = "Help";
        String appName = "";
        if (intent != null) {
            type = intent.getStringExtra(KEY_TYPE);
            appName = intent.getStringExtra(KEY_APP_NAME);
            Parcelable extra = intent.getParcelableExtra(KEY_NEXT_ACTIVITY_INTENT);
            if(extra!=null && extra instanceof Intent) {
                mNextActivityIntent = (Intent) extra;
            }
        }

        int resId = DocumentType.getType(type).getTitleId();
        // A title id of 0 means the type has no title resource, so the toolbar keeps its default
        // title.
        if (resId != 0) {
            mToolbar.setTitle(resId);
        }

        HelpFragment fragment = HelpFragment.newInstance(type, appName);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

        // HelpFragment creates SyHttpClient instances for its online check, and this gives the
        // client the activity as its context.
        SyHttpClient.setContext(this);
    }

    @Override
    public void onBackPressed() {
        // The next activity is started before this one finishes, so back leads into it instead of
        // only closing the help screen.
        if (mNextActivityIntent != null)
            startActivity(mNextActivityIntent);
        super.onBackPressed();
    }
}
