/*
 * Timeline item body that shows either formatted text content or a link card with icon and title,
 * but never both at once. setContent and setExpressionContent show the text and hide the card,
 * while setLink does the reverse. setLink pulls a trailing URL out of the title when there is one
 * and stores the chosen URL as the card's tag. Tapping the card opens that URL through
 * ProtocolRouter and then notifies the optional listener.
 */
package com.ralvodor.view.feature;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StringUtils;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoadHelper;

public class TimelineLinkContent extends LinearLayout implements View.OnClickListener {

    private ExpressionUtil expressionUtil;
    private OnClickListener clickListener;
    private TextViewConsume contentView;
    private LinearLayout linkContainer;
    private ImageView linkIcon;
    private TextView linkText;

    public TimelineLinkContent(Context context) {
        this(context, null);
    }

    public TimelineLinkContent(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineLinkContent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        expressionUtil = ExpressionUtil.getInstance(getContext().getApplicationContext());

        inflate(getContext(), R.layout.bm_timeline_link_view, this);

        contentView = (TextViewConsume) findViewById(R.id.tv_timeline_content);
        linkContainer = (LinearLayout) findViewById(R.id.lin_link_container);

        linkIcon = (ImageView) findViewById(R.id.iv_link_icon);
        linkText = (TextView) findViewById(R.id.tv_link_text);
    }

    public void setContent(String content) {
        setExpressionContent(content, null);
    }

    /**
     * Formats the text with the optional link bean, shows it and hides the link card, removing the
     * card's click listener so the hidden card keeps no earlier click handling.
     */
    public void setExpressionContent(String content, ExpressionUtil.LinkBean linkBean) {
        expressionUtil.formatTextWithLinkBean(contentView, content, linkBean);
        contentView.setVisibility(VISIBLE);
        linkContainer.setVisibility(GONE);
        linkContainer.setOnClickListener(null);
    }

    public void setLink(String imgUrl, String url, String title) {
        int httpIndex;
        contentView.setVisibility(GONE);
        linkContainer.setVisibility(VISIBLE);
        if (title != null) {
            httpIndex = title.lastIndexOf("http://");
            if (httpIndex == -1) {
                httpIndex = title.lastIndexOf("https://");
            }
            if (httpIndex == -1) {
                httpIndex = title.lastIndexOf("ibeiliao://");
            }
            if (httpIndex != -1) {
                url = title.substring(httpIndex);
            } else {
                url = StringUtils.isUrl(url) ? url : "";
            }
            if (httpIndex != -1) {
                // Keeps only the text before the URL and strips its newlines; a title without a
                // URL keeps its newlines.
                title = title.substring(0, httpIndex).replaceAll("\n", "");
            }
        } else {
            // A null title is replaced with placeholder text from a string resource.
            title = getContext().getString(R.string.timeline_link_empty);
            url = StringUtils.isUrl(url) ? url : "";
        }

        linkText.setText(title);
        // The same link icon drawable serves as both placeholder and error image; the image URL
        // first gets a suffix from ImageUrlUtil.
        ImageLoadHelper.displayImageWithPlaceholder(getContext(), R.drawable.timeline_link_icon, R.drawable.timeline_link_icon, ImageUrlUtil.appendTimelineSuffix(imgUrl), linkIcon);
        linkContainer.setOnClickListener(this);
        // The resolved URL, which may be empty, travels on the tag so that onClick can read it
        // back.
        linkContainer.setTag(url);
    }

    public TextViewConsume getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Only the link card routes a tap; the URL is opened before the external listener runs.
        int vId = v.getId();
        if (vId == R.id.lin_link_container) {
            String url = (String) v.getTag();
            ProtocolRouter.createIntent(getContext(), url);
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

    public void setOnLinkClickListener(OnClickListener listener) {
        clickListener = listener;
    }

}
