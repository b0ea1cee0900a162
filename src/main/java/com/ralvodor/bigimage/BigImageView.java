/*
 * Declares the screen operations the presenter drives: page title and adapter setup, visibility of
 * the add, content and more controls, toasts chosen by a numeric type, and activity launches for
 * chat detail, video playback and video download.
 */
package com.ralvodor.bigimage;

import android.content.Intent;

import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;

public interface BigImageView {
    void lifetimePicAdd();

    void showDefaultToastCenter(int type);

    void initImageloaderOption();

    void setTextAddBtnEnabled(boolean b);

    void setTextContent(String text);

    void setTextContentStatus(int visibility);

    void btnTopMoreStatus(int visibility);

    void setExpression();

    void initAdapter(int pos);

    void setTextViewTitle(String text);

    void responseLifetimeDelete(MemoryBabyDeleteParseBean reply);

    void startHuatiClassChatDetailActivity(Intent intent);

    void setTextAddBtnStatus(int visibility);

    void startClassChatDetailActivity(Intent intent);

    void startVideoPlay(Intent intent);

    void startVideoDownloadAct(Intent intent);

    void sendHandlerMessage(int tipOk);

    void onViewClick();
}
