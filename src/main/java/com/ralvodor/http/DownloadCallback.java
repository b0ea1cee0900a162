/*
 * Base for download listeners: the four HttpCallback events get empty bodies, so a subclass only
 * has to implement onDownloadProgress, which adds a length to the progress value.
 */
package com.ralvodor.http;

import com.ralvodor.http.download.FileDownloader;

public abstract class DownloadCallback implements HttpCallback {

    /**
     * Stays null when the no-argument constructor is used.
     */
    public FileDownloader.RequestBuilder callback;

    public DownloadCallback(){}

    public DownloadCallback(FileDownloader.RequestBuilder callback){
        this.callback = callback;
    }

    @Override
    public void onSuccess(int task, String result) {

    }

    @Override
    public void onFailure(int task, Throwable error) {

    }

    @Override
    public void onProgress(int task, float progress) {

    }

    @Override
    public void onCancel(int task) {

    }

    public abstract void onDownloadProgress(int task,float progress,long length);
}
