/*
 * Contract for a batch of UploadBeans that can be added with per-item callbacks and reported
 * together through a batch callback.
 */
package com.ralvodor.upload.general;

import com.ralvodor.sharelibrary.base.RequestCallback;

import java.util.List;

public interface UploadQueue {

    void start();

    void setBatchCallback(RequestCallback<List<UploadBean>> batchCallback);

    void add(UploadBean bean);

    void add(UploadBean bean, RequestCallback<UploadBean> callback);

    void finish();

    void clear();

    void reset();
}
