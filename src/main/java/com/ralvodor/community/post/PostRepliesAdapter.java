/*
 * Binds PostReply entries into rows of the replies list. bindView casts each entry and passes it
 * to bindReply, which fills the avatar, name, relative time, floor label, like state, content text
 * and an optional image, then sends every tap to the presenter. Like taps go through the
 * presenter's likeReply or unlikeReply, and only their success callbacks change the reply object
 * and redraw the list. Reply images are sized before loading, to half the screen width minus fixed
 * margins, with a placeholder shown until the loader fills them.
 */
package com.ralvodor.community.post;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.community.R;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.bean.community.PostReply;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.TimeUtils;
import com.lantemex.ImageLoadHelper;

import java.sql.Date;

public class PostRepliesAdapter extends BaseListAdapter {

  private PostRepliesContract.Presenter presenter;
  private ExpressionUtil expressionUtil;

  @Override
  public BaseViewHolder createViewHolder(View convertView) {
    return newHolder(convertView);
  }

  @Override
  public void bindView(int pos, View convertView, BaseViewHolder holder, Object entry) {
    // The list data is expected to hold only PostReply objects, and the holder is the ViewHolder
    // built by newHolder.
    PostReply reply = (PostReply) entry;
    bindReply(pos, convertView, (ViewHolder) holder, reply);
  }

  public PostRepliesAdapter(Context context, PostRepliesContract.Presenter presenter) {
    super(context);
    this.presenter = presenter;
    expressionUtil = ExpressionUtil.getInstance(context);
  }

  @Override
  public int getLayoutId() {
    return R.layout.bm_community_item_post_replies;
  }

  public ViewHolder newHolder(View convertView) {
    return new ViewHolder(convertView);
  }



