/*
 * Preview screen for a post: a WebView renders the post, a horizontal list lets the user pick a
 * template, and a share card view is filled in for publishing. loadLayout builds the views;
 * processBiz exposes previewLetter to the page and creates the presenter from the intent. A
 * template tap goes to the presenter, which calls back showSelectTemplate; that pushes the
 * template JSON into the page and reloads the share card's header picture. Publishing waits for
 * isSharedLoaded, set once that picture has loaded or failed. On success it opens
 * KuaixinShareActivity and finishes; a CloseEditEvent also finishes it.
 */
package com.ralvodor.module.kuaixin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvodor.activity.base.FrameMvpActivity;
import com.ralvodor.base.BaseMarker;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.event.CloseEditEvent;
import com.ralvodor.event.ContentUpdateEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.MyWebView;
import com.lantemex.ImageLoadHelper;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class KuaixinPreviewActivity extends FrameMvpActivity implements BaseMarker, KuaixinPreviewContract2.View2 {

    private MyWebView webView;
    private ViewHelper holder;
    private KuaixinTemplateAdapter adapter;

    /**
     * True while the template list is shown; changeSelectMode flips it before animating.
     */
    private boolean showSelect = true;
    private View img_kuaixin_change;
    private RecyclerView list_view;

    /**
     * Intent keys; EXTRA_PUBLISH matches the literal key KuaixinShareActivity reads.
     */
    public static final String EXTRA_TEMPLATE = "KuaixinTemplateParseBean";
    public static final String EXTRA_PUBLISH = "KuaixinPublishBean";

    private KuaixinPreviewContract2.Presenter presenter;
    private View shareView;
    /**
     * False from the start of a header-image load until it completes or fails; publish is held
     * back while false.
     */
    private boolean isSharedLoaded;

    @Override
    protected void loadLayout() {

        holder = ViewHelper.from(getLayoutInflater().inflate(R.layout.kuaixin_preview_activity, null))
                .setVisible(com.ralvodor.wallet.R.id.navi_bar_leftbtn, true)
                .setVisible(com.ralvodor.wallet.R.id.btn_commit, true)
                .setTextRes(com.ralvodor.wallet.R.id.text_back, com.ralvodor.wallet.R.string.btn_pre)
                .setTextRes(com.ralvodor.wallet.R.id.title_bar_center_text, R.string.kuaixin_preview_title)
                .setTextRes(com.ralvodor.wallet.R.id.btn_commit, R.string.publish)
                .setOnClickListener(com.ralvodor.wallet.R.id.navi_bar_leftbtn, this)
                .setOnClickListener(com.ralvodor.wallet.R.id.btn_commit, this)
                .setOnClickListener(R.id.img_kuaixin_change, this)
        ;

        shareView = holder.findView(R.id.layout_share);
        // -1 is MATCH_PARENT width; height keeps a 750:616 ratio to the screen width, so a 1080 px
        // screen gives 1080*616/750 = 887 px after integer division.
        ViewHelper.from(shareView).findView(R.id.img_bg)
                .setLayoutParams(new RelativeLayout
                        .LayoutParams(
                        -1,
                        DensityUtil.getScreenWidth(this) * 616 / 750));


        setContentView(holder.getView());
        webView = (MyWebView) holder.findView(R.id.webView);

        img_kuaixin_change = holder.findView(R.id.img_kuaixin_change);

        list_view = (RecyclerView) holder.findView(R.id.list_view);
        list_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new KuaixinTemplateAdapter(this);
        // Forwards the tapped template position to the presenter, which answers through
        // showSelectTemplate.
        adapter.setPayloads(new KuaixinTemplateAdapter.OnTemplateSelectListener() {
            @Override
            public void onTemplateSelected(int pos) {
                presenter.onTemplateSelected(pos);
            }
        });
        list_view.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                presenter.goPrevious();
                break;

            case com.ralvodor.wallet.R.id.btn_commit:
                if (!ClickUtil.isFastClick()) {
                    // If the header picture is still loading, a non-cancellable progress dialog
                    // waits; the image callbacks dismiss it and the dismiss callback publishes
                    // only if loading finished.
                    if (isSharedLoaded) {
                        presenter.publish(shareView);
                    } else {
                        DialogUtil.showProgressDialog(this, "正在加载，请稍候");
                        DialogUtil.setProgressCanceledOnTouchOutside(false);
                        DialogUtil.setDismissCallback(new DialogUtil.DismissCallback() {
                            @Override
                            public void onDismissed() {
                                if (isSharedLoaded) {//加载完了
                                    presenter.publish(shareView);
                                }
                                // Cleared after one use so later dismissals of other progress
                                // dialogs do not publish again.
                                DialogUtil.setDismissCallback(null);
                            }
                        });
                    }
                }
                break;

            case R.id.img_kuaixin_change:
                presenter.switchSelectMode();
                break;
        }
    }

    @Override
    protected void processBiz() {
        // Lets the page's JavaScript call this activity's @JavascriptInterface methods, such as
        // previewLetter, under the name "beiliao".
        webView.addJavascriptInterface(this, "beiliao");
        if (Build.VERSION.SDK_INT >= 17) {
            // Lets page media start without a user tap; the setting exists from API 17.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Must come before any click or page callback, since onClick and previewLetter use
        // presenter without a null check.
        setPresenter(new KuaixinPreviewPresenter(this, getIntent()));
        // A touch down on the empty area hides the template list when it is shown; returning false
        // lets the event carry on to other handlers.
        holder.setOnTouchListener(R.id.view_empty, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (showSelect) {
                        changeSelectMode();
                    }
                }
                return false;
            }
        });
        mSwipeBackLayout.setEnableGesture(false);
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy and nulled so later loadUrl calls
        // are skipped.
        super.onDestroy();
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void changeSelectMode() {
        showSelect = !showSelect;
        // The list is made visible and the toggle icon hidden for the animation itself; the final
        // visibility is set when it ends.
        list_view.setVisibility(View.VISIBLE);
        img_kuaixin_change.setVisibility(View.GONE);
        // Showing slides the list up from one own height below into place; hiding slides it from
        // place down by its own height.
        Animation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, showSelect ? 1 : 0,
                Animation.RELATIVE_TO_SELF, showSelect ? 0 : 1);
        trans.setDuration(200);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                list_view.setVisibility(showSelect ? View.VISIBLE : View.GONE);
                img_kuaixin_change.setVisibility(showSelect ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        list_view.startAnimation(trans);
    }

    @Override
    public void showPrevious() {
        finish();
    }

    @Override
    public void showPublishing() {
        DialogUtil.showProgressDialog(this, "正在发布，请稍候");
        DialogUtil.setProgressCanceledOnTouchOutside(false);
    }

    /**
     * Closes the progress dialog, posts a class chat refresh and hands the published item to the
     * share screen before finishing.
     */
    @Override
    public void showPublishSuccess(KuaixinPublishBean item, int integral) {
        DialogUtil.dismissProgressDialog();
        EventBus.post(new ClassChatRefreshEvent());
        boolean isFirstToday = isFirstTimeToPublishInDay(integral);
        if (isFirstToday) {

        }
        startActivity(new Intent(this, KuaixinShareActivity.class)
                .putExtra(EXTRA_PUBLISH, item));
        finish();
    }

    @Override
    public void showPublishFail() {
        DialogUtil.dismissProgressDialog();
        ToastUtils.showToast(this, "发布失败，请稍后重试");
    }

    @Override
    public void showSelectTemplate(int newSelectPos) {
        // lastPos of -1 marks the first selection: no ContentUpdateEvent is posted and there is no
        // earlier item to clear.
        KuaixinTemplateParseBean.TemplatesBean bean = (KuaixinTemplateParseBean.TemplatesBean) adapter.getItem(newSelectPos);
        if (lastPos != -1) {
            EventBus.post(new ContentUpdateEvent(bean));
            KuaixinTemplateParseBean.TemplatesBean last = (KuaixinTemplateParseBean.TemplatesBean) adapter.getItem(lastPos);
            if (last != null) {
                last.isSelect = false;
            }
        }
        if (bean != null) {
            bean.isSelect = true;
            // The selected template, with isSelect now true, is serialized and passed to the
            // page's changeTemplate function.
            String json = GsonUtil.toJson(bean);

            webView.loadUrl(jsMethod("changeTemplate", json));

            final ViewHelper h = ViewHelper.from(shareView);

            // Share card background comes from bean.background, with the fixed colour used when
            // parsing it fails.
            h.setBackgroundColor(R.id.layout_share, StringUtils.parseColor(bean.background, 0xff6439A6));

            final ImageView img = (ImageView) h.findView(R.id.img_bg);

            ImageLoadHelper.loadImageWithListener(
                    bean.headUrl,
                    img,
                    new ImageLoadOptions() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            isSharedLoaded = false;
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            isSharedLoaded = true;
                            img.setImageBitmap(loadedImage);
                            DialogUtil.dismissProgressDialog();
                        }

                        // Failure still counts as loaded, so a waiting publish goes ahead.
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // the card is shared without its header picture
                            isSharedLoaded = true;
                            DialogUtil.dismissProgressDialog();
                        }
                    }
            );
        }
        // Redraws every template so the changed isSelect flags show; lastPos is updated even when
        // the bean was null.
        adapter.notifyDataSetChanged();
        lastPos = newSelectPos;
    }

    private int lastPos = -1;

    /**
     * Builds a javascript: URL wrapping each argument in single quotes: ("f", "a", "b") gives
     * javascript:f('a','b'), and no arguments gives javascript:f().
     */
    private String jsMethod(String method, String... args) {
        StringBuilder sb = new StringBuilder("javascript:")
                .append(method)
                .append('(');
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append('\'').append(args[i]).append('\'');
            }
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public KuaixinTemplateAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void loadUrl(String url) {
        AppLogger.logInfo(url + "");
        // Null or empty URLs, and any call after onDestroy nulled the WebView, are ignored; the
        // URL is logged either way.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void setShareData(KuaixinPublishBean item) {
        if (item != null) {

            // Date fields come from the device clock at call time: a year-month line, a weekday
            // name and the day of the month.
            Calendar instance = Calendar.getInstance();
            String month = new SimpleDateFormat("yyyy年MM月").format(instance.getTime());
            String week = getWeek(instance.get(Calendar.DAY_OF_WEEK));
            String date = String.valueOf(instance.get(Calendar.DAY_OF_MONTH));

            ViewHelper h = ViewHelper.from(shareView);

            h.setText(R.id.tv_month, month)
                    .setText(R.id.tv_week, week)
                    .setText(R.id.tv_date, date)
                    .setText(com.ralvodor.wallet.R.id.tv_title, item.title)
                    .setText(R.id.tv_image, String.valueOf(item.imageCount))
                    .setText(com.ralvodor.wallet.R.id.tv_video, String.valueOf(item.videoCount))
            ;
        }
    }

    /**
     * Maps Calendar day constants to Chinese weekday names; any other value gives an empty string.
     */
    private String getWeek(int day) {
        String str = "";
        switch (day) {
            case Calendar.MONDAY:
                str = "星期一";
                break;
            case Calendar.TUESDAY:
                str = "星期二";
                break;
            case Calendar.WEDNESDAY:
                str = "星期三";
                break;
            case Calendar.THURSDAY:
                str = "星期四";
                break;
            case Calendar.FRIDAY:
                str = "星期五";
                break;
            case Calendar.SATURDAY:
                str = "星期六";
                break;
            case Calendar.SUNDAY:
                str = "星期日";
                break;
        }
        return str;
    }

    /**
     * True only for a positive integral; zero or negative gives false.
     */
    private boolean isFirstTimeToPublishInDay(int integral) {
        if (integral > 0) {
            return true;
        } else
            return false;
    }

    @Override
    public void setPresenter(KuaixinPreviewContract2.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called from page JavaScript, so it runs on the WebView's bridge thread, not the UI thread.
     */
    @JavascriptInterface
    public String previewLetter() {
        return presenter.buildPreviewJson();
    }

    /**
     * The share screen posts CloseEditEvent when it closes, so this preview finishes along with
     * it.
     */
    public void onEvent(CloseEditEvent event) {
        finish();
    }
}
