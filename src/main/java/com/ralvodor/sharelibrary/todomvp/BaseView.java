package com.ralvodor.sharelibrary.todomvp;

/**
 * View side of a screen contract; the presenter hands itself over with setPresenter.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
