/*
 * Shows a recommended post, its text plus a three-per-row image grid, inside a dialog and lets the
 * teacher publish it at once, open it in the editor, or close it. bindData fills the view and
 * creates the dialog, and bindCheckin chooses whether the target is one class or the whole
 * kindergarten. onClick acts on the button and then dismisses the dialog. publish sends the post
 * with either the single-class or the multi-class action, and on success it posts a
 * ClassChatRefreshEvent so the timeline list reloads.
 */
package com.ralvodor.module.home.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.PublishSuccessParseBean;
import com.ralvodor.bean.TimelineHelperParseBean;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.EventTracker;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.lantemex.ImageLoadHelper;

import java.util.List;

import mvp.adapter.holder.ViewHolder;

public class TimelineRecommendHolder extends ViewHolder implements View.OnClickListener {

    /**
     * checkinBean and checkinIds come from bindCheckin and helperData from bindData; publish and
     * openEditor do nothing until the needed values are set.
     */
    private CheckinClassBean checkinBean;
    private String checkinIds;
    private TimelineHelperParseBean helperData;

    /**
     * Created in bindData around itemView, then dismissed after any button click and again when
     * the publish request ends.
     */
    private AlertDialog dialog;
    /**
     * A field initializer can use itemView because the super constructor has already run; all
     * three buttons route to onClick.
     */
    private final ViewHelper viewHelper = ViewHelper.from(itemView)
            .setOnClickListener(com.ralvodor.wallet.R.id.iv_close, this)
            .setOnClickListener(R.id.btn_edit, this)
            .setOnClickListener(R.id.btn_send, this);

    private int imageSize;
    private int imageMargin;

