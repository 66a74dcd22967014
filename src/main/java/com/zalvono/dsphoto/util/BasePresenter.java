/*
 * Declares the paired subscribe and unsubscribe calls every presenter must provide.
 */
package com.zalvono.dsphoto.util;

public interface BasePresenter {

    void subscribe();

    void unsubscribe();

}
