/*
 * Pairs the welcome view and presenter; both also extend the login-manager contract so this screen
 * can drive logins, and the button handlers lead to the view's navigation methods.
 */
package com.zalvono.dsphoto.ui.welcome;

import com.zalvono.dsphoto.ui.abstractlogin.LoginManagerContract;
import com.zalvono.dsphoto.util.BasePresenter;
import com.zalvono.dsphoto.util.BaseView;

interface WelcomeContract {
    interface View extends BaseView<Presenter>, LoginManagerContract.View {
        void navigateToLoginPage();
        void navigateToHistoryPage();

    }

    interface Presenter extends BasePresenter, LoginManagerContract.Presenter {
        void onLoginButtonClick();
        void onHistoryButtonClick();
        void autoLoginIfNeed();
        void disableAutoLogin();
    }
}
