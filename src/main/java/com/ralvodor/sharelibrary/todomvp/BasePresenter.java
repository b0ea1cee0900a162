package com.ralvodor.sharelibrary.todomvp;

/**
 * Presenter side of a screen contract: start() loads what the view shows.
 */
public interface BasePresenter {

    void start();
}
