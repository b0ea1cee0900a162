/*
 * Renders a chat message that carries a JSON template in its "mb" attribute. The template has a
 * header (an image, a text line or a card), a body whose placeholders are filled in and coloured
 * from keyword entries, and a tail label. bindViewHolder looks up the views and parses the
 * attribute into mbBean once, reusing the result on later binds. It then calls bindMessage, which
 * runs bindHeadCard and bindKeywords and sets up the item click. Any exception thrown while
 * binding is printed and swallowed, so a bad template leaves the item partly filled.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.bean.MpMbBean;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.view.CircleImageView;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class MpMbChatItem extends ChatMessageItem {

    /**
     * Header type used when image, text and card are all present; 2 selects the card layout in
     * bindHeadCard.
     */
    private int cardType = 2;

    TextView tvTime;
    ImageView ivImage;
    TextView tvText;
    LinearLayout lyCard;
    CircleImageView ivCard;
    TextView tvBig;
    TextView tvSmall;
    View line;
    LinearLayout lySecondParent;
    TextView tvBottomText;
    LinearLayout lyContent;
    TextView tvContent;
    LinearLayout lyParent;
    LinearLayout lyBottomText;

    /**
     * Parsed template, cached after the first non-null parse so later binds skip JSON decoding.
     */
    MpMbBean mbBean;

    /**
     * String.format turns a keyword key into its placeholder, for example key "name" into
     * "{name.DATA}".
     */
    private final static String DATA_FORMAT = "{%s.DATA}";

    public MpMbChatItem(EMMessage eMMessage) {
        super(eMMessage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_chatting_liaoliao_item_mp_mb;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        final Context context = holder.getContext();
        View view = holder.itemView;
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        ivImage = (ImageView) view.findViewById(R.id.iv);
        tvText = (TextView) view.findViewById(R.id.tv);
        lyCard = (LinearLayout) view.findViewById(R.id.ly_card);
        ivCard = (CircleImageView) view.findViewById(R.id.iv_card);
        tvBig = (TextView) view.findViewById(R.id.tv_big);
        tvSmall = (TextView) view.findViewById(R.id.tv_small);
        line = view.findViewById(R.id.line);
        lySecondParent = (LinearLayout) view.findViewById(R.id.ly_second_parent);
        tvBottomText = (TextView) view.findViewById(R.id.tv_bottom_text);
        lyContent = (LinearLayout) view.findViewById(R.id.ly_content);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        lyParent = (LinearLayout) view.findViewById(R.id.ly_parent);
        lyBottomText = (LinearLayout) view.findViewById(R.id.ly_bottom_text);
        // Parses only when nothing is cached; a missing or empty attribute returns after the view
        // lookups without changing any content.
        if (mbBean == null) {
            String value = ChatIdUtils.getStringAttributeSafe(getData(), "mb");
            if (TextUtils.isEmpty(value))
                return;
            // If the parse result is null, mbBean stays null and the next bind tries again.
            mbBean = (MpMbBean) GsonUtil.fromJson2(value, MpMbBean.class);
        }
        if (mbBean != null) {
            try {
                bindMessage(context, getData(), mbBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 绑定数据，data.type 为 1 时整个条目不响应点击事件
     */
    private void bindMessage(Context context, EMMessage eMMessage, MpMbBean mbBean) {
        if (mbBean != null) {
            bindHeadCard(context, eMMessage, mbBean.head_image, mbBean.head_text, mbBean.head_card);
            bindKeywords(context, mbBean);
            final String url = mbBean.url;
            if (mbBean.data.type == 1) {
                lyBottomText.setVisibility(View.GONE);
                lyParent.setOnClickListener(null);
            } else {
                lyBottomText.setVisibility(View.VISIBLE);
                // The handler captures url from this bind; an empty url makes taps do nothing, and
                // openLink is called on the listener inherited from ChatMessageItem.
                lyParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(url))
                            listener.openLink(url);
                    }
                });
            }
        }
    }

    /**
     * 绑定顶部区域
     */
    private void bindHeadCard(Context context, EMMessage eMMessage, String image_url, String text, MpMbBean.HeadCard card) {
        setTime(eMMessage, tvTime);
        // Priority is image, then text, then card, with -1 when none is present; cardType
        // overrides only when all three are present, so an image plus text without a card still
        // gives 0.
        int type = -1;
        if (!TextUtils.isEmpty(image_url)) {
            type = 0;
        } else if (!TextUtils.isEmpty(text)) {
            type = 1;
        } else if (card != null) {
            type = 2;
        }
        if (!TextUtils.isEmpty(image_url) && !TextUtils.isEmpty(text) && card != null) {
            type = cardType;
        }
        // Resets the header views so that only the ones chosen by the switch below end up visible.
        hideAll();
        // Only the image header gets the white-gray background; text, card and the empty -1 case
        // share the orange-cornered one.
        lyParent.setBackgroundResource(type == 0 ? R.drawable.selector_bg_mp_white_gray : R.drawable.selector_bg_mp_orangecorner_gray);
        switch (type) {
            case 0: {
                ivImage.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_20);
                int width = DensityUtil.getScreenWidth(context);
                width = width - padding * 2;
                // The image spans the screen width minus padding_20 on each side, at a 540:200
                // ratio; a 1080px screen with 40px padding gives width 1000 and height
                // 200*1000/540 = 370 after integer division.
                int height = 200 * width / 540;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                ivImage.setLayoutParams(lp);
                ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoadHelper.displayImage(context, image_url, ivImage);
                break;
            }
            case 1:
                tvText.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
                tvText.setText(text);
                break;
            case 2: {
                lyCard.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                lyContent.setVisibility(View.VISIBLE);
                String url = card.image;
                String text1 = card.text1;
                String text2 = card.text2;
                ImageLoadHelper.displayImage(context, url, ivCard);
                // An empty text1 or text2 clears that TextView.
                if (!TextUtils.isEmpty(text1)) {
                    tvBig.setText(text1);
                } else {
                    tvBig.setText("");
                }
                if (!TextUtils.isEmpty(text2)) {
                    tvSmall.setText(text2);
                } else {
                    tvSmall.setText("");
                }
                break;
            }
        }
    }

    /**
     * 绑定中间和底部
     */
    private void bindKeywords(Context context, MpMbBean mbBean) {
        String tail_text = mbBean.tail_text;
        MpMbBean.MbData data = mbBean.data;
        tail_text = TextUtils.isEmpty(tail_text) ? "详情" : tail_text;
        tvBottomText.setText(tail_text);
        // Each keyword entry is an array of key, value and colour; content is filled in and
        // coloured only when at least one entry exists, otherwise tvContent keeps its previous
        // text.
        ArrayList<String[]> keywords = data.keywords;
        if (keywords != null && keywords.size() > 0) {
            int j = 0, k;
            String content = data.content;
            // Turns the two-character sequence backslash-n in the template into real line breaks;
            // a null content throws here and is caught in bindViewHolder.
            content = content.replace("\\n", "\n");
            for (String[] str : keywords) {
                String k_key = str[0];// 例如 class，表示把 {class.DATA} 替换为 str[1]
                String k_value = str[1];
                // All placeholders are replaced before any span is set, so the colouring pass
                // searches the finished text for the values.
                content = replaceAllOccurrences(String.format(DATA_FORMAT, k_key), k_value, content);
            }
            SpannableString spannableString = new SpannableString(content);
            for (String[] str : keywords) {
                String k_value = str[1];
                String k_color = str[2];
                // Entries without a colour are skipped before j advances, so j counts only
                // coloured entries.
                if (TextUtils.isEmpty(k_color))
                    continue;
                String keyword = k_value;
                try {
                    // Pattern.quote makes the value match literally, even when it contains regex
                    // characters.
                    Pattern pattern = Pattern.compile(Pattern.quote(keyword));
                    Matcher matcher = pattern.matcher(spannableString);
                    k = 0;
                    // 第 j 个有颜色的关键词只给它的第 j 次匹配上色
                    while (matcher.find()) {
                        // Example: content "X and X" with two coloured entries whose value is X;
                        // the first (j 0) colours the first X and the second (j 1) colours the
                        // second.
                        if (k == j) {
                            k++;
                            int start = matcher.start();
                            int end = matcher.end();
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(k_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            k++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // j advances even when parsing the colour threw above, so the coloured entries
                // that follow keep their match index.
                j++;
            }

            tvContent.setTextColor(context.getResources().getColor(R.color.text_title));
            tvContent.setText(spannableString);
        }
    }

    /**
     * @return 把 source 中所有的 src 替换为 to 后的字符串，任一参数为 null 时返回 null
     */
    public String replaceAllOccurrences(String src, String to, String source) {
        if (source == null || src == null || to == null)
            return null;
        StringBuffer bf = new StringBuffer("");
        String str = source;
        int index = -1;
        // Scans left to right without overlapping matches, appending the text before each match
        // plus the replacement and continuing after it; "{a.DATA}-{a.DATA}" with "X" yields "X-X".
        while ((index = str.indexOf(src)) != -1) {
            bf.append(str.substring(0, index) + to);
            str = str.substring(index + src.length());
        }
        bf.append(str);
        return bf.toString();
    }


    /**
     * Hides the header image, header text, card and separator line; lyContent and the time view
     * are not changed here.
     */
    public void hideAll() {
        ivImage.setVisibility(View.GONE);
        tvText.setVisibility(View.GONE);
        lyCard.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    private void setTime(EMMessage message, TextView tvTime) {
        // The message time in milliseconds is formatted by the chat SDK's DateUtils timestamp
        // formatter.
        tvTime.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
        tvTime.setVisibility(View.VISIBLE);
    }

}
