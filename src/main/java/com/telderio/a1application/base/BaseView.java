/*
 * View contract through which a view is handed its presenter of type T.
 */
package com.telderio.a1application.base;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
