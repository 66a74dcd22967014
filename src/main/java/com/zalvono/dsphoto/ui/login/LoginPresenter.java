/*
 * Login presenter that registers itself with the fragment when constructed and passes tryLogin,
 * cancelLogin and acceptFingerPrint to a LoginManagerImpl built from the same context, connection
 * manager, fragment and scheduler provider. subscribe does nothing, while unsubscribe cancels any
 * login in progress. Only the settings click is handled directly, by asking the view to open
 * settings.
 */
package com.zalvono.dsphoto.ui.login;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.ui.abstractlogin.LoginManagerImpl;
import com.zalvono.dsphoto.util.schedulers.BaseSchedulerProvider;

public class LoginPresenter implements LoginContract.Presenter {
    private static final String LOGIN_KEY = "login";

    private LoginManagerImpl loginManagerImpl;
    private LoginContract.View view;

    public LoginPresenter(@NonNull Context context,
                          @NonNull ConnectionManager connectionManager,
                          @NonNull LoginFragment login,
                          @NonNull BaseSchedulerProvider schedulerProvider) {
        // The fragment is null-checked before setPresenter is called on it, then passed to
        // LoginManagerImpl as its view as well.
        view = Preconditions.checkNotNull(login, "view cannot be null!");
        login.setPresenter(this);
        loginManagerImpl = new LoginManagerImpl(context, connectionManager, login, schedulerProvider);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void onSettingButtonClick() {
        view.navigateToSettingPage();
    }

    @Override
    public void unsubscribe() {
        // LoginFragment calls this from onPause, so a login still running when the screen is left
        // is cancelled.
        cancelLogin();
    }

    @Override
    public void tryLogin(String address, String account, String password, boolean tlsEnabled) {
        loginManagerImpl.tryLogin(address, account, password, tlsEnabled);
    }

    @Override
    public void cancelLogin() {
        loginManagerImpl.cancelLogin();
    }

    @Override
    public void acceptFingerPrint() {
        loginManagerImpl.acceptFingerPrint();
    }
}
