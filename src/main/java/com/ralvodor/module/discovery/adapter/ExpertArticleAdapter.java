/*
 * Feeds a ListView of an expert's articles, choosing per row between a cover-image layout and a
 * text-only layout by whether the article's first thumbnail is non-empty. getView asks
 * getItemViewType, builds a row through createView only when no recycled view is given, and always
 * fills it with bindView. The ViewHolder kept as the row's tag holds the found views and the row's
 * current position. A tap on the row container makes the holder look the article up again by that
 * position and ask ExpertDetailPresenter to open the topic detail. The article list is kept by
 * reference, not copied.
 */
package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ExpertPersonalHomeBean;
import android.widget.BaseAdapter;
import com.ralvodor.module.discovery.presenter.ExpertDetailPresenter;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ImageOptions;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExpertArticleAdapter extends BaseAdapter {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_COUNT = 2;

    private Context context;
    private ExpertDetailPresenter listener;
    private List<ExpertPersonalHomeBean.Article> articles;
    private ImageLoaderManager imageLoader;
    /**
     * Both display options are built once in the constructor and shared by every row.
     */
    private DisplayOptions avatarOptions;
    private DisplayOptions thumbOptions;

    public ExpertArticleAdapter(Context context, ExpertDetailPresenter listener, List<ExpertPersonalHomeBean.Article> articles) {
        this.context = context;
        this.articles = articles;
        this.listener = listener;

        imageLoader = ImageLoaderManager.getInstance();
        avatarOptions = ImageOptions.avatarOptions();
        thumbOptions = ImageOptions.bigImageOptions();
    }

    @Override
    public int getItemViewType(int position) {
        // Text-only when the article is null, has no thumbnail list, an empty list or an empty
        // first entry; e.g. thumbnail [""] gives TYPE_TEXT while ["a.jpg"] gives TYPE_IMAGE.
        ExpertPersonalHomeBean.Article article = articles.get(position);
        if (article == null || article.thumbnail == null || article.thumbnail.size() <= 0 || TextUtils.isEmpty(article.thumbnail.get(0))) {
            return TYPE_TEXT;
        }
        return TYPE_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list only hands back a
        // recycled view of the same type and the holder's views fit the layout being bound.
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
        // The position doubles as the id, so an article's id shifts if rows are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final int viewType = getItemViewType(position);
        AppLogger.logInfo("viewType=" + viewType);
        // A recycled view always carries the holder set when it was created, and its layout
        // matches viewType because recycling is kept per type.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createView(holder,viewType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(position, holder, viewType);
        return convertView;
    }

    private void bindView(int position, ViewHolder holder, final int viewType) {
        // Stored on every bind because a recycled holder moves between rows; onClick reads it to
        // find the article.
        holder.position = position;
        ExpertPersonalHomeBean.Article article = (ExpertPersonalHomeBean.Article) getItem(position);

        holder.titleView.setText(article.title);
        holder.nickView.setText(article.nick);
        // Counts become text by plain concatenation, e.g. pv 1200 shows as "1200" with no
        // shortening.
        holder.viewCountView.setText(article.pv + "");
        holder.commentCountView.setText(article.reply_data_count + "");
        imageLoader.displayImageWithOptions(article.photo, holder.avatarView, avatarOptions);

        // Only image rows have a coverView, so text rows skip the cover step entirely.
        if (viewType == TYPE_IMAGE) {
            // 绑定封面
            loadCover(holder, article);
        }

       // Both branches set both dividers so a recycled row never keeps the first row's visible top
       // line; only position 0 shows it.
       if(position==0){
           holder.topLine.setVisibility(View.VISIBLE);
           holder.bottomLine.setVisibility(View.VISIBLE);
       }else{
           holder.topLine.setVisibility(View.GONE);
           holder.bottomLine.setVisibility(View.VISIBLE);
       }
    }

    @NonNull
    private View createView(ViewHolder holder, int viewType) {
        View view;
        if (viewType == TYPE_IMAGE) {
            // Only the image layout has a cover; in a text row's holder coverView stays null.
            view = View.inflate(context, R.layout.layout_discovery_home_section_hot_topics_item, null);
            holder.coverView = (RoundedCornerImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_cover);
        } else {
            view = View.inflate(context, R.layout.layout_discovery_home_section_hot_topics_without_pic_item, null);
        }

        // 绑定控件
        holder.bottomLine = view.findViewById(R.id.line_bottom);
        holder.topLine=view.findViewById(R.id.line_top);
        holder.itemView = view.findViewById(R.id.rel_topic_article_item);
        holder.nickView = (TextView) view.findViewById(R.id.tv_description);
        holder.titleView = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_title);
        holder.commentCountView = (TextView) view.findViewById(R.id.tv_comment_num);
        holder.viewCountView = (TextView) view.findViewById(R.id.tv_view_num);
        holder.commentIconView = (ImageView) view.findViewById(R.id.tv_reply_icon);
        holder.viewIconView = (ImageView) view.findViewById(R.id.tv_pv_icon);
        holder.avatarView = (RoundedCornerImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_avater);
        holder.viewIconView.setImageResource(R.drawable.discovery_view_icon);
        holder.commentIconView.setImageResource(R.drawable.discovery_comment_icon);


        // 设置事件
        holder.itemView.setOnClickListener(holder);
        // Avatar and nickname also get the holder as listener, but onClick acts only on the row
        // container's id, so taps on them do nothing further.
        holder.avatarView.setOnClickListener(holder);
        holder.nickView.setOnClickListener(holder);
        return view;
    }

    private void loadCover(ViewHolder holder, ExpertPersonalHomeBean.Article article) {
        // The first thumbnail is loaded into the cover and the cover is then set VISIBLE.
        if (article.thumbnail != null && article.thumbnail.size() > 0) {
            imageLoader.displayImageWithOptions(article.thumbnail.get(0), holder.coverView, thumbOptions);
            holder.coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-static inner class so onClick can read the adapter's articles and listener directly.
     */
    private class ViewHolder implements View.OnClickListener {
        int position;
        View itemView;
        ImageView coverView;
        TextView titleView;
        TextView nickView;
        TextView commentCountView;
        TextView viewCountView;
        ImageView commentIconView;
        ImageView viewIconView;
        ImageView avatarView;
        public View topLine;
        public View bottomLine;

        private WeakReference<Context> contextRef;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rel_topic_article_item:
                    // A fresh weak reference to the tapped view's context is made on each click
                    // and passed straight on.
                    contextRef = new WeakReference<Context>(v.getContext());
                    // Uses the position from the last bind, so a recycled row opens the article it
                    // currently shows.
                    ExpertPersonalHomeBean.Article article = articles.get(position);

                    if (listener != null) {
                        listener.openTopicDetail(contextRef.get(), article.plate_id, article.post_id);
                    }
                break;
            }
        }
    }
}
