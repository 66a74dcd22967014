/*
 * Welcome-screen presenter that maps button clicks to navigation calls and hands each login step
 * to a LoginManagerImpl built with the same view. The constructor registers itself with the view,
 * so the view holds its presenter once construction ends. Auto login reads the stored login record
 * from the shared history manager. Only when an auto-login record is reported does it start a
 * login with that record's address, account, password and https flag.
 */
package com.zalvono.dsphoto.ui.welcome;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.ui.abstractlogin.LoginManagerImpl;
import com.zalvono.dsphoto.util.schedulers.BaseSchedulerProvider;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryManager;

public class WelcomePresenter implements WelcomeContract.Presenter {
    private WelcomeContract.View view;
    private Context context;
    private LoginManagerImpl loginManagerImpl;
    public WelcomePresenter(@NonNull Context context,
                            @NonNull ConnectionManager connectionManager,
                            @NonNull WelcomeContract.View view,
                            @NonNull BaseSchedulerProvider schedulerProvider) {
        this.context = Preconditions.checkNotNull(context, "context cannot be null!");
        this.view = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // The fragment needs this non-null presenter before its onActivityCreated runs, since that
        // method calls into it at once.
        this.view.setPresenter(this);

        loginManagerImpl = new LoginManagerImpl(context, connectionManager,
                this.view, schedulerProvider);
    }

    @Override
    public void onLoginButtonClick() {
        view.navigateToLoginPage();
    }
    @Override
    public void onHistoryButtonClick() {
        view.navigateToHistoryPage();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void tryLogin(String address, String account, String password, boolean https) {
        loginManagerImpl.tryLogin(address, account, password, https);
    }

    @Override
    public void autoLoginIfNeed() {
        ShareHistoryManager manager = ShareHistoryManager.getInstance(context, "com.zalvono.dsphoto");
        manager.getLoginInfo(new ShareHistoryManager.QueryLoginInfoListener() {
            @Override
            public void onGetAutoLoginInfo(HistoryRecord historyRecord) {
                // The address is derived from the record by LoginManagerImpl rather than read
                // directly, then all four values go to tryLogin, which delegates to the login
                // manager.
                String loginAddress = LoginManagerImpl.getLoginAddress(historyRecord);
                String password = historyRecord.getPassword();
                String account = historyRecord.getAccount();
                boolean https = historyRecord.isHttps();
                tryLogin(loginAddress, account, password, https);
            }

            // The latest-login, full-info and failure callbacks do nothing, so a login starts only
            // through onGetAutoLoginInfo.
            @Override
            public void onGetLatestLoginInfo(HistoryRecord historyRecord) {

            }

            @Override
            public void onGetLatestLoginFullInfo(HistoryRecord historyRecord) {

            }

            @Override
            public void onQueryLoginInfoFail() {

            }
        });

    }

    @Override
    public void disableAutoLogin() {
        ShareHistoryManager manager = ShareHistoryManager.getInstance(context, "com.zalvono.dsphoto");
        // The fragment calls this instead of autoLoginIfNeed when its intent carries the logout
        // extra.
        manager.disableAutoLogin();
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
