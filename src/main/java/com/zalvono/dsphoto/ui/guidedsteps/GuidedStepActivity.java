/*
 * Hosts one root guided step chosen by an integer type from the launching intent. Each recognised
 * type builds its fragment and adds it as the root in the activity's content view.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;

public class GuidedStepActivity extends Activity {

    /**
     * Callers put one of the TYPE_ constants under this key. A missing extra falls back to the
     * slideshow settings step.
     */
    public static final String TYPE_KEY = "type_key";
    public static final int TYPE_SLIDESHOW = 0;
    public static final int TYPE_ALBUM_PASSWORD = 1;
    public static final int TYPE_LOGIN_SETTING = 2;
    public static final int TYPE_LOGIN_HISTORY = 3;
    /**
     * No case in onCreate names this value; it reaches the login information step only through the
     * default branch.
     */
    public static final int TYPE_LOGIN_INFO = 4;
    public static final int TYPE_VIDEO_SETTING = 5;
    public static final int TYPE_VIDEO_ERROR = 6;
    public static final int TYPE_SORT_SETTING = 7;
    public static final int TYPE_YES_NO = 8;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent without the key: getIntExtra returns TYPE_SLIDESHOW (0), so the slideshow
        // settings step is shown.
        int type = getIntent().getIntExtra(TYPE_KEY, TYPE_SLIDESHOW);
        switch (type) {
            case TYPE_SLIDESHOW:
                GuidedStepFragment.addAsRoot(this, new SlideShowSettingFragment(), android.R.id.content);
                break;
            case TYPE_ALBUM_PASSWORD:
                GuidedStepFragment.addAsRoot(this, new PasswordFragment(), android.R.id.content);
                break;
            case TYPE_LOGIN_SETTING:
                GuidedStepFragment.addAsRoot(this, new LoginSettingFragment(), android.R.id.content);
                break;
            case TYPE_LOGIN_HISTORY:
                GuidedStepFragment.addAsRoot(this, new HistoryListFragment(), android.R.id.content);
                break;
            case TYPE_VIDEO_SETTING:
                GuidedStepFragment.addAsRoot(this, new VideoSettingFragment(), android.R.id.content);
                break;
            case TYPE_VIDEO_ERROR:
                // The video error step is the only one that takes intent data, the "file_url"
                // string extra, passed through its factory method.
                GuidedStepFragment.addAsRoot(this, VideoErrorFragment.newInstance(getIntent().getStringExtra("file_url")), android.R.id.content);
                break;
            case TYPE_SORT_SETTING:
                GuidedStepFragment.addAsRoot(this, new SortSettingFragment(), android.R.id.content);
                break;
            case TYPE_YES_NO:
                 GuidedStepFragment.addAsRoot(this, new YesNoFragment(), android.R.id.content);
                break;
            // Covers TYPE_LOGIN_INFO and any unrecognised value, for example 42, both of which
            // show the login information step.
            default:
                GuidedStepFragment.addAsRoot(this, new LoginInfoFragment(), android.R.id.content);
        }
    }
}
