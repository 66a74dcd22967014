package com.zalvono.dsphoto.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvono.dsphoto.event.LoginExceptionEvent;
import com.zalvono.dsphoto.net.LoginExceptionEventBus;
import com.zalvono.dsphoto.util.LoginExceptionHandler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens. While a screen is in front it takes the login failures that the
 * network layer posts (sticky) on the login exception bus, and LoginExceptionHandler turns each
 * into a re-login, a dialog or a return to the top or to the login screen. An event posted while
 * no screen is resumed waits on the bus for the next one.
 */
public class BasicActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        LoginExceptionEventBus.getAlternativeEventBus().register(this);
    }

    @Override
    protected void onPause() {
        LoginExceptionEventBus.getAlternativeEventBus().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginExceptionEvent(LoginExceptionEvent event) {
        LoginExceptionHandler.getInstance().onLoginExceptionEvent(this, event);
    }
}
