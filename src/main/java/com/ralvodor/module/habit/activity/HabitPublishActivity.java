/*
 * Lets a teacher post a check-in entry for one habit. The screen is built from a habit object in
 * the launching Intent, which supplies the template id, title, background color, banner and
 * default hint; the check-in id comes from the same Intent. The publish button sends the check-in
 * id, template id and text to the server. On a zero error code it shows a toast, posts a
 * list-refresh event and closes. viewHolder and contentEdit are set in loadLayout and used by
 * every later hook, so loadLayout must run before them.
 */
package com.ralvodor.module.habit.activity;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.model.bean.HabitListParseBean;
import com.ralvodor.module.habit.model.bean.HabitListRefreshEvent;
import com.ralvodor.parseBean.RewardOpenAppParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.lantemex.ImageLoadHelper;

import java.io.Serializable;

/**
 * 习惯打卡发布页
 */
public class HabitPublishActivity extends FrameBaseActivity {

    /**
     * Wraps the inflated root view; all view lookups and the chained setters below go through it.
     */
    private ViewHelper viewHolder;
    private EditText contentEdit;

    /**
     * Used as the edit box hint and also sent as the content when the box is left empty; stays
     * null when no habit extra was passed.
     */
    private String publishHint;
    /**
     * Read only from the habit extra; publish() sends nothing while it is null or empty.
     */
    private String templateId;
    /**
     * Read from the "checkinid" extra; like templateId it must be non-empty for publish() to send
     * anything.
     */
    private String checkinId;

    @Override
    protected void loadLayout() {
        viewHolder = ViewHelper.from(getLayoutInflater().inflate(R.layout.habit_publish_activity, null));
        this.setContentView(viewHolder.getView());
        contentEdit = (EditText) viewHolder.findView(com.ralvodor.wallet.R.id.edit_content);
    }

    @Override
    protected void findViewById() {
        // Both the back button and the commit button use this activity as listener, so their taps
        // arrive in onClick.
        viewHolder.setVisible(com.ralvodor.wallet.R.id.navi_bar_leftbtn, true)
                .setOnClickListener(com.ralvodor.wallet.R.id.navi_bar_leftbtn, this)
                .setText(com.ralvodor.wallet.R.id.btn_commit, getString(R.string.publish))
                .setText(com.ralvodor.wallet.R.id.title_bar_center_text, getString(R.string.habit_publish_title))
                .setVisible(com.ralvodor.wallet.R.id.btn_commit, true)
                .setOnClickListener(com.ralvodor.wallet.R.id.btn_commit, this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processBiz() {
        checkinId = getIntent().getStringExtra("checkinid");

        // Without this extra none of the block runs: templateId stays null, so publish() returns
        // early, and the hint is never set.
        Serializable habitSerializable = getIntent().getSerializableExtra("HABIT_TASK");
        if (habitSerializable != null) {
            // The cast expects a HabitListParseBean.Habits; any other Serializable under this key
            // would throw ClassCastException here.
            HabitListParseBean.Habits data = (HabitListParseBean.Habits) habitSerializable;

            templateId = data.templateid;

            // The _87da77 color resource is the fallback handed to parseColor for the card
            // background.
            int color = StringUtils.parseColor(data.color, getResources().getColor(R.color._87da77));

            GradientDrawable gradientDrawable = new GradientDrawable();
            // The 8dp corner radius is converted to pixels for the current screen density.
            gradientDrawable.setCornerRadius(DensityUtil.dip2px(this, 8.0F));
            gradientDrawable.setColor(color);

            viewHolder.setText(com.ralvodor.wallet.R.id.tv_title, data.name)
                    .setBackground(R.id.rel_container, gradientDrawable);

            ImageView imageView = (ImageView) viewHolder.findView(com.ralvodor.wallet.R.id.image);
            ImageLoadHelper.displayImageWithPlaceholder(this, 0, 0, data.banner, imageView);

            publishHint = data.publish_text;
            // A null or empty publish_text falls back to the string resource, so publishHint is
            // never empty after this block.
            if (TextUtils.isEmpty(publishHint)) {
                publishHint = getString(R.string.habit_publish_hint);
            }
            contentEdit.setHint(publishHint);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        // Taps inside ClickUtil's fast-click window are dropped, which keeps a double tap from
        // sending two publish requests.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
            case com.ralvodor.wallet.R.id.btn_commit:
                publish();
                // The analytics event is logged on every accepted tap, even when publish() returns
                // early because an id is missing.
                UmengUtils.onEvent(this, getString(R.string.event_habit_editor_send));
                break;
        }
    }

    private void publish() {
        // Returns without any message to the user; both ids must be present.
        if (TextUtils.isEmpty(checkinId) || TextUtils.isEmpty(templateId)) {
            return;
        }
        String contentText = contentEdit.getText().toString();

        // 未填写内容时使用提示文字
        if (TextUtils.isEmpty(contentText)) {
            // Sends the hint text as the post. When templateId is non-empty the habit block has
            // run, so publishHint is non-empty here.
            contentText = publishHint;
        }

        // The progress dialog is dismissed in both onSuccess and onFailure.
        DialogUtil.showProgressDialog(this, "正在发布");
        RequestParams params = new RequestParams();

        params.addParam("checkinid", checkinId);
        params.addParam("templateid", templateId);
        params.addParam("content", contentText);

        HttpClient.getInstance().request(R.string.teacher_habit_publish, params, new HttpCallback2() {

            @Override
            public void onSuccess(int statusCode, String response) {
                // If parsing yields null, no toast is shown and only the dialog is dismissed.
                RewardOpenAppParseBean parseBean = GsonUtil.fromJson(response, RewardOpenAppParseBean.class);
                if (parseBean != null) {
                    if (parseBean.errcode == 0) {
                        ToastUtils.showToastRes(getApplicationContext(), R.string.publish_success);
                        // Tells habit list screens subscribed to HabitListRefreshEvent to reload
                        // before this screen closes.
                        EventBus.post(new HabitListRefreshEvent());
                        finish();
                    } else {
                        HttpErrorHandler.showErrorToast(getApplicationContext(), parseBean.errcode, parseBean.errmsg);
                    }
                }
                // Runs on every success path, including after finish() and after an error toast.
                DialogUtil.dismissProgressDialog();
            }

            @Override
            public void onFailure(int failureCode, Throwable error) {
                // The base callback handles the failure first, then a generic publish-failed toast
                // is shown.
                super.onFailure(failureCode, error);
                ToastUtils.showToast(getApplicationContext(), getString(R.string.publish_dongtai_fail));
                DialogUtil.dismissProgressDialog();
            }
        });
    }
}
