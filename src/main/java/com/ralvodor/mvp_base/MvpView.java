/*
 * Declares three view callbacks: showLoadingView, stopLoadingView and setReTryView.
 */
package com.ralvodor.mvp_base;

public interface MvpView {
    void showLoadingView();
    void stopLoadingView();
    void setReTryView();
}
