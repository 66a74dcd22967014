/*
 * Shows the welcome fragment in the root container and builds a WelcomePresenter from this
 * activity, the connection manager, that fragment and the shared scheduler instance.
 */
package com.zalvono.dsphoto.ui.welcome;

import android.app.Activity;
import android.os.Bundle;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.util.schedulers.SchedulerProvider;

/**
 * The TV app's start (the leanback launcher's entry): the welcome screen and its presenter.
 */
public class WelcomeActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        WelcomeFragment fragment = new WelcomeFragment();
        // The activity keeps no reference to the presenter, and the presenter is built before the
        // fragment is added.
        new WelcomePresenter(this, ConnectionManager.getInstance(false), fragment, SchedulerProvider.getInstance());
        getFragmentManager().beginTransaction().add(R.id.root_fragment_container, fragment).commit();
    }
}
