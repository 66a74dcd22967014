/*
 * Pairs the login screen's View callbacks with the Presenter that drives login, cancellation and
 * acceptance of an unrecognized server certificate fingerprint.
 */
package com.zalvono.dsphoto.ui.abstractlogin;

public class LoginManagerContract {
    public interface View {
        void showLoading();

        void closeLoading();

        void navigateToMainPage();

        void navigateToFingerPrint(String fingerPrint);

        void showError(String error);
    }

    public interface Presenter {
        void cancelLogin();

        void acceptFingerPrint();

        void tryLogin(String address, String account, String password, boolean isHttps);
    }
}
