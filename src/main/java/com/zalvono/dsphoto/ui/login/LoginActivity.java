/*
 * Shows the login screen by building a login fragment, pairing it with a presenter that gets the
 * connection manager and scheduler provider, and adding the fragment to the root container.
 */
package com.zalvono.dsphoto.ui.login;

import android.app.Activity;
import android.os.Bundle;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.util.schedulers.SchedulerProvider;

/**
 * The TV login form and its presenter.
 */
public class LoginActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        LoginFragment fragment = new LoginFragment();
        // The presenter is built before the fragment transaction and is not kept in a field here.
        new LoginPresenter(this, ConnectionManager.getInstance(false), fragment, SchedulerProvider.getInstance());
        getFragmentManager().beginTransaction().add(R.id.root_fragment_container, fragment).commit();
    }
}
