/*
 * View contract that receives its presenter of type T and shows error messages.
 */
package com.zalvono.dsphoto.util;

public interface BaseView<T> {

    void setPresenter(T presenter);

    void showError(String message);
}
