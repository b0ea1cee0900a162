/*
 * A FrameLayout that inflates the replies layout and implements ReplyView. It passes reply, share,
 * like, pull-to-refresh and load-more gestures to the presenter and shows what the presenter sends
 * back. setPresenter must be called before any data method, because it creates the adapter those
 * methods use. The post's like state lives in the icon's selected state and the count text, which
 * setLiked and setUnliked change in place.
 */
package com.ralvodor.community.post;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.community.R;
import com.ralvodor.sharelibrary.bean.community.PostReply;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.StringUtils;

import java.util.List;

public class PostRepliesView extends FrameLayout implements PostRepliesContract.ReplyView {

  PostRepliesContract.Presenter presenter;

  RefreshListView listView;

  PostRepliesAdapter adapter;

  private TextView replyButton;

  private TextView commentCountView;
  private TextView likeCountView;

  private ImageView likeIcon;

  private View likeLayout;

  private View shareLayout;

  private View emptyFooter;

  /**
   * All three constructors run initViews, so the view works the same when built in code or from
   * XML.
   */
  public PostRepliesView(Context context) {
    super(context);
    initViews();
  }

  public PostRepliesView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public PostRepliesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    // Passing true attaches the inflated layout to this view, so the findViewById lookups below
    // can find its children.
    LayoutInflater.from(getContext()).inflate(R.layout.bm_community_layout_post_replies, PostRepliesView.this, true);
    listView = (RefreshListView) findViewById(R.id.list);

    replyButton = (TextView) findViewById(R.id.tv_reply);
    commentCountView = (TextView) findViewById(R.id.tv_comment);
    likeCountView = (TextView) findViewById(R.id.tv_like);
    likeIcon = (ImageView) findViewById(R.id.iv_like);

    likeLayout = findViewById(R.id.layout_like);

    shareLayout = findViewById(R.id.layout_share);

    replyButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // presenter stays null until setPresenter runs, and taps before that are ignored.
        if (presenter != null) {
          presenter.onReplyClick();
        }
      }
    });
    shareLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (presenter != null) {
          presenter.onShareClick();
        }
      }
    });
    listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

      @Override
      public void onLoadMore() {
        loadMore();
      }

      @Override
      public void onRefresh() {
        refresh();
      }
    });

  }

  @Override
  public void setPresenter(PostRepliesContract.Presenter presenter) {
    Context mContext = getContext();
    this.presenter = presenter;
    // A new adapter is built on each call, so rows from an earlier presenter are dropped.
    adapter = new PostRepliesAdapter(mContext, presenter);
    listView.setAdapter(adapter);
  }

  public void addHeaderView(View headerView) {
    listView.addHeaderView(headerView);
  }

  public int getHeaderViewCount() {
    return listView.getHeaderViewsCount();
  }

  @Override
  public void loadMore() {
    if (presenter != null) {
      presenter.loadMore();
    }
  }

  void refresh() {
    if (presenter != null) {
      presenter.refresh();
    }
  }

  @Override
  public void setLikeState(boolean isLike, int likeCount) {
    likeIcon.setSelected(isLike);
    likeCountView.setText(String.valueOf(likeCount));
    likeLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The icon's state is read at tap time, so after setLiked or setUnliked the next tap sends
        // the opposite action.
        if (likeIcon.isSelected()) {
          presenter.onUnlikeClick();
        } else {
          presenter.onLikeClick();
        }
      }
    });
  }

  @Override
  public void setLiked() {
    if (!likeIcon.isSelected()) {
      likeIcon.setSelected(true);
      // The new count comes from the shown text, and text that does not parse counts as 0; e.g.
      // "4" becomes 5.
      int likeCount = StringUtils.parseInt(likeCountView.getText().toString(), 0) + 1;
      likeCountView.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
      likeCountView.setText(String.valueOf(likeCount));
    }
  }

  @Override
  public void setUnliked() {
    if (likeIcon.isSelected()) {
      likeIcon.setSelected(false);
      // The count is clamped at 0, so "0" stays 0.
      int likeCount = Math.max(0, StringUtils.parseInt(likeCountView.getText().toString(), 0) - 1);
      likeCountView.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
      likeCountView.setText(String.valueOf(likeCount));
    }
  }

  @Override
  public void addReply(PostReply reply) {
    // The new reply goes to the top, and the count becomes the number of loaded rows, not the
    // total passed to showReplies.
    adapter.addItem(0, reply);
    commentCountView.setText(String.valueOf(adapter.getData().size()));
    updateFooter();
  }

  @Override
  public void showReplies(int replyCount, List<PostReply> replies, boolean hasMore) {
    listView.stopRefresh();
    commentCountView.setText(String.valueOf(replyCount));
    adapter.setData(replies);
    listView.setPullLoadEnable(hasMore);

    // The empty footer is built once and reused on later calls.
    if (emptyFooter == null) {
      emptyFooter = createEmptyView();
    }
    updateFooter();
  }

  public void updateFooter() {
    // The footer is always removed first, so it is never added twice; the adapter is then told to
    // redraw.
    if (!ListUtil.isEmpty(adapter.getData())) {
      listView.removeFooterView(emptyFooter);
    } else {
      listView.removeFooterView(emptyFooter);
      listView.addFooterView(emptyFooter);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void appendReplies(List<PostReply> replies, boolean hasMore) {
    // Appending leaves the comment count and the empty footer as they are.
    adapter.addData(replies);
    listView.setPullLoadEnable(hasMore);
  }

  private View createEmptyView() {
    View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.bm_layout_cus_emptyview, null);
    if (emptyView instanceof TextView) {
      ((TextView) emptyView).setText(R.string.bm_community_reply_empty);
    }
    // 100 dp is converted to pixels and used as top padding to push the empty message down.
    emptyView.setPadding(0, DensityUtil.dip2px(getContext(), 100f), 0, 0);
    return emptyView;
  }
}
