/*
 * Adapter giving empty bodies to all three RequestCallback methods, so subclasses override only
 * what they need.
 */
package com.ralvodor.sharelibrary.base;

/**
 * <br>类描述: 请求回调适配器
 */
public class SimpleRequestCallback<T> implements RequestCallback<T> {

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
    }

    @Override
    public void onProgress(float percentage) {
    }

}
