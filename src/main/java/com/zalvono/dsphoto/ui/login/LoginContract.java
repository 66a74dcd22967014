/*
 * Pairs the login presenter and view by extending the shared login-manager contracts and adds only
 * the settings path: the presenter handles the button click and the view opens the settings page.
 */
package com.zalvono.dsphoto.ui.login;

import com.zalvono.dsphoto.ui.abstractlogin.LoginManagerContract;
import com.zalvono.dsphoto.util.BasePresenter;
import com.zalvono.dsphoto.util.BaseView;

interface LoginContract {

    interface Presenter extends BasePresenter, LoginManagerContract.Presenter {
        void onSettingButtonClick();
    }

    interface View extends BaseView<Presenter>, LoginManagerContract.View {
        void navigateToSettingPage();
    }
}