    public TimelineRecommendHolder(Context context) {
        super(View.inflate(context, R.layout.timeline_recommend_view, null));
        // Three square cells share the screen width minus 63dp on each side: on a 1080px screen at
        // density 3, (1080 - 378) / 3 = 234px.
        imageSize = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 63 * 2)) / 3;
        imageMargin = DensityUtil.dip2px(context, 6);
    }

    public void bindData(TimelineHelperParseBean helperData) {
        this.helperData = helperData;
        // When data is null nothing is shown and no dialog is created.
        if (helperData.data != null) {
            String content = helperData.data.content;
            List<String> pics = helperData.data.pics;
            viewHelper.setText(com.ralvodor.wallet.R.id.tv_content, content);

            Context context = getContext();
            LinearLayout parent = viewHelper.findView(com.ralvodor.wallet.R.id.lin_container);
            if (!ClickUtil.isEmpty(pics)) {
                // three images per row
                LinearLayout child = null;
                for (int i = 0; i < pics.size(); i++) {
                    String pic = pics.get(i);
                    // A new row starts at every index divisible by 3, so 7 pictures give rows at i
                    // = 0, 3 and 6 holding 3, 3 and 1 images.
                    if (i % 3 == 0) {
                        child = new LinearLayout(context);
                        // Rows are appended to lin_container and existing children are not removed
                        // here, so each call to bindData adds its own rows.
                        parent.addView(child);
                    }
                    if (child != null) {
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoadHelper.displayImage(context, pic, imageView);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                        // Top and right margins of 6dp space the cells both vertically and
                        // horizontally.
                        params.topMargin = imageMargin;
                        params.rightMargin = imageMargin;
                        child.addView(imageView, params);
                    }
                }
            }
            dialog = DialogUtil.createDialog(getContext(), itemView);
        }
    }

    public void bindCheckin(CheckinClassBean checkinBean, String checkinIds) {
        this.checkinBean = checkinBean;
        this.checkinIds = checkinIds;
        if (checkinBean != null) {
            String className = null;
            // A comma means several check-in ids, so the label names the kindergarten: "12,15"
            // uses kindergartenname, while "12" or an empty value uses classname.
            if (!TextUtils.isEmpty(checkinIds) && checkinIds.contains(",")) {
                className = checkinBean.kindergartenname;
            } else {
                className = checkinBean.classname;
            }
            // An empty name leaves tv_info showing whatever it held before.
            if (!TextUtils.isEmpty(className)) {
                String text = getContext().getString(R.string.timeline_helper_publish_to, className);
                viewHelper.setText(com.ralvodor.wallet.R.id.tv_info, text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                publish();
                EventTracker.onEvent(getContext(), R.string.event_main_fw);
                break;
            case com.ralvodor.wallet.R.id.iv_close:
                // Close only shows a toast; the dismissal after the switch is what hides the
                // dialog.
                ToastUtils.showToast(getContext(), getContext().getString(R.string.timeline_recommend_store));
                EventTracker.onEvent(getContext(), R.string.event_main_closepopup);
                break;
            case R.id.btn_edit:
                openEditor();
                EventTracker.onEvent(getContext(), R.string.event_main_edit);
                break;
        }
        // Runs for every click, including send, so the dialog closes while the request is still in
        // flight and only the progress dialog stays up.
        DialogUtil.dismissDialog(dialog);
    }

    private void publish() {
        if (checkinBean != null && helperData != null && helperData.data != null) {
            DialogUtil.showProgressDialog(getContext(), "正在发布，请稍候");
            String checkinids;
            // The explicit id list from bindCheckin wins, and the bean's own single checkinid is
            // the fallback.
            if (!TextUtils.isEmpty(this.checkinIds)) {
                checkinids = this.checkinIds;
            } else {
                checkinids = checkinBean.checkinid;
            }
            String content = helperData.data.content;
            // Pictures and sizes are each joined with commas in list order, for example
            // "a.jpg,b.jpg".
            String vipcs = StringUtils.joinList(helperData.data.pics, ",");
            String sizes = StringUtils.joinList(helperData.data.picSize, ",");

            RequestParams p = new RequestParams();
            p.addParam("style", "1");
            p.addParam("content", content);
            p.addParam("vipcs", vipcs);
            p.addParam("sizes", sizes);
            p.addParam("type", "2");
            int actionId;
            // several checkin ids publish to the whole kindergarten
            if (checkinids != null && checkinids.contains(",")) {
                actionId = R.string.teacher_timelineadds;
                p.addParam("checkinids", checkinids);
                p.addParam("kid", checkinBean.kindergartenid);
            } else {
                actionId = R.string.teacher_timelineadd;
                p.addParam("checkinid", checkinids);
            }
            HttpClient.getInstance().request(actionId, p, new HttpCallback2() {
                @Override
                public void onSuccess(int t, String responseInfo) {
                    // On a null or unsuccessful parse there is no toast and no refresh event, but
                    // both dialogs are still dismissed below.
                    PublishSuccessParseBean parseBean = GsonUtil.fromJson(responseInfo, PublishSuccessParseBean.class);
                    Context context = TimelineRecommendHolder.this.getContext();
                    if (parseBean != null && parseBean.isSuccess()) {
                        // A nonzero delta shows the points earned, for example delta 5 gives "+5 "
                        // followed by the points text.
                        if (parseBean.delta != 0) {
                            ToastUtils.showToastLong(context, "+" + parseBean.delta + " " + context.getString(R.string.beiliao_point_text1));
                        } else {
                            ToastUtils.showCenterToast(context, context.getString(R.string.publish_dongtai_success));
                        }
                        // TimelineListFragment answers this event by refreshing its presenter.
                        EventBus.post(new ClassChatRefreshEvent());
                    }
                    DialogUtil.dismissProgressDialog();
                    DialogUtil.dismissDialog(dialog);
                }

                @Override
                public void onFailure(int t, Throwable throwable) {
                    // A failure only closes the dialogs and shows the user no message.
                    DialogUtil.dismissProgressDialog();
                    DialogUtil.dismissDialog(dialog);
                }
            });
        }
    }

    private void openEditor() {
        // helperData.data is passed on even when it is null, because only helperData itself is
        // checked here.
        if (checkinBean != null && helperData != null) {
            PublishInClassActivity.start(getContext(), checkinBean, checkinIds, helperData.data);
        }
    }
}
