/*
 * Declares the two roles of the template preview screen. The presenter also receives template taps
 * through KuaixinTemplateAdapter's listener. The view exposes that adapter, navigation, share data
 * and the publishing, success and failure states the presenter drives.
 */
package com.ralvodor.module.kuaixin;

import android.view.View;

import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.sharelibrary.todomvp.BasePresenter;
import com.ralvodor.sharelibrary.todomvp.BaseView;

public interface KuaixinPreviewContract2 {
    interface Presenter extends KuaixinTemplateAdapter.OnTemplateSelectListener, BasePresenter {
        void goPrevious();

        void publish(View view);

        void switchSelectMode();

        String buildPreviewJson();
    }

    interface View2 extends BaseView<Presenter> {
        void changeSelectMode();

        KuaixinTemplateAdapter getAdapter();

        void loadUrl(String previewUrl);

        void showPrevious();

        void setShareData(KuaixinPublishBean bean);

        void showPublishing();

        void showPublishSuccess(KuaixinPublishBean publishBean, int delta);

        void showPublishFail();

        void showSelectTemplate(int position);
    }
}