  public void bindReply(int pos, View convertView, ViewHolder holder, final PostReply reply) {
    Context context = getContext();
    // Rows are recycled, so the image is hidden first; without this a reply with no pic could show
    // the image of an earlier reply.
    holder.replyImage.setVisibility(View.GONE);
    if (!TextUtils.isEmpty(reply.pic)) {
      // Sets the image view's size and placeholder before the real image is requested on the next
      // line.
      loadReplyImage(holder.replyImage, reply);
      ImageLoadHelper.displayImageWithNothingPlaceholder(context, ImageUrlUtil.appendOriginalSuffix(reply.pic), holder.replyImage);
      holder.replyImage.setVisibility(View.VISIBLE);
      holder.replyImage.setTag(reply);
    }

    ImageLoadHelper.displayImage(context, reply.photo, holder.avatarView);
    holder.nameView.setText(reply.nick);
    // createTime is taken as seconds and multiplied by 1000 into milliseconds, e.g. 1500000000
    // becomes 1500000000000; the long multiply avoids int overflow.
    holder.dateView.setText(TimeUtils.formatRelativeTime(new Date(reply.createTime * 1000L).getTime()));

    // like layout initialize
    bindLikeButton(holder.likeLayout, holder.likeIcon, holder.likeCountView, reply);
    setFloorText(holder.floorView, reply.floor);

    // bindPlaceholder
    bindPlaceholder(reply, holder);
    // bindContentText
    bindContentText(reply, holder);

    updateDividerVisibility(holder, pos);

    // Listeners are set again on every bind so that a recycled row reports its current reply, not
    // the one it showed before.
    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.onContentClick(reply);
      }
    });
    holder.nameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.onNameClick(reply);

      }
    });
    holder.avatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.onNameClick(reply);
      }
    });
    holder.replyImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.onImageClick(reply);
      }
    });

    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.onItemClick(reply);

      }
    });

  }

  private void bindLikeButton(final View likeLayout, final ImageView likeIcon, final TextView likeCountView, final PostReply reply) {
    // The icon's selected state mirrors reply.isLike(), and the count is hidden while it is 0.
    likeIcon.setSelected(reply.isLike());
    likeCountView.setVisibility(reply.likeCount > 0 ? View.VISIBLE : View.GONE);
    likeCountView.setText(String.valueOf(reply.likeCount));

    likeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The choice is made at tap time from the reply's current state, so a tap after a
        // successful like sends an unlike.
        if (reply.isLike()) {
          presenter.unlikeReply(reply, new SimpleRequestCallback<Void>() {
            @Override
            public void onSuccess(Void model) {
              // The local change happens only on success; a failed request leaves the row as it
              // was.
              unlike(reply);
            }
          });
        } else {
          presenter.likeReply(reply, new SimpleRequestCallback<Void>() {
            @Override
            public void onSuccess(Void model) {
              like(reply);
            }
          });
        }
      }
    });
  }

  private void loadReplyImage(ImageView imageView, PostReply reply) {
    String picSize = null;
    // A null or empty picSize is passed on as null; otherwise only the text before the first comma
    // is kept, e.g. "a,b" gives "a".
    if (reply.picSize == null || reply.picSize.length() == 0) {
      picSize = null;
    } else {
      picSize = reply.picSize;
      String[] strings = picSize.split(",");
      if (strings != null) {
        picSize = strings[0];
      }
    }
    Resources res = getContext().getResources();
    // getDimension returns pixels, so padding is the content left margin plus the 10 padding, both
    // in px.
    float left = res.getDimension(R.dimen.chatlist2_content_leftmargin);
    float right = res.getDimension(R.dimen.padding_10);
    float padding = left + right;
    loadImage(getContext(), imageView, picSize, padding, false);
  }

  private void updateDividerVisibility(ViewHolder holder, int pos) {
    // The last row hides its divider, and every other row shows it.
    if (pos == getCount() - 1) {
      holder.dividerView.setVisibility(View.GONE);
    } else {
      holder.dividerView.setVisibility(View.VISIBLE);
    }
  }

  private void bindPlaceholder(PostReply reply, ViewHolder holder) {
  }

  private void bindContentText(PostReply reply, ViewHolder holder) {
    // Null or empty content is formatted as "" so that a recycled row's old text is cleared.
    if (!TextUtils.isEmpty(reply.content)) {
      expressionUtil.formatText(holder.contentView, reply.content);
    } else {
      expressionUtil.formatText(holder.contentView, "");
    }
  }

  /**
   * titleView, bottomLayout and actionLayout are not looked up in the constructor and stay null.
   */
  public class ViewHolder extends BaseViewHolder {

    RelativeLayout contentLayout;

    ImageView avatarView;

    TextView nameView;

    TextView contentView;

    TextView dateView;

    TextView floorView;

    View likeLayout;

    ImageView likeIcon;

    TextView likeCountView;

    TextView titleView;

    TextView replyToView;

    ImageView replyImage;

    LinearLayout bottomLayout;

    View itemLayout;

    LinearLayout actionLayout;

    View dividerView;

    public ViewHolder(View convertView) {
      contentLayout = (RelativeLayout) convertView.findViewById(R.id.ll_content);
      avatarView = (ImageView) convertView.findViewById(R.id.imgIcon);
      replyImage = (ImageView) convertView.findViewById(R.id.reply_img);
      nameView = (TextView) convertView.findViewById(R.id.textUserNameFrom);
      floorView = (TextView) convertView.findViewById(R.id.classdetail_floar);
      dateView = (TextView) convertView.findViewById(R.id.textDate);
      likeCountView = (TextView) convertView.findViewById(R.id.tv_like);
      likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
      contentView = (TextView) convertView.findViewById(R.id.textContentFrom);
      replyToView = (TextView) convertView.findViewById(R.id.textContentTo);
      likeLayout = convertView.findViewById(R.id.layout_like);
      itemLayout = convertView.findViewById(R.id.rel_chatdetail_item);
      dividerView = convertView.findViewById(R.id.divider);
    }
  }

  private void like(PostReply reply) {
    // The guard keeps a repeated success from counting the same like twice; notifyDataSetChanged
    // redraws the rows from the changed reply.
    if (reply != null && !reply.isLike()) {
      reply.isLike = 1;
      reply.likeCount++;
      notifyDataSetChanged();
    }
  }

  private void unlike(PostReply model) {
    if (model == null) {
      return;
    }
    if (model.isLike()) {
      model.isLike = 0;
      // The count is decremented and then clamped, so 0 goes to -1 and back to 0.
      model.likeCount = Math.max(0, --model.likeCount);
      notifyDataSetChanged();
    }
  }

  private void setFloorText(TextView floorView, int floor) {
    // Floors 1 to 3 use their own strings; any other value, e.g. 7, is put into the floor format
    // string.
    switch (floor) {
      case 1: {
        floorView.setText(R.string.bm_community_reply_floor_first);
        break;
      }
      case 2: {
        floorView.setText(R.string.bm_community_reply_floor_second);
        break;
      }
      case 3: {
        floorView.setText(R.string.bm_community_reply_floor_third);
        break;
      }
      default: {
        floorView.setText(getContext().getString(R.string.bm_community_floor_format, floor));
      }
    }
  }

  private void loadImage(Context context, ImageView imageView, String imageRatio, float padding, boolean isAvatar) {
    // For example, a 1080 px wide screen with 100 px padding gives a width of 980 and an image
    // width bound of 490.
    float width = getScreenSize(context)[0] - padding;
    float halfWidth = width / 2.0F;
    loadScaledImage(context, imageView, isAvatar, imageRatio, halfWidth);
  }

  private int[] loadScaledImage(Context context, ImageView imageView, boolean isAvatar, String imageRatio, float width) {
    // calcImageSize returns the width at index 0 and the height at index 1, and both are written
    // into the view's layout params.
    int[] imageSize = ImageUrlUtil.calcImageSize(context, isAvatar, imageRatio, width);
    int imageWidth = imageSize[0];
    int imageHeight = imageSize[1];
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
    if (lp == null) {
      lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
    }
    imageView.getLayoutParams().height = imageHeight;
    imageView.getLayoutParams().width = imageWidth;
    imageView.setLayoutParams(lp);
    // The placeholder shows until the image loader replaces it.
    imageView.setImageResource(R.drawable.all_noimg); // not load yet
    return imageSize;
  }

  private int[] getScreenSize(Context context) {
    // Returns the default display's width and height in pixels; only the width is used here.
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);
    return new int[] {dm.widthPixels, dm.heightPixels};
  }
}
