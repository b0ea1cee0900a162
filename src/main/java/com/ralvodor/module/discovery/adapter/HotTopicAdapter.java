/*
 * Feeds a ListView of hot topic articles with two row layouts, one with a cover image when the
 * first thumbnail is non-empty and a text-only one otherwise. getView reuses a recycled row with
 * its tagged ViewHolder or creates both through createView, then bindView writes title, nickname,
 * view, like and reply counts and the cover. Taps on the row container look the article up by the
 * holder's position and ask DiscoveryPresenter to open the detail, passing the article's source
 * and the presenter's own post detail. appendArticles grows the same list given to the constructor
 * and refreshes the view.
 */
package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.DiscoveryHotTopicListBean.HotTopicArticle;
import android.widget.BaseAdapter;
import com.ralvodor.module.discovery.presenter.DiscoveryPresenter;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ImageOptions;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class HotTopicAdapter extends BaseAdapter {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_COUNT = 2;

    private Context context;
    private DiscoveryPresenter listener;
    private List<HotTopicArticle> articles;
    private ImageLoaderManager imageLoader;
    private DisplayOptions avatarOptions;
    private DisplayOptions thumbOptions;

    public HotTopicAdapter(Context context, DiscoveryPresenter listener, List<HotTopicArticle> articles) {
        this.context = context;
        this.articles = articles;
        this.listener = listener;

        imageLoader = ImageLoaderManager.getInstance();
        avatarOptions = ImageOptions.avatarOptions();
        thumbOptions = ImageOptions.bigImageOptions();
    }

    @Override
    public int getItemViewType(int position) {
        // A null article, a missing or empty thumbnail list or an empty first entry all give
        // TYPE_TEXT; e.g. ["", "b.jpg"] is still text-only because only the first entry counts.
        HotTopicArticle article = articles.get(position);
        if (article == null || article.thumbnail == null || article.thumbnail.size() <= 0 || TextUtils.isEmpty(article.thumbnail.get(0))) {
            return TYPE_TEXT;
        }
        return TYPE_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns so recycled views only come back for rows
        // of the same layout.
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final int viewType = getItemViewType(position);
        // A recycled view brings back the holder stored as its tag, whose views match this
        // viewType because recycling is kept per type.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createView(holder, viewType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(position, holder, viewType);
        return convertView;
    }

    private void bindView(int position, ViewHolder holder, final int viewType) {
        // Updated on every bind because the holder moves between rows; the click handler depends
        // on it.
        holder.position = position;
        HotTopicArticle article = (HotTopicArticle) getItem(position);

        holder.titleView.setText(article.title);
        holder.nickView.setText(article.nick);
        holder.viewCountView.setText(article.pv + "");
        // Like counts above 999 are capped for display: 1000 shows "999+", while 999 shows "999".
        String likeCount = article.likeCount > 999 ? "999+" : article.likeCount + "";
        holder.likeCountView.setText(likeCount);
        // The reply count comes from replys; unlike likes, view and reply counts are shown in
        // full.
        holder.commentCountView.setText(article.replys + "");

        if (viewType == TYPE_IMAGE) {
            // 绑定封面
            loadCover(holder, article);
        }

         // Set on every bind so every row, recycled or new, hides the top divider and shows the
         // bottom one.
         holder.topLine.setVisibility(View.GONE);
         holder.bottomLine.setVisibility(View.VISIBLE);
    }

    @NonNull
    private View createView(ViewHolder holder, int viewType) {
        View view;
        if (viewType == TYPE_IMAGE) {
            // Only the image layout has a cover view; text-row holders keep coverView null.
            view = View.inflate(context, R.layout.bm_community_item_discovery_home_hot_topics, null);
            holder.coverView = (RoundedCornerImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_cover);
        } else {
            view = View.inflate(context, R.layout.bm_community_item_discovery_home_hot_topics_without_pics, null);
        }

        // 绑定控件
        holder.bottomLine = view.findViewById(R.id.line_bottom);
        holder.topLine = view.findViewById(R.id.line_top);
        holder.itemView = view.findViewById(R.id.rel_topic_article_item);
        holder.nickView = (TextView) view.findViewById(R.id.tv_description);
        holder.titleView = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_title);
        holder.commentCountView = (TextView) view.findViewById(R.id.tv_comment_num);
        holder.viewCountView = (TextView) view.findViewById(R.id.tv_view_num);
        // Looked up in both layouts because bindView writes the like count for both row types.
        holder.likeCountView = (TextView) view.findViewById(R.id.tv_like_num);
        holder.commentIconView = (ImageView) view.findViewById(R.id.tv_reply_icon);
        holder.viewIconView = (ImageView) view.findViewById(R.id.tv_pv_icon);
        holder.avatarView = (RoundedCornerImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_avater);
        holder.viewIconView.setImageResource(R.drawable.discovery_view_icon);
        holder.commentIconView.setImageResource(R.drawable.discovery_comment_icon);

        // 设置事件
        holder.itemView.setOnClickListener(holder);
        // Avatar and nickname share the holder as listener, but only the container's id is handled
        // in onClick, so taps on them do nothing further.
        holder.avatarView.setOnClickListener(holder);
        holder.nickView.setOnClickListener(holder);

        return view;
    }

    private void loadCover(ViewHolder holder, HotTopicArticle article) {
        // The first thumbnail goes into the cover, which is then set VISIBLE.
        if (article.thumbnail != null && article.thumbnail.size() > 0) {
            imageLoader.displayImageWithOptions(article.thumbnail.get(0), holder.coverView, thumbOptions);
            holder.coverView.setVisibility(View.VISIBLE);
        }
    }

    private class ViewHolder implements View.OnClickListener {
        int position;
        public View topLine;
        public View bottomLine;
        View itemView;
        ImageView coverView;
        TextView titleView;
        TextView nickView;
        TextView commentCountView;
        TextView likeCountView;
        TextView viewCountView;
        ImageView commentIconView;
        ImageView viewIconView;
        ImageView avatarView;
        private WeakReference<Context> contextRef;

        @Override
        public void onClick(View v) {
            // The article is fetched for any tapped view before the id is checked, using the
            // position from the last bind.
            contextRef = new WeakReference<Context>(v.getContext());
            HotTopicArticle article = articles.get(position);
            switch (v.getId()) {
                case R.id.rel_topic_article_item:
                    if (listener != null) {
                        // Besides the ids, the article's source and the presenter's
                        // getPostDetail() value are passed along.
                        listener.openTopicDetail(contextRef.get(), article.plate_id, article.post_id, article.source, listener.getPostDetail());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends to the list given to the constructor, so the caller's list grows too; null is
     * ignored with no refresh, otherwise notifyDataSetChanged makes the list re-read getCount and
     * rebind rows.
     */
    public void appendArticles(List<HotTopicArticle> deta) {
        if (deta != null) {
            articles.addAll(deta);
            notifyDataSetChanged();
        }
    }
}
