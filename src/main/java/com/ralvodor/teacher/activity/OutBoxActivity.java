package com.ralvodor.teacher.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.OutboxChangedEvent;
import com.ralvodor.publish.PublishParser;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发件箱
 */
public class OutBoxActivity extends FrameBaseActivity {

    private View backButton;

    private TextView titleText;

    private TextView emptyText;

    private Button rightButton;

    private ListView listView;

    private ArrayList<ChatdetailPublish> publishes;

    private ImageLoaderManager imageLoader;

    private PublishAdapter adapter;

    /**
     * 是否从Setting页面跳转来的
     */
    private boolean fromSetting = false;

    private Dialog itemDialog;

    private ChatdetailPublish selectedPublish;

    private int selectedPosition = -1;

    @Override
    public void onClick(View v) {
    }

    /**
     * Sets the header button from the current list. It is shown only while the outbox holds
     * entries. The label comes from the first entry whose status decides it. An entry with status
     * 1 gives "pause all". An entry with status 3, -1 or 2 gives "start all". An entry with status
     * 0 is skipped. If every entry is 0, the label set earlier stays unchanged.
     */
    void updateButtonState() {

        if (publishes.size() > 0) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        // The order of entries matters here: with [3, 1] the result is "start all", while [1, 3]
        // gives "pause all".
        for (int i = 0; i < publishes.size(); i++) {
            if (publishes.get(i).statu == 1) {
                rightButton.setText(getString(R.string.outbox_all_pause));
                break;
            }
            if (publishes.get(i).statu == 3 || publishes.get(i).statu == -1 || publishes.get(i).statu == 2) {
                rightButton.setText(getString(R.string.outbox_all_start));
                break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Takes list snapshots sent by the publish side. The "chatdetailPublishs" extra replaces the
     * whole list instead of being merged into it. A missing extra leaves the list as it is, but
     * the button state is still recomputed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<ChatdetailPublish> chatdetailPublishs = null;

            String action = null;
            if (intent != null) {
                action = intent.getAction();
                chatdetailPublishs = (ArrayList<ChatdetailPublish>) intent
                        .getSerializableExtra("chatdetailPublishs");

            }

            if ("android.ralvodor.publishdetail.viewUpdate".equals(action)) {
                if (chatdetailPublishs != null) {
                    // The list is cleared and refilled in place, not replaced. The adapter reads
                    // this same list object, so the same instance has to be kept.
                    publishes.clear();
                    publishes.addAll(chatdetailPublishs);

                    adapter.notifyDataSetChanged();
                }
                updateButtonState();
            }

            if ("android.ralvodor.publishdetail.viewprogressUpdate".equals(action)) {
                if (chatdetailPublishs != null) {
                    publishes.clear();
                    publishes.addAll(chatdetailPublishs);
                    adapter.notifyDataSetChanged();
                }
                // This is set to "pause all" first, then updateButtonState may change it. If every
                // entry has status 0, or the list is empty, this label is the one that remains.
                rightButton.setText(getString(R.string.outbox_all_pause));
                updateButtonState();
            }
        }
    };

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_outbox);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);

        rightButton = (Button) findViewById(R.id.right_btn);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.outbox_all_pause);
        listView = (ListView) findViewById(R.id.act_outbox_listview);
        emptyText =  (TextView) findViewById(R.id.empty_view_tip_text);
        emptyText.setText(R.string.outbox_empty_content);
        emptyText.setVisibility(View.GONE);
        listView.setEmptyView(emptyText);
        // Registered here and unregistered in onDestroy, so the two calls stay paired across the
        // activity's lifetime.
        EventBus.register(this);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 只有在”发件箱“有东西的时候才会显示，“全部开始/全部暂停”
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pause/restart choice is made by comparing the visible label text. Any code
                // that sets the label has to use exactly these two strings, or the toggle will
                // pick the wrong branch.
                if (rightButton.getText().equals(getString(R.string.outbox_all_pause))) {
                    rightButton.setText(getString(R.string.outbox_all_start));
                    Intent in = new Intent().setAction("android.ralvodor.publishdetail.pause");
                    in.putExtra("operByUser", true);
                    LocalBroadcastManager.getInstance(OutBoxActivity.this).sendBroadcast(in);
                } else {
                    rightButton.setText(getString(R.string.outbox_all_pause));
                    Intent in = new Intent().setAction("android.ralvodor.publishdetail.restart");
                    in.putExtra("operByUser", true);
                    LocalBroadcastManager.getInstance(OutBoxActivity.this).sendBroadcast(in);
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        if (getIntent().getBooleanExtra("isSettingActy", false)) {
            UiUtils.setBackTextRes(this, R.string.userhome_setting);
            fromSetting = true;
        }

        titleText.setText(getString(R.string.setting_sendbox));

        // Starts the publish service with "isPublish" set to false, so opening the outbox does not
        // itself submit a new item.
        Intent intent = new Intent(OutBoxActivity.this, PublishService.class);
        intent.putExtra("isPublish", false);
        startService(intent);

        imageLoader = ImageLoaderManager.getInstance();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("android.ralvodor.publishdetail.viewUpdate");
        intentFilter.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
        // The receiver is registered before loadPublishes and before the adapter exists. A
        // broadcast arriving in that gap would reach publishes or adapter while they are still
        // null.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        loadPublishes();

        updateButtonState();

        adapter = new PublishAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                selectedPosition = position;
                selectedPublish = publishes.get(selectedPosition);
                showItemDialog(selectedPublish);
            }
        });
    }

    public void onEvent(OutboxChangedEvent event) {
        updateButtonState();
    }

    /**
     * Builds a new list from preferences. Items are stored under keys PUBLISH_ITEM_KEY_PREFIX + 1
     * through PUBLISH_ITEM_KEY_PREFIX + PUBLISH_COUNT_KEY, so numbering starts at 1. An entry that fails to
     * parse is skipped, so a count of 3 with one bad entry gives a list of 2.
     */
    private void loadPublishes() {
        publishes = new ArrayList<ChatdetailPublish>();
        int num = PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, 0);

        for (int i = 1; i <= num; i++) {
            ChatdetailPublish chatdetailPublish = PublishParser.parse(PrefsHelper.getString(AppConstants.PUBLISH_ITEM_KEY_PREFIX + i, ""));

            if (chatdetailPublish != null) {
                publishes.add(chatdetailPublish);
            }
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logDebug("" + currentPageName,"requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        if (requestCode == 888 && resultCode == RESULT_OK) {
            // loadPublishes assigns a new list object, and the adapter reads the field on every
            // call. It therefore sees the new list after notifyDataSetChanged.
            loadPublishes();
            adapter.notifyDataSetChanged();
        }

        if (resultCode == 1013) {
            loadPublishes();
            updateButtonState();
            adapter.notifyDataSetChanged();
        }
    }

    private void dismissItemDialog() {
        if (itemDialog != null && itemDialog.isShowing()) {
            itemDialog.dismiss();
        }
    }

    private void showItemDialog(final ChatdetailPublish publish) {
        View dialogLayout = getLayoutInflater().inflate(R.layout.outbox_item_dialog, null);
        Button cancelButton = (Button) dialogLayout.findViewById(R.id.outbox_itemmenu_cancel);
        Button copyButton = (Button) dialogLayout.findViewById(R.id.outbox_itemmenu_copytext);
        Button delButton = (Button) dialogLayout.findViewById(R.id.outbox_itemmenu_del);
        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PublicUtils.copyText2(publish.content, OutBoxActivity.this);
                ToastUtils.showCenterToast(OutBoxActivity.this, getString(R.string.outbox_copytext_succ));
            }
        });

        delButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelCurrChatdetailPublish(publish);
                dismissItemDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissItemDialog();
            }
        });

        Button editButton = (Button) dialogLayout.findViewById(R.id.outbox_itemmenu_edit);
        ViewGroup parentViewGroup = (ViewGroup) editButton.getParent();
        parentViewGroup.setVisibility(View.GONE);

        itemDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        // The dialog is as wide as the screen. Setting y to the display height, together with the
        // animation, places it along the bottom edge.
        itemDialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = itemDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        itemDialog.onWindowAttributesChanged(wl);
        itemDialog.setCanceledOnTouchOutside(true);
        itemDialog.show();
    }

    public void cancelCurrChatdetailPublish(ChatdetailPublish chatdetailPublish) {
        Intent in = new Intent().setAction("android.ralvodor.publishdetail.cancel");

        in.putExtra("chatdetailPublish", chatdetailPublish);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    static boolean serviceRunning = false;

    /**
     * Checks whether a service with this class name is among the first 50 running services. The
     * static field is reset on each call and only mirrors the last result.
     */
    public static boolean isServiceRunning(Context context, String className) {
        serviceRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> servicesList = am.getRunningServices(50);
        if (servicesList.size() > 0) {
            for (int i = 0; i < servicesList.size(); i++) {
                if (servicesList.get(i).service.getClassName().equals(className)) {
                    serviceRunning = true;
                    break;
                }
            }
        } else {
            serviceRunning = false;
        }

        return serviceRunning;
    }

    class PublishAdapter extends BaseAdapter {

        private ExpressionUtil expressionUtil;

        public PublishAdapter() {
            expressionUtil = ExpressionUtil.getInstance(getApplicationContext());
        }

        @Override
        public int getCount() {
            return publishes.size();
        }

        @Override
        public Object getItem(int position) {
            return publishes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder ViewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(OutBoxActivity.this)
                        .inflate(R.layout.outbox_item, parent, false);
                ViewHolder = new ViewHolder();
                ViewHolder.nameText = (TextView) convertView.findViewById(R.id.outbox_item_classname_tv); // 班级名
                ViewHolder.progressText = (TextView) convertView.findViewById(R.id.outbox_item_progress_tv); // 进度
                ViewHolder.errorText = (TextView) convertView.findViewById(R.id.outbox_item_errorinfo_tv); // 错误信息
                ViewHolder.contentView = (TextViewConsume) convertView.findViewById(R.id.outbox_item_content); // 内容
                ViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.outbox_item_progress);

                convertView.setTag(ViewHolder);
            } else {
                ViewHolder = (ViewHolder) convertView.getTag();
            }

            ChatdetailPublish chatdetailPublish = publishes.get(position);
            ViewHolder.contentView.setText(chatdetailPublish.content);
            ViewHolder.nameText.setText(chatdetailPublish.classname);
            Image sImage = new Image("");
            Image bImage = new Image("");
            boolean hasVideo = false;
            // A video among the pending images is counted once. The last plain image and the last
            // video seen are kept, and an uploaded video takes precedence over them.
            for (int i = 0; i < chatdetailPublish.images.size(); i++) {
                Image item = chatdetailPublish.images.get(i);
                if (item.isVideo) {
                    hasVideo = true;
                    sImage = item;
                } else {
                    bImage = item;
                }
            }
            for (int i = 0; i < chatdetailPublish.imagesloaded.size(); i++) {
                Image item = chatdetailPublish.imagesloaded.get(i);
                if (item.isVideo) {
                    hasVideo = true;
                    sImage = item;
                    break;
                }
            }
            int imageCount = 0;
            if (!hasVideo) {
                imageCount = chatdetailPublish.images.size() + chatdetailPublish.imagesloaded.size();
            } else {
                // One is subtracted so the video is not counted as an image. For example, 2
                // pending images plus 1 uploaded video gives imageCount = 2.
                imageCount = chatdetailPublish.images.size() + chatdetailPublish.imagesloaded.size() - 1;
            }

            // Both texts are hidden first because views are recycled. Without this, a row could
            // show a label left over from another status.
            ViewHolder.progressText.setVisibility(View.GONE);
            ViewHolder.errorText.setVisibility(View.GONE);

            switch (chatdetailPublish.statu) {
                case 1:
                    ViewHolder.progressBar.setProgress(chatdetailPublish.progress);

                    ViewHolder.progressText.setVisibility(View.VISIBLE);

                    String progressText;
                    // While the video is still compressing (videoStatus 0, progress at most 1), a
                    // compression message replaces the percentage.
                    if (chatdetailPublish.videoStatus == 0 && chatdetailPublish.isHasSendVideo
                            && (chatdetailPublish.progress <= 1)) {
                        progressText = getString(R.string.classchat_video_compress);
                    } else {
                        progressText = getString(R.string.outbox_format_percent, chatdetailPublish.progress);

                    }
                    ViewHolder.progressText.setText(progressText);
                    break;
                case 0:
                    ViewHolder.progressText.setVisibility(View.VISIBLE);
                    ViewHolder.progressText.setText(getString(R.string.outbox_isinline));
                    ViewHolder.progressBar.setProgress(chatdetailPublish.progress);
                    break;
                case -1:
                    ViewHolder.errorText.setVisibility(View.VISIBLE);
                    ViewHolder.errorText.setText(getString(R.string.outbox_upload_interrupt));
                    ViewHolder.progressBar.setProgress(chatdetailPublish.progress);
                    break;
                case 2:
                    break;
                case 3:
                    ViewHolder.errorText.setVisibility(View.VISIBLE);
                    ViewHolder.errorText.setText(R.string.outbox_pause);
                    ViewHolder.progressBar.setProgress(chatdetailPublish.progress);
                    break;

                default:
                    ViewHolder.errorText.setVisibility(View.VISIBLE);
                    break;
            }

            // pTitle, when present, takes priority over content. It overwrites the plain text set
            // above.
            if (TextUtils.isEmpty(chatdetailPublish.pTitle)) {
                expressionUtil.formatText(ViewHolder.contentView, chatdetailPublish.content);
            } else {
                expressionUtil.formatText(ViewHolder.contentView, chatdetailPublish.pTitle);
            }

            return convertView;
        }

        private class ViewHolder {

            TextView nameText;
            TextView progressText;
            TextViewConsume contentView;
            TextView errorText;
            ProgressBar progressBar;

        }

    }

}
