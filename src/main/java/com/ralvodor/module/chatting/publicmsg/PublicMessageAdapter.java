/*
 * Binds a list of public-account messages to a ListView and picks a row layout from each message's
 * dataType: plain chat, keyword template, article card or notification. getView picks the layout,
 * gets or reuses a ViewHolder and hands off to a bind method for that type. Template and
 * notification text comes from filling {key.DATA} placeholders from a JSON keywords array and
 * coloring the inserted values. Article rows parse a JSON data array into a headline plus an
 * optional nested ChildListAdapter. Link taps go through openLink, which routes the URL and then
 * asks the callback to refresh. One LongClickHandler is shared by all rows and is retagged on each
 * bind.
 */
package com.ralvodor.module.chatting.publicmsg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.publicmsg.PublicMessageContract.PublicMessageCallback;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.util.UrlUtil;
import com.ralvodor.util.ViewHolder;
import com.ralvodor.view.CircleImageView;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class PublicMessageAdapter extends BaseAdapter {

    /**
     * View-type numbers returned by getItemViewType: dataType 10 maps to 1 and dataType 9 maps to
     * 0.
     */
    private static final int VIEW_TYPE_TEMPLATE = 1;
    private static final int VIEW_TYPE_RECEIVED = 0;

    private Activity activity;
    private List<PublicMessageBean> messages;
    /**
     * Formats dates as month-day, for example "03-07", in the default locale. It is public and
     * shared by every row.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    /**
     * Header style used by bindRichContent when a message has both a head image and head text. Its
     * value 2 selects the image, title and digest branch.
     */
    private int mixedLayoutType = 2;
    /**
     * Filled with a keyword name, so key "price" becomes the placeholder "{price.DATA}" in message
     * content.
     */
    private static final String DATA_PLACEHOLDER_FORMAT = "{%s.DATA}";
    private int sourceType;

    /**
     * Shared by every row. Each bind overwrites its tag, and child lists receive this same
     * instance through bind.
     */
    private LongClickHandler longClickHandler;
    private PublicMessageCallback callback;

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public PublicMessageAdapter(Activity activity, List<PublicMessageBean> messages, int sourceType, PublicMessageCallback callback) {
        this.sourceType = sourceType;
        this.activity = activity;
        this.messages = messages;
        this.callback = callback;
        longClickHandler = new LongClickHandler(activity, callback);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public PublicMessageBean getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every non-negative value from getItemViewType, which uses 0 to 3.
        return 4;
    }

    /**
     * Maps dataType 0 to 2, 9 to 0, 10 to 1 and 13 to 3. Any other dataType, or a null item,
     * returns -1, which Android's AdapterView treats as ITEM_VIEW_TYPE_IGNORE, so those rows are
     * not recycled.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        PublicMessageBean item = messages.get(position);
        if (item != null) {
            switch (item.dataType) {
                case 0:
                    type = 2;
                    break;
                case 9:
                    type = VIEW_TYPE_RECEIVED;
                    break;
                case 10:
                    type = VIEW_TYPE_TEMPLATE;
                    break;
                case 13:
                    type = 3;
                    break;
                default:
            }
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PublicMessageBean bean = messages.get(position);
        ViewHolder viewHolder = null;
        ImageLoaderManager loader = ImageLoaderManager.getInstance();
        int itemLayout = R.layout.bm_chat_layout_mp_lv_child_empty;
        // The article image is as wide as the screen minus a margin on each side and half as tall:
        // a 1080 px screen with 30 px margins gives 1020 x 510. New params are made on every call
        // and handed to bindArticle, which adds a rule to them.
        int screenWidth = DensityUtil.getScreenWidth(activity);
        int imageMargin = activity.getResources().getDimensionPixelSize(R.dimen.chat_mp_image_margin);
        int imageWidth = screenWidth - 2 * imageMargin;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,
                (int) (imageWidth * 0.5f));
        switch (bean.dataType) {
            case 0:
                itemLayout = R.layout.bm_chat_row_received_message;
                viewHolder = ViewHolder.get(activity, convertView, parent, itemLayout, position);
                bindChatMessage(viewHolder, loader, bean);
                break;
            case 10:
                itemLayout = R.layout.bm_chat_layout_mp_lv_template_item;
                viewHolder = ViewHolder.get(activity, convertView, parent, itemLayout, position);
                bindTemplateItem(viewHolder, loader, bean, screenWidth, position);
                break;
            case 9:
                itemLayout = R.layout.bm_chat_layout_mp_lv_dp_new_item;
                viewHolder = ViewHolder.get(activity, convertView, parent, itemLayout, position);
                bindArticleSafely(viewHolder, loader, bean, params, position);
                break;
            case 13:
                itemLayout = R.layout.bm_chat_layout_mp_lv_nt_item;
                viewHolder = ViewHolder.get(activity, convertView, parent, itemLayout, position);
                bindNotificationItem(viewHolder, loader, bean);
                break;
            default:
                viewHolder = ViewHolder.get(activity, convertView,
                        parent, itemLayout, position);

        }
        return viewHolder.getConvertView();
    }

    /**
     * Looks up the template row's views and passes them to bindTemplateContent, which does all the
     * filling.
     */
    private void bindTemplateItem(ViewHolder viewHolder, ImageLoaderManager loader,
                                  final PublicMessageBean bean, int screenWidth, int position) {
        TextView tvTimeTs = (TextView) viewHolder.findView(R.id.tv_timestamp);
        TextView tvTime = (TextView) viewHolder.findView(R.id.tv_time);
        TextView tvName = (TextView) viewHolder.findView(R.id.tv_name);
        TextView tvContent = (TextView) viewHolder.findView(R.id.tv_content);
        TextView tvTailText = (TextView) viewHolder.findView(R.id.tv_tail_text);
        LinearLayout layoutTemplate = (LinearLayout) viewHolder.findView(R.id.layout_template);
        bindTemplateContent(bean, layoutTemplate, tvTimeTs, tvName, tvTime, tvContent, tvTailText);
    }

    /**
     * Shows head text, a month-day date and keyword-filled content. A tap reports the whole bean
     * to onMessageClick. A malformed keywords array is logged and the content view keeps its
     * current text.
     */
    private void bindNotificationItem(ViewHolder viewHolder, ImageLoaderManager loader, final PublicMessageBean bean) {
        View notificationLayout = viewHolder.findView(R.id.layout_notification);
        TextView tvName = (TextView) viewHolder.findView(R.id.tv_name);
        TextView tvTime = (TextView) viewHolder.findView(R.id.tv_time);
        TextView tvContent = (TextView) viewHolder.findView(R.id.tv_content);
        TextView tvTail = (TextView) viewHolder.findView(R.id.tv_tail_text);
        if (bean != null) {
            tvName.setText(bean.head_text);
            // createdatetime is taken as seconds. The L suffix forces long arithmetic when
            // converting to the milliseconds Date expects, for example 1,000 s becomes 1,000,000
            // ms.
            tvTime.setText(formatDate(new Date(bean.createdatetime * 1000L)));
            try {
                bindKeywords(tvContent, tvTail, bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onMessageClick(bean);
                }
            });
            // Clears the shared handler's tag so a URL set by an earlier article row is not
            // carried into this one.
            longClickHandler.setTag(null);
        }
    }

    /**
     * Template rows show both a relative time and a month-day date. A tap opens the bean's url
     * only when it is non-empty, and a long press reports the bean id to the callback.
     */
    private void bindTemplateContent(final PublicMessageBean bean, LinearLayout templateLayout, TextView tvTimeTs,
                                     TextView tvName, TextView tvTime, TextView tvContent, TextView tvTailText) {
        if (bean != null) {
            tvTimeTs.setText(TimeUtils.formatRelativeTime(bean.createdatetime * 1000L));
            tvTime.setText(formatDate(new Date(bean.createdatetime * 1000L)));
            tvName.setText("" + bean.head_text);
            try {
                bindKeywords(tvContent, tvTailText, bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String url = bean.url;
            templateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(url)) {
                        openLink(url);
                    }
                }
            });
            longClickHandler.setTag(null);
            templateLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callback.onMessageLongClick(bean.id);
                    return true;
                }
            });
        }
    }

    /**
     * Appends the common parameters, plus dialog parameters built from the source type and 1, to
     * the URL and hands the result to ProtocolRouter. "post_source_6" is added only for source
     * type 8. refresh on the callback follows in both branches.
     */
    private void openLink(String url) {
        switch (sourceType) {
            case 8:
                ProtocolRouter.createIntent(activity, UrlUtil.appendCommonParams(url, UrlUtil.buildDialogParams(String.valueOf(sourceType), 1)), "post_source_6");
                break;
            default:
                ProtocolRouter.createIntent(activity, UrlUtil.appendCommonParams(url, UrlUtil.buildDialogParams(String.valueOf(sourceType), 1)));
                break;
        }
        // to refresh
        callback.refresh();
    }

    /**
     * Expects keywords as a JSON array of string arrays, each [name, value, color]. Each
     * {name.DATA} in content is replaced literally with the value, and literal backslash-n pairs
     * become line breaks. Then the first match of the value is colored. Example: content "Hi
     * {n.DATA}" with [["n","Bob","#FF0000"]] shows "Hi Bob" with Bob red over offsets 3 to 6.
     */
    private void bindKeywords(TextView tvContent, TextView tvTailText, final PublicMessageBean bean) throws JSONException {
        String tailtext = bean.tail_text;
        // An empty tail text leaves the tail view's current text in place.
        if (!TextUtils.isEmpty(tailtext)) {
            tvTailText.setText(tailtext);
        }
        // Without keywords the content is shown as it is, with no placeholders replaced.
        if (TextUtils.isEmpty(bean.keywords)) {
            tvContent.setText(bean.content == null ? "" : bean.content.replace("\\n", "\n"));
            return;
        }
        // getJSONArray throws JSONException when an element is not itself an array. The calling
        // bind method catches and logs that exception.
        JSONArray array = new JSONArray(bean.keywords);
        List<String[]> keywords = new ArrayList<>();
        JSONArray s;
        for (int i = 0; i < array.length(); i++) {
            s = array.getJSONArray(i);
            String[] ss = new String[s.length()];
            for (int j = 0; j < ss.length; j++) {
                ss[j] = s.getString(j);
            }
            keywords.add(ss);
        }
        // init keywords template
        if (keywords != null && keywords.size() > 0) {
            // All placeholders are replaced before the SpannableString is built, so span offsets
            // are measured against the final text.
            String source = bean.content.replace("\\n", "\n");
            for (String[] key : keywords) {
                String f = String.format(DATA_PLACEHOLDER_FORMAT, key[0]);
                source = replaceAll(f, key[1], source);
            }
            SpannableString spannableString = new SpannableString(source);
            for (String[] key : keywords) {
                try {
                    String keyword = key[2];
                    if (!TextUtils.isEmpty(keyword)) {
                        // The value is compiled as a regular expression, so characters such as '.'
                        // or '(' keep their regex meaning. Only the first match is colored. A bad
                        // pattern or color string is caught for that row alone and the row is
                        // skipped.
                        Pattern pattern = Pattern.compile(key[1]);
                        Matcher matcher = pattern.matcher(spannableString);
                        if (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(keyword)), start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sets the base text color for the whole view; each colored span overrides it only
            // within its own range.
            tvContent.setTextColor(activity.getResources().getColor(R.color.text_title));
            tvContent.setText(spannableString);
        }
    }

    /**
     * 替换字符串
     *
     * @param from 需要被替换的字符串
     * @param to   替换为的字符串
     * @param orig 需要操作的原字符串
     * @return 返回替换后的字符串
     */
    public String replaceAll(String from, String to, String orig) {
        // Literal, non-regex replacement of every occurrence, scanning left to right and never
        // rescanning inserted text: from "ab", to "x", orig "abcab" gives "xcx". Any null argument
        // returns null. Callers here always pass a non-empty placeholder as from.
        if (orig == null) {
            return null;
        }
        if (from == null) {
            return null;
        }

        if (to == null) {
            return null;
        }
        StringBuffer bf = new StringBuffer("");
        int index = -1;
        while ((index = orig.indexOf(from)) != -1) {
            bf.append(orig.substring(0, index) + to);
            // Drops the consumed prefix and the match, so the next indexOf searches only the
            // remainder.
            orig = orig.substring(index + from.length());
            index = orig.indexOf(from);
        }
        bf.append(orig);
        return bf.toString();
    }

    private void bindRichContent(ImageLoaderManager loader, ImageView ivRich, int itemWidth, TextView tvHeadText,
                                 LinearLayout headTextLayout, CircleImageView cIvHeadImage, TextView tvTopTextSub1,
                                 TextView tvTopTextSub2, View tvMPMore, LinearLayout layout_mp_host,
                                 LinearLayout layout_operate, PublicMessageBean bean, TextView tv_time) {
        // Picks one of three header styles: image only (0), text only (1), or the mixed header
        // with a circular image, title and digest (2). A message with neither image nor text also
        // ends up at 2.
        int baseType;
        if (!TextUtils.isEmpty(bean.head_image)) {
            baseType = 0;
        } else if (!TextUtils.isEmpty(bean.head_text)) {
            baseType = 1;
        } else {
            baseType = 2;
        }

        tv_time.setText(TimeUtils.formatRelativeTime(bean.createdatetime * 1000L));

        // 两者都有
        if (!TextUtils.isEmpty(bean.head_image) && !TextUtils.isEmpty(bean.head_text)) {
            baseType = mixedLayoutType;
        }
        // Every header view is hidden and the background reset first, so a recycled row never
        // keeps the visibility of its previous message.
        hideHeaderViews(ivRich, tvHeadText, headTextLayout, tvMPMore);
        layout_operate.setBackgroundResource(R.drawable.selector_bg_mp_white_gray);
        switch (baseType) {
            case 0:
                ivRich.setVisibility(View.VISIBLE);
                // Height keeps a 540:200 ratio in integer math: a 1080 px item with 40 px padding
                // per side is 1000 wide and 370 tall.
                int imageWidth = itemWidth - 2 * activity.getResources().getDimensionPixelSize(R.dimen.padding_20);
                int imageHeight = imageWidth * 200 / 540;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                ivRich.setLayoutParams(lp);
                ivRich.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoadHelper.displayImageWithNothingPlaceholder(activity, bean.head_image, ivRich);
                break;
            case 1:
                tvHeadText.setVisibility(View.VISIBLE);
                tvMPMore.setVisibility(View.GONE);
                tvHeadText.setText(bean.head_text);
                break;
            case 2:
                layout_operate.setBackgroundResource(R.drawable.selector_bg_mp_orangecorner_gray);
                headTextLayout.setVisibility(View.VISIBLE);
                tvMPMore.setVisibility(View.VISIBLE);
                layout_mp_host.setVisibility(View.VISIBLE);

                // The mixed header reads image, text1 and text2, which are separate from
                // head_image and head_text. An empty value leaves its matching view untouched.
                String picUrl = bean.image;
                String title = bean.text1;
                String digest = bean.text2;

                if (!TextUtils.isEmpty(picUrl)) {
                    // 展示图片
                    ImageLoadHelper.displayImage(activity, picUrl, cIvHeadImage);
                }
                if (!TextUtils.isEmpty(title)) {
                    // 展示标题
                    tvTopTextSub1.setText(title);
                }
                if (!TextUtils.isEmpty(digest)) {
                    // 展示摘要
                    tvTopTextSub2.setText(digest);
                }
                break;
            default:
                break;
        }
    }

    private void hideHeaderViews(ImageView ivRich, TextView tvHeadText, LinearLayout headTextLayout, View tvMPMore) {
        ivRich.setVisibility(View.GONE);
        tvHeadText.setVisibility(View.GONE);
        headTextLayout.setVisibility(View.GONE);
        tvMPMore.setVisibility(View.GONE);
    }

    /**
     * Wraps bindArticle so a malformed data array is logged instead of escaping from getView.
     */
    private void bindArticleSafely(ViewHolder viewHolder, ImageLoaderManager loader,
                                   final PublicMessageBean bean,
                                   RelativeLayout.LayoutParams mylayoutParams, int position) {
        try {
            bindArticle(viewHolder, loader, bean, mylayoutParams, position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects data as a JSON array of rows, each [title, image URL, digest, link]. A single row
     * shows a full headline card with digest and read bar. With more rows, the first is shown as a
     * title over the image and the rest go into the nested child list.
     */
    private void bindArticle(ViewHolder viewHolder, ImageLoaderManager loader,
                             final PublicMessageBean bean,
                             RelativeLayout.LayoutParams mylayoutParams, int position) throws JSONException {
        // Applies getView's width and half-height size, centered horizontally.
        mylayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ImageView iv = (ImageView) viewHolder.findView(R.id.iv);
        iv.setLayoutParams(mylayoutParams);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final TextView tvTitle = (TextView) viewHolder.findView(R.id.tv_title);
        TextView first_tvtitle = (TextView) viewHolder.findView(R.id.tv_first_title);
        TextView tvTime = (TextView) viewHolder.findView(R.id.tv_date);
        TextView tvTopTextSub2 = (TextView) viewHolder.findView(R.id.tv_content);
        LinearLayout ly_item = (LinearLayout) viewHolder.findView(R.id.ly_item);
        LinearLayout ly_first_article = (LinearLayout) viewHolder.findView(R.id.ly_first_article);
        CustomListView custom_listview_dp_sub = (CustomListView) viewHolder
                .findView(R.id.lv_chilid);
        LinearLayout ly_read = (LinearLayout) viewHolder.findView(R.id.ly_read);
        TextView tv_time = (TextView) viewHolder.findView(R.id.tv_time);
        LinearLayout ly_lv_child = (LinearLayout) viewHolder.findView(R.id.ly_lv_child);
        if (bean != null && !TextUtils.isEmpty(bean.data)) {
            JSONArray array = new JSONArray(bean.data);
            JSONArray s;
            List<String[]> formatslist = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                s = array.getJSONArray(i);
                String[] ss = new String[s.length()];
                for (int j = 0; j < ss.length; j++) {
                    ss[j] = s.getString(j);
                }
                formatslist.add(ss);
            }
            if (formatslist != null && !formatslist.isEmpty()) {
                int type = 0;
                if (formatslist.size() > 1) {
                    type = 1;
                }
                // An empty data array ("[]") never reaches here, so the first row always exists.
                String[] binddata = formatslist.get(0);
                if (binddata != null && binddata.length > 0) {

                    int k = 0;
                    String digestText = "";
                    String tvTime_text = "";
                    String tvTitle_text = "";
                    String picurl_type = "";
                    String addurl = "";
                    // k counts every position, including empty ones, so an empty string keeps its
                    // slot and its field stays "". Elements after the fourth are ignored.
                    for (String bindinfo : binddata) {
                        if (!TextUtils.isEmpty(bindinfo)) {
                            switch (k) {
                                case 0:
                                    tvTitle_text = bindinfo;
                                    break;
                                case 1:
                                    picurl_type = bindinfo;
                                    break;
                                case 2:
                                    digestText = bindinfo;
                                    break;
                                case 3:
                                    // 存
                                    addurl = bindinfo;
                                    break;

                                default:
                                    break;

                            }
                        }
                        k++;
                    }
                    tv_time.setText(TimeUtils.formatRelativeTime(bean.createdatetime * 1000L));
                    tvTime.setText(formatDate(new Date(bean.createdatetime * 1000L)));
                    // Final copy of the link for the click listeners. The same link also becomes
                    // the shared handler's tag below.
                    final String tmpurl = addurl;
                    switch (type) {
                        case 0:
                            // 只有头条
                            first_tvtitle.setVisibility(View.VISIBLE);
                            tvTime.setVisibility(View.VISIBLE);
                            tvTopTextSub2.setVisibility(View.VISIBLE);
                            ly_read.setVisibility(View.VISIBLE);
                            ly_lv_child.setVisibility(View.GONE);
                            tvTitle.setVisibility(View.GONE);
                            first_tvtitle.setText(tvTitle_text);

                            tvTopTextSub2
                                    .setVisibility(TextUtils.isEmpty(digestText) ? View.GONE : View.VISIBLE);
                            tvTopTextSub2.setText(digestText);

                            ImageLoadHelper.displayImageWithNothingPlaceholder(activity, picurl_type, iv);

                            ly_first_article.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    openLink(tmpurl);
                                }
                            });

                            longClickHandler.setTag(addurl);

                            ly_first_article.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    callback.onMessageLongClick(bean.id);
                                    return true;
                                }
                            });
                            break;
                        case 1:
                            // 去掉第一条
                            first_tvtitle.setVisibility(View.GONE);
                            tvTime.setVisibility(View.GONE);
                            ly_lv_child.setVisibility(View.VISIBLE);
                            tvTopTextSub2.setVisibility(View.GONE);
                            ly_read.setVisibility(View.GONE);
                            tvTitle.setText(tvTitle_text);
                            tvTitle.setVisibility(View.VISIBLE);

                            ImageLoadHelper.displayImageWithNothingPlaceholder(activity, picurl_type, iv);

                            ly_first_article.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openLink(tmpurl);
                                }
                            });
                            longClickHandler.setTag(addurl);
                            ly_first_article.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    callback.onMessageLongClick(bean.id);
                                    return true;
                                }
                            });
                            List<String[]> formatslistOther = new ArrayList<>();
                            formatslistOther.addAll(formatslist);
                            // Arrays compare by identity, so this removes exactly the first row
                            // object and keeps the rest in order: rows A, B, C leave B and C for
                            // the child list.
                            formatslistOther.remove(binddata);
                            // bind sets this position, a null message and highlighted false on the
                            // shared handler and returns that same instance to the child adapter.
                            ChildListAdapter childDpAdapter = new ChildListAdapter(activity, formatslistOther,
                                    longClickHandler.bind(position, null, false));
                            custom_listview_dp_sub.setAdapter(childDpAdapter);
                            break;
                    }
                }

            }
        }

    }

    /**
     * Plain chat row showing avatar, sender name, text with expressions and links, and relative
     * time. A null text is replaced by "" on the bean itself, so later binds of the same item see
     * the empty string. A long press on the bubble reports the bean id.
     */
    @SuppressWarnings("unused")
    private void bindChatMessage(ViewHolder viewHolder, ImageLoaderManager loader, final PublicMessageBean bean
    ) {
        RelativeLayout rel_content = (RelativeLayout) viewHolder.findView(R.id.rel_content);
        ImageView imageView = (ImageView) viewHolder.findView(R.id.iv_userhead);
        TextViewConsume tv = (TextViewConsume) viewHolder.findView(R.id.tv_chatcontent);
        TextView timestamp = (TextView) viewHolder.findView(R.id.timestamp);
        TextView tvUserId = (TextView) viewHolder.findView(R.id.tv_userid);

        ImageLoadHelper.displayImage(activity, bean.photo, imageView);
        tvUserId.setText(bean.name);
        String text = "";
        if (bean.text == null) {
            bean.text = text;
        }
        ExpressionUtil.getInstance(activity).formatTextWithLinks(tv, bean.text);

        timestamp.setText(TimeUtils.formatRelativeTime(bean.createdatetime * 1000L));
        rel_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                callback.onMessageLongClick(bean.id);
                return true;
            }
        });
    }

    /**
     * Lists the article rows after the first, one title and image per row. A tap reports the URL
     * to onUrlClick and then opens it through the outer adapter's openLink. Each row array needs
     * at least four elements, because getView reads index 3.
     */
    public class ChildListAdapter extends BaseAdapter implements View.OnClickListener {

        private List<String[]> items;
        private Context context;
        private DisplayOptions displayOptions;
        private LongClickHandler clickHandler;

        public ChildListAdapter(Context context, List<String[]> items, LongClickHandler clickHandler) {
            this.context = context;
            this.items = items;
            this.clickHandler = clickHandler;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder = null;
            // Views are looked up once and cached in the unkeyed view tag. The URL uses a keyed
            // tag below, so the two never overwrite each other.
            if (convertView == null) {
                viewHolder = new ChildViewHolder();
                convertView = View.inflate(context, R.layout.bm_chat_layout_mp_lv_child_item, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.bottomLine = convertView.findViewById(R.id.line_bottom);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }

            // 直接绑定

            final String[] rowData = items.get(position);
            ImageLoadHelper.displayImageWithNothingPlaceholder(context, rowData[1], viewHolder.icon);

            viewHolder.title.setText(rowData[0]);

            final String finalUrl = rowData[3];
            // The URL is stored on the view instead of captured, so a recycled view always carries
            // the URL of the row it now shows. One listener, this adapter, serves every row.
            convertView.setTag(R.id.rel_list_item, finalUrl);
            convertView.setOnClickListener(this);

            // 处理长按事件
            clickHandler = clickHandler.withTag(finalUrl);

            return convertView;

        }

        private void dispatchItemClick(String url) {
            callback.onUrlClick(url);
        }

        @Override
        public void onClick(View v) {
            // Empty or missing URLs are ignored. Otherwise the callback hears of the tap before
            // the link is routed and the list is refreshed.
            String url = (String) v.getTag(R.id.rel_list_item);
            if (!TextUtils.isEmpty(url)) {
                dispatchItemClick(url);
                openLink(url);
            }
        }

        /**
         * Caches a row's views so findViewById runs only when that row is inflated.
         */
        private class ChildViewHolder {
            ImageView icon;
            TextView title;
            View bottomLine;
        }
    }

    /**
     * java.sql.Date is a java.util.Date, so the shared month-day format applies to it unchanged.
     */
    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

}
