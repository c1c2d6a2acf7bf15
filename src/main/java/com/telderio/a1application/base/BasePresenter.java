/*
 * Presenter contract with a pair of calls, subscribe and unsubscribe.
 */
package com.telderio.a1application.base;

public interface BasePresenter {
    void subscribe();

    void unsubscribe();
}
