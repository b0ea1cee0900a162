/*
 * Lets a teacher pick monitoring keywords in four preset categories plus a custom list, save them
 * to the server and, unless opened from the settings screen, switch monitoring on. findViewById
 * starts TagLoadTask, which reads the preset string arrays in the background and lays them out as
 * unselected tag buttons. Once those presets are loaded and processBiz has read the intent,
 * requestKeywordsInfo fetches the saved selections, and KeywordsCallback rebuilds the containers
 * with them. The shared keywordsEvent holds one Keywords list per category, and each tag button
 * carries its own entry, so clicks change what commit sends. Custom keyword edits return through
 * the event bus into onEvent.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.event.InformationMonitoringKeywordsEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.parseBean.v3.InformationMonitoringKeywordsInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.AutoLinefeedView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InformationMonitoringChooseKeywordsAty extends FrameBaseActivity {

    /**
     * Message code that ScrollHandler turns into a scroll to the bottom of the ScrollView carried
     * in msg.obj.
     */
    private static final int MSG_SCROLL_TO_END = 100;

    /**
     * Joins the selections into request parameters and splits the comma strings the server
     * returns.
     */
    private static final String KEYWORD_SEPARATOR = ",";

    /**
     * Tag rows for each category; they are looked up in TagLoadTask.onPreExecute, not in
     * findViewById.
     */
    private AutoLinefeedView safeContainer;
    private AutoLinefeedView foodContainer;
    private AutoLinefeedView costContainer;
    private AutoLinefeedView censureContainer;
    private AutoLinefeedView customContainer;

    private Button commitButton;
    private View cancelView;
    private TextView titleText;
    private LinearLayout customKeywordManager;

    /**
     * The add button lives inside the custom container. Every rebuild of that container removes
     * all views and appends it again, so it stays last.
     */
    private View addKeywordsButton;
    private View addKeywordsView;
    /**
     * Type value that makes the fill methods keep the add button at the end of the container; the
     * preset categories pass 0 instead.
     */
    private static final int CUSTOM_TAG_TYPE = 5;

    private TagLoadTask loadTask;
    /**
     * Together with keywordsInfoWanted, this gates requestKeywordsInfo. Whichever of onPostExecute
     * and processBiz runs second sends the request, so both the preset arrays and kindergartenId
     * are set by then.
     */
    private boolean presetsLoaded;
    private boolean keywordsInfoWanted;
    private ScrollView scrollView;
    private String kindergartenId;
    /**
     * Chooses what happens after a successful save: finish directly, or go on to
     * requestOpenSetting.
     */
    private boolean fromSettingActivity;

    private int unselectedTextColor;
    private int selectedTextColor;

    private Handler handler;
    /**
     * Created with empty lists in doInBackground, merged or replaced in onEvent, and handed as an
     * extra to the manage and add screens. Stays null until the background load has run.
     */
    private InformationMonitoringKeywordsEvent keywordsEvent;

    /**
     * Preset keyword arrays read from string-array resources on the background thread.
     */
    private String[] safeTags;
    private String[] foodTags;
    private String[] costTags;
    private String[] censureTags;

    /**
     * One callback serves the info, save and open-setting requests; onSuccess tells them apart by
     * the string resource id passed as the flag.
     */
    private HttpCallback resultCallback = new KeywordsCallback();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_informationmonitioring_choose_keywords);
    }

    @Override
    protected void findViewById() {
        unselectedTextColor = getResources().getColor(R.color._666666);
        selectedTextColor = getResources().getColor(R.color.black);
        customKeywordManager = (LinearLayout) findViewById(R.id.lin_custom_keyword_manager);

        titleText = ((TextView) findViewById(R.id.title_bar_center_text));
        titleText.setText(R.string.information_monitoring_choose_key_words);
        cancelView = findViewById(R.id.navi_left_cancel);
        cancelView.setVisibility(View.VISIBLE);
        commitButton = ((Button) findViewById(R.id.btn_commit));
        commitButton.setText(R.string.btn_ok);
        commitButton.setVisibility(View.VISIBLE);

        addKeywordsButton = findViewById(R.id.btn_keywords_add);
        scrollView = (ScrollView) findViewById(R.id.scrollview_parent);

        // The presets load off the main thread, and requestKeywordsInfo waits until the task has
        // put them on screen, so the info branch of the callback sees the preset arrays and
        // keywordsEvent set.
        loadTask = new TagLoadTask();
        loadTask.execute();
    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        customKeywordManager.setOnClickListener(this);
        addKeywordsButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The handler is created before registering on the event bus because onEvent posts to it.
        handler = new ScrollHandler(this);
        EventBus.register(this);
        Intent intent = getIntent();
        kindergartenId = intent.getStringExtra("INTENT_KINDERGARDEN_ID");
        fromSettingActivity = intent.getBooleanExtra("FROM_SETTING_ACTIVITY", false);
        // Set the flag first, then send the request only if the presets are already on screen;
        // otherwise onPostExecute sends it.
        keywordsInfoWanted = true;
        if (presetsLoaded) {
            requestKeywordsInfo();
        }
    }

    @Override
    public void refresh(Object... obj) {
    }

    @Override
    protected void onDestroy() {
        // Drop any pending scroll message and cancel the load task, so that onPostExecute does not
        // fill views or send a request after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // keywordsEvent is passed as is, so it is still null if the preset load has not
            // finished.
            case R.id.lin_custom_keyword_manager:
                // 跳转到自定义关键词管理界面
                Intent customIntent = new Intent(this, InformationMonitoringKeywordsManagementAty.class);
                // 将关键词事件通过Intent传递到管理界面
                customIntent.putExtra("KEYWORDS_EVENT", keywordsEvent);
                ActivityLauncher.startActivity(this, customIntent);
                break;
            case R.id.btn_keywords_add:
                // 跳转到添加关键词界面添加关键词
                if (keywordsEvent != null && canAddKeyword()) {
                    Intent addIntent = new Intent(this, InformationMonitoringKeywordsAddAty.class);
                    // 将关键词事件通过Intent传递过去
                    addIntent.putExtra("KEYWORDS_EVENT", keywordsEvent);
                    ActivityLauncher.startActivity(this, addIntent);
                }
                break;
            case R.id.navi_left_cancel:
                // 取消选取关键词，直接返回
                finish();
                break;
            case R.id.btn_commit:
                // 提交选取的关键词到服务器
                if (keywordsEvent == null) {
                    break;
                }
                // Each category becomes one comma string. Custom keywords are always built
                // selected, so all of them are included.
                String safeKeywords = joinSelectedKeywords(keywordsEvent.safeList);
                saveKeywords(safeKeywords, joinSelectedKeywords(keywordsEvent.foodList), joinSelectedKeywords(keywordsEvent.costList),
                        joinSelectedKeywords(keywordsEvent.censureList), joinSelectedKeywords(keywordsEvent.customList));
                break;
            // The button's tag is the very Keywords object stored in a keywordsEvent list, so
            // flipping selected here changes what commit joins. Only preset tags get this
            // listener.
            case R.id.btn_keywords:
                // 选择/取消某个关键词
                Button currentButton = (Button) v;
                InformationMonitoringKeywordsEvent.Keywords keywords
                        = (InformationMonitoringKeywordsEvent.Keywords) currentButton.getTag();

                if (keywords.selected) {
                    // 取消选择
                    keywords.selected = false;
                    currentButton.setBackgroundResource(R.drawable.shape_btn_keywords_tag_not_selected);
                    currentButton.setTextColor(unselectedTextColor);
                } else {
                    // 选取关键词
                    keywords.selected = true;
                    currentButton.setBackgroundResource(R.drawable.shape_btn_keywords_tag_selected);
                    currentButton.setTextColor(selectedTextColor);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Allows adding when there is no list yet or it holds fewer than 50 entries, for example 49
     * gives true and 50 shows the toast and gives false.
     */
    private boolean canAddKeyword() {
        if (keywordsEvent == null || keywordsEvent.customList == null || keywordsEvent.customList.size() < 50) {
            return true;
        } else {
            // 添加失败，超过50条的限制
            ToastUtils.showToastLong(this, "最多只能添加50个自定义关键词");
            return false;
        }
    }

    /**
     * 将所选的关键词用逗号分隔组成一个字符串
     */
    private String joinSelectedKeywords(ArrayList<InformationMonitoringKeywordsEvent.Keywords> keywordsList) {
        // Walks every entry and appends only the names of selected ones. A separator follows each
        // appended name unless it is the list's last element; for example A, B and C all selected
        // give "A,B,C". An empty list gives "".
        StringBuilder stringBuilder = new StringBuilder();
        int size = keywordsList.size();

        for (int i = 0; i < size; i++) {
            if (keywordsList.get(i).selected) {
                if (i == size - 1) {
                    stringBuilder.append(keywordsList.get(i).keywordsName);
                } else {
                    stringBuilder.append(keywordsList.get(i).keywordsName);
                    stringBuilder.append(KEYWORD_SEPARATOR);
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 请求教师端关键词信息
     */
    private void requestKeywordsInfo() {
        final RequestParams raParams = new RequestParams();
        raParams.setActivityShowLoading(this, true);
        raParams.addParam("kid", kindergartenId);
        // The string resource id is both the endpoint and the flag that KeywordsCallback switches
        // on.
        HttpClient.getInstance().request(R.string.teacher_inspect_keyword_info, raParams, resultCallback);
    }

    /**
     * 保存关键词信息
     */
    private void saveKeywords(String safe, String food, String cost, String censure, String custom) {
        // Categories map to server fields as safe to security, food to health, cost to fare,
        // censure to manage and custom to other. The info response uses the same field names.
        final RequestParams raParams = new RequestParams();
        raParams.setActivityShowLoading(this, true);
        raParams.addParam("kid", kindergartenId);
        raParams.addParam("security", safe);
        raParams.addParam("health", food);
        raParams.addParam("fare", cost);
        raParams.addParam("manage", censure);
        raParams.addParam("other", custom);

        HttpClient.getInstance().request(R.string.teacher_inspect_keyword_save, raParams, resultCallback);
    }

    /**
     * 开启园所监督
     */
    private void requestOpenSetting() {
        // auditOpen set to "1" switches monitoring on for this kindergarten; success leads to the
        // monitoring list screen.
        final RequestParams requestParams = new RequestParams();
        requestParams.setActivityShowLoading(this, true);
        requestParams.addParam("kid", kindergartenId);
        requestParams.addParam("auditOpen", "1");
        HttpClient.getInstance().request(R.string.teacher_inspect_set, requestParams, resultCallback);
    }

    /**
     * 添加关键词标签并统一设置选择状态
     */
    private void fillTags(String[] tags, AutoLinefeedView container, int type,
                          ArrayList<InformationMonitoringKeywordsEvent.Keywords> keywordsList,
                          boolean selected, boolean onceClick) {
        // An empty tag array returns before anything is cleared, leaving the list and container as
        // they were. Otherwise the list is rebuilt with one Keywords entry per tag, all given the
        // same selected state.
        int textSize = tags.length;
        if (textSize == 0) {
            return;
        }
        keywordsList.clear();

        // 自定义关键词需要保留添加按钮
        if (type == CUSTOM_TAG_TYPE) {
            // Only the custom container is cleared here. The preset containers are filled once by
            // the load task and later rebuilt by fillTagsWithSelection.
            addKeywordsView = addKeywordsButton;
            container.removeAllViews();
        }

        for (int i = 0; i < textSize; i++) {
            InformationMonitoringKeywordsEvent.Keywords keywords = new InformationMonitoringKeywordsEvent.Keywords();
            keywords.selected = selected;

            View keywordView = View.inflate(this, R.layout.layout_keywords_tag, null);
            final Button keywordTag = ((Button) keywordView.findViewById(R.id.btn_keywords));
            keywordTag.setBackgroundResource(keywords.selected ? R.drawable.shape_btn_keywords_tag_selected : R.drawable.shape_btn_keywords_tag_not_selected);
            keywordTag.setText(tags[i]);
            keywordTag.setTextColor(keywords.selected ? selectedTextColor : unselectedTextColor);
            keywordTag.setTag(keywords);

            // The custom fills pass false, so custom tags get no click listener and stay selected.
            if (onceClick) {
                keywordTag.setOnClickListener(this);
            }

            container.addView(keywordView);
            keywords.keywordsName = tags[i];
            keywordsList.add(keywords);
        }

        // Appended after the tags because removeAllViews also took the add button out.
        if (type == CUSTOM_TAG_TYPE) {
            container.addView(addKeywordsView);
        }
    }

    /**
     * 为指定AutoLinefeedView添加标签，并按已选标签设置选择状态
     */
    private void fillTagsWithSelection(String[] tags, AutoLinefeedView container, int type,
                                       ArrayList<InformationMonitoringKeywordsEvent.Keywords> keywordsList,
                                       String[] selectedTags) {
        // A null array, used when the server field is empty, leaves every tag unselected.
        final int selectedTagsSize = (selectedTags == null ? 0 : selectedTags.length);

        // 自定义关键词需要保留添加按钮
        if (type == CUSTOM_TAG_TYPE) {
            addKeywordsView = addKeywordsButton;
        }

        // Always clears the container, replacing the unselected buttons that TagLoadTask added.
        container.removeAllViews();

        final int textSize = tags.length;
        keywordsList.clear();
        for (int i = 0; i < textSize; i++) {
            InformationMonitoringKeywordsEvent.Keywords keywords = new InformationMonitoringKeywordsEvent.Keywords();
            View keywordView = View.inflate(this, R.layout.layout_keywords_tag, null);
            final Button keywordTag = ((Button) keywordView.findViewById(R.id.btn_keywords));
            keywordTag.setBackgroundResource(R.drawable.shape_btn_keywords_tag_not_selected);
            keywordTag.setTextColor(unselectedTextColor);
            keywordTag.setText(tags[i]);
            keywords.selected = false;
            keywordTag.setTag(keywords);
            keywordTag.setOnClickListener(this);

            container.addView(keywordView);
            keywords.keywordsName = tags[i];

            // 根据已选的标签修改标签的选择状态
            for (int j = 0; j < selectedTagsSize; j++) {
                if (tags[i].equals(selectedTags[j])) {
                    keywords.selected = true;
                    keywordTag.setBackgroundResource(R.drawable.shape_btn_keywords_tag_selected);
                    keywordTag.setTextColor(selectedTextColor);
                    break;
                }
            }
            keywordsList.add(keywords);
        }

        if (type == CUSTOM_TAG_TYPE) {
            container.addView(addKeywordsView);
        }
    }

    /**
     * 接收关键词添加事件
     */
    public void onEvent(InformationMonitoringKeywordsEvent event) {
        // When a different event object arrives, only its custom list and type are copied into the
        // current keywordsEvent, so the preset lists and their button tags stay intact. The first
        // event, or the same object, is adopted directly.
        if (keywordsEvent != null && keywordsEvent != event) {
            keywordsEvent.customList.clear();
            keywordsEvent.customList.addAll(event.customList);
            keywordsEvent.eventTag = event.eventTag;
        } else {
            keywordsEvent = event;
        }

        // TYPE_FIRST only draws a non-empty list; TYPE_SECOND also handles a list emptied by
        // deletions.
        switch (keywordsEvent.eventTag) {
            case InformationMonitoringKeywordsEvent.TYPE_FIRST:
                // 初始化自定义关键词列表
                showCustomKeywords();
                break;
            case InformationMonitoringKeywordsEvent.TYPE_SECOND:
                // 刷新自定义关键词列表
                refreshCustomKeywords();
                break;
        }

        // 自定义列表刷新完毕后，需要将ScrollView滚动到最底端，方便查看
        Message message = Message.obtain();
        message.what = MSG_SCROLL_TO_END;
        message.obj = scrollView;
        handler.sendMessageDelayed(message, 500);

        // 重置事件类型
        keywordsEvent.eventTag = -1;
    }

    /**
     * 加载自定义关键词
     */
    private void showCustomKeywords() {
        // An empty list leaves the custom container unchanged.
        int customKeywordsSize = keywordsEvent.customList.size();
        if (customKeywordsSize > 0) {
            fillCustomKeywords(customKeywordsSize);
        }
    }

    /**
     * 刷新自定义关键词列表
     */
    private void refreshCustomKeywords() {
        // With nothing left, the container keeps only the add button.
        int customKeywordsSize = keywordsEvent.customList.size();
        if (customKeywordsSize <= 0) {
            // 所有自定义关键词已被删除
            addKeywordsView = addKeywordsButton;
            customContainer.removeAllViews();
            customContainer.addView(addKeywordsView);
        } else {
            fillCustomKeywords(customKeywordsSize);
        }
    }

    /**
     * 加载自定义关键词
     */
    private void fillCustomKeywords(int customKeywordsSize) {
        // The names are copied into an array first because fillTags clears the very list it is
        // given, which here is customList itself.
        String[] customKeywordsArray = new String[customKeywordsSize];
        for (int i = 0; i < customKeywordsSize; i++) {
            customKeywordsArray[i] = keywordsEvent.customList.get(i).keywordsName;
        }
        fillTags(customKeywordsArray, customContainer, CUSTOM_TAG_TYPE, keywordsEvent.customList, true, false);
    }

    private class KeywordsCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int flag, String jsonObject) {
            switch (flag) {
                case R.string.teacher_inspect_keyword_info:
                    // 教师端关键词加载成功，显示同步结果
                    InformationMonitoringKeywordsInfoParseBean keywordsResult
                            = GsonUtil.fromJson(jsonObject, InformationMonitoringKeywordsInfoParseBean.class);

                    // Only errcode 0 updates the screen. Any other result, or an unparsable body,
                    // leaves the unselected presets showing.
                    if (keywordsResult != null && keywordsResult.errcode == 0) {
                        // 请求成功
                        fillTagsWithSelection(safeTags, safeContainer, 0, keywordsEvent.safeList,
                                TextUtils.isEmpty(keywordsResult.security) ? null : keywordsResult.security.split(KEYWORD_SEPARATOR));
                        fillTagsWithSelection(foodTags, foodContainer, 0, keywordsEvent.foodList,
                                TextUtils.isEmpty(keywordsResult.health) ? null : keywordsResult.health.split(KEYWORD_SEPARATOR));
                        fillTagsWithSelection(costTags, costContainer, 0, keywordsEvent.costList,
                                TextUtils.isEmpty(keywordsResult.fare) ? null : keywordsResult.fare.split(KEYWORD_SEPARATOR));
                        fillTagsWithSelection(censureTags, censureContainer, 0, keywordsEvent.censureList,
                                TextUtils.isEmpty(keywordsResult.manage) ? null : keywordsResult.manage.split(KEYWORD_SEPARATOR));

                        // The custom keywords from the server are shown all selected with no click
                        // listener. An empty value leaves the custom container untouched.
                        if (!TextUtils.isEmpty(keywordsResult.other)) {
                            final String otherKeywords[] = keywordsResult.other.split(KEYWORD_SEPARATOR);
                            fillTags(otherKeywords, customContainer, CUSTOM_TAG_TYPE, keywordsEvent.customList, true, false);
                        }
                    }
                    break;
                case R.string.teacher_inspect_keyword_save:
                    // 教师端关键词保存成功，显示保存结果
                    BasisBean saveKeywordsResult = GsonUtil.fromJson(jsonObject, BasisBean.class);
                    if (saveKeywordsResult != null && saveKeywordsResult.errcode == 0) {
                        // A successful save chains into requestOpenSetting, whose success branch
                        // below leaves the screen.
                        if (!fromSettingActivity) {
                            requestOpenSetting();
                        } else {
                            // 从设置界面过来的操作，保存成功后直接退出
                            ToastUtils.showCenterToast(
                                    InformationMonitoringChooseKeywordsAty.this,
                                    InformationMonitoringChooseKeywordsAty.this.getString(R.string.btnsetting));
                            InformationMonitoringChooseKeywordsAty.this.finish();
                        }
                    }
                    break;
                case R.string.teacher_inspect_set:
                    // 开启园所监督功能
                    BasisBean setInfo = GsonUtil.fromJson(jsonObject, TopicReplyListParseBean.class);
                    if (setInfo != null && setInfo.errcode == 0) {
                        // The preference key is the prefix plus kid plus the stored openid. It is
                        // written synchronously before the screen is left.
                        PrefsHelper.putBooleanSync("TO_INFORMATION_STATEMENT" + kindergartenId + PrefsHelper.getString("openid", ""), true);

                        // 跳转到舆情屏蔽列表界面
                        Intent intent = new Intent(InformationMonitoringChooseKeywordsAty.this, InformationMonitoringAty.class);
                        ToastUtils.showCenterToast(InformationMonitoringChooseKeywordsAty.this,
                                InformationMonitoringChooseKeywordsAty.this.getString(R.string.btnsetting));
                        intent.putExtra("kid", kindergartenId);
                        ActivityLauncher.startActivity(InformationMonitoringChooseKeywordsAty.this, intent);
                        // The result code is set before finish so that the calling screen receives
                        // it.
                        InformationMonitoringChooseKeywordsAty.this.setResult(999);
                        InformationMonitoringChooseKeywordsAty.this.finish();

                        // finish does not end this method, so the analytics count is still
                        // recorded.
                        UmengUtils.onEvent(InformationMonitoringChooseKeywordsAty.this,
                                InformationMonitoringChooseKeywordsAty.this.getString(R.string.event_information_monitoring_setting_kindergarten_open_count));
                    }
                    break;
            }

        }
    }

    /**
     * Holds the activity only weakly and ignores messages once it has been collected. The view to
     * scroll arrives in msg.obj.
     */
    private static final class ScrollHandler extends Handler {

        private final WeakReference<Context> context;

        public ScrollHandler(Activity activity) {
            context = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (context.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SCROLL_TO_END:
                    ((ScrollView) msg.obj).fullScroll(ScrollView.FOCUS_DOWN);
                    break;
            }
        }
    }

    /**
     * 异步加载现有的标签资源
     */
    private class TagLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the containers exist when
            // onPostExecute fills them.
            safeContainer = (AutoLinefeedView) findViewById(R.id.tag_container_safe);
            foodContainer = (AutoLinefeedView) findViewById(R.id.tag_container_food);
            costContainer = (AutoLinefeedView) findViewById(R.id.tag_container_cost);
            censureContainer = (AutoLinefeedView) findViewById(R.id.tag_container_censure);
            customContainer = (AutoLinefeedView) findViewById(R.id.tag_container_custom);
            // The same 12 dp spacing, converted to pixels, is used for both spacing arguments of
            // every container.
            int space = DensityUtil.dip2px(InformationMonitoringChooseKeywordsAty.this, 12.0F);
            safeContainer.setSpacing(space, space);
            foodContainer.setSpacing(space, space);
            costContainer.setSpacing(space, space);
            censureContainer.setSpacing(space, space);
            customContainer.setSpacing(space, space);

        }

        @Override
        protected String doInBackground(String... params) {
            // A cancelled task returns "", which onPostExecute ignores.
            if (isCancelled()) {
                return "";
            }
            // Built off the main thread with empty category lists; it is first filled in
            // onPostExecute.
            keywordsEvent = new InformationMonitoringKeywordsEvent();

            // 从R文件中获取关键词本地数据
            final Resources resources = getResources();
            safeTags = resources.getStringArray(R.array.informationmonitoring_tag_safe);
            foodTags = resources.getStringArray(R.array.informationmonitoring_tag_food);
            costTags = resources.getStringArray(R.array.informationmonitoring_tag_cost);
            censureTags = resources.getStringArray(R.array.informationmonitoring_tag_censure);
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the "1" that doInBackground returns after reading every array leads to filling.
            if ("1".equals(result)) {
                fillTags(safeTags, safeContainer, 0, keywordsEvent.safeList, false, true);
                fillTags(foodTags, foodContainer, 0, keywordsEvent.foodList, false, true);
                fillTags(costTags, costContainer, 0, keywordsEvent.costList, false, true);
                fillTags(censureTags, censureContainer, 0, keywordsEvent.censureList, false, true);
                // Set after the containers are filled. If processBiz has already run, the info
                // request goes out now.
                presetsLoaded = true;
                if (keywordsInfoWanted) {
                    requestKeywordsInfo();
                }
            }
        }
    }
}
