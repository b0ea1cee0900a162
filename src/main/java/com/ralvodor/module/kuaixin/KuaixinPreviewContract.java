/*
 * Contract for the editing and preview screen between its view and presenter. The view exposes
 * rendering hooks, its KuaixinEditAdapter and a URL loader. The presenter also extends
 * KuaixinEditAdapter.EditListener, so the adapter's row holders can call it directly once it is
 * passed to bindAdapter.
 */
package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.bean.Image;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.sharelibrary.todomvp.BasePresenter;
import com.ralvodor.sharelibrary.todomvp.BaseView;

import java.util.List;

public interface KuaixinPreviewContract {

    /**
     * Rendering side; getAdapter hands the presenter the list it edits.
     */
    interface PreviewView extends BaseView<Presenter> {
        void showTemplate(KuaixinTemplateParseBean.TemplatesBean item);

        void setupPreview(KuaixinTemplateParseBean parseBean, KuaixinPublishBean publishBean);

        void showHtml(String html);

        void showStages(List<KuaixinTemplateParseBean.StagesBean> data);

        void selectTemplate(int position);

        Context getContext();

        KuaixinEditAdapter getAdapter();

        void loadUrl(String url);

        void showPrevious();

        void showPublishing();

        void showPublishFail();

        void changeSelectMode();
    }

    /**
     * Also receives every row tap, with positions already shifted by the holders.
     */
    interface Presenter extends KuaixinEditAdapter.EditListener, BasePresenter {

        void onBack();

        void handleActivityResult(int requestCode, int resultCode, Intent data);

        void applyStage(KuaixinTemplateParseBean.StagesBean stageData);

        void onImagesSelected(List<Image> images);

        void onChangeTemplate();

        void getLetterPreview();
    }
}
