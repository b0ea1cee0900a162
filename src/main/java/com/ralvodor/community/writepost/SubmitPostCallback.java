/*
 * Ends a submission once the post request returns: both outcomes dismiss the progress and show a
 * toast, and only success closes the screen. It reaches the view through the upload callback's
 * presenter.
 */
package com.ralvodor.community.writepost;

import com.ralvodor.community.R;
import com.ralvodor.http.HttpCallback2;

/* package */ class SubmitPostCallback extends HttpCallback2 {
    final SubmitUploadCallback uploadCallback;

    /* package */ SubmitPostCallback(SubmitUploadCallback submitUploadCallback) {
        uploadCallback = submitUploadCallback;
    }

    @Override
    public void onSuccess(int code, String msg) {
        uploadCallback.presenter.view.dismissProgress();
        uploadCallback.presenter.view.showBeiliaoToast(R.string.bm_community_write_post_send_ok);
        uploadCallback.presenter.view.finishView();
    }

    @Override
    public void onFailure(int code, Throwable error) {
        uploadCallback.presenter.view.dismissProgress();
        uploadCallback.presenter.view.showBeiliaoToast(R.string.bm_community_write_post_send_failed);
    }
}
