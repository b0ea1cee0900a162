/*
 * Holds a view reference from attachView until detachView nulls it, so any later use must expect
 * null.
 */
package com.ralvodor.mvp_base;

public abstract class BasePresenter<T> {

    public T view;

    public void attachView(T view){
        this.view = view;
    }
    /**
     * 将view对象置空，防止view泄漏
     */
    public void detachView() {
        this.view = null;
    }
}
