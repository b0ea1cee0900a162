/*
 * Abstract post-composer screen with a title field, a RichEditText body, add-picture, add-video
 * and expression buttons, and an expression pager. Subclasses implement pickImages and pickVideo
 * and report results through onImageAdded and onVideoAdded, which insert the media into the body
 * and hand the path to the presenter for upload. The send button passes the title and the body's
 * parsed beans to the presenter, which reports back through showProgress, dismissProgress and
 * finishView. Each picker only opens while the body holds fewer than 20 images or fewer than 1
 * video.
 */
package com.ralvodor.community.writepost;

import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.community.R;
import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.module.chatting.widget.panel.KeyboardUtil;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题
 */
public abstract class WritePostsActivity extends ModuleBaseActivity implements PostContract.PostView {
  private CusRelativeLayoutOnlyTitle rel_content;
  private TextView tv_add_pic;
  private TextView tv_add_video;
  private TextView tv_add_expression;
  private View layout_add;
  private RichEditText et_content;
  private EditText et_title;
  private ViewPager viewpager_expression;

  /**
   * Upper bounds, checked against the body's parsed beans before a picker opens.
   */
  private static final int MAX_IMAGE_COUNT = 20;
  private static final int MAX_VIDEO_COUNT = 1;

  private ProgressDialog dealDialog;
  /**
   * Created in initData; the send, upload and destroy paths all call it.
   */
  private PostContract.PostPresenter mPresenter;

  @Override
  protected void initParams() {
    setContentView(R.layout.bm_community_activity_write_posts);
  }

  @Override
  protected void initViews() {
    rel_content = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_content);
    layout_add = findViewById(R.id.layout_add);
    tv_add_pic = (TextView) findViewById(R.id.tv_add_pic);
    tv_add_video = (TextView) findViewById(R.id.tv_add_video);
    tv_add_expression = (TextView) findViewById(R.id.tv_add_expression);
    et_content = (RichEditText) findViewById(R.id.et_content);
    et_title = (EditText) findViewById(R.id.et_title);
    viewpager_expression = (ViewPager) findViewById(R.id.viewpager_expression);
    et_content.setHint2(getString(R.string.bm_community_hint_content));

    handleNotificationIntent();
    initSendButton();
    initBackButton();
    et_content.postDelayed(new Runnable() {
      @Override
      public void run() {
        et_content.performClick();
      }
    }, 100);
  }

  @Override
  protected void initListeners() {
    // Ignores rapid repeat taps; otherwise sends the title and the body's parsed beans to the
    // presenter.
    rel_content.rightMostButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!ClickUtil.isFastClick()) {
          String title = et_title.getText().toString();
          List<RichTextBean> rich = et_content.getRichTextBeans();
          mPresenter.submitPost(title, rich);
        }
      }
    });

    tv_add_pic.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the remaining allowance to the picker: with 18 image beans already in the body, 2
        // is passed. At 0 or below, a toast shows instead.
        int remainImgCount = countRemainingImages();
        if (remainImgCount <= 0) {
          showBeiliaoToast(R.string.bm_community_write_post_send_limit_add_pic);
        } else {
          pickImages(remainImgCount);
        }
      }
    });
    tv_add_video.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // MAX_VIDEO_COUNT is 1, so any video already in the body blocks adding another.
        int remainVideoCount = countRemainingVideos();
        if (remainVideoCount <= 0) {
          showBeiliaoToast(R.string.bm_community_write_post_send_limit_add_video);
        } else {
          pickVideo();
        }
      }
    });

    tv_add_expression.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles the expression panel; hiding the panel also hides the keyboard.
        if (viewpager_expression.getVisibility() == View.VISIBLE) {
          viewpager_expression.setVisibility(View.GONE);
          KeyboardUtil.hideKeyboard(et_content);
        } else {
          KeyboardUtil.showKeyboard(et_content);
          // 延迟显示表情面板
          viewpager_expression.postDelayed(new Runnable() {
            @Override
            public void run() {
              viewpager_expression.setVisibility(View.VISIBLE);
            }
          }, 100);
        }
      }
    });

    // The add bar shows only while the body has focus and hides when the title takes focus.
    et_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          layout_add.setVisibility(View.GONE);
        }
      }
    });
    et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          layout_add.setVisibility(View.VISIBLE);
        }
      }
    });
    et_content.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Releasing a touch on the body closes the expression panel. Returning false leaves the
        // touch to the field, so the caret still moves.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          viewpager_expression.setVisibility(View.GONE);
        }
        return false;
      }
    });
  }

  @Override
  protected void initData() {
    // Sets up the expression pager only when the body field was found; the presenter is created in
    // all cases.
    if (et_content != null) {

      ArrayList<ExpressionBean> expressionBeans = ExpressionUtil.getInstance(getApplicationContext())
          .getExpressionBeans();
      ExpressionPagerAdapter adapter = new ExpressionPagerAdapter(viewpager_expression.getContext(),
          expressionBeans, 7);
      adapter.setEditText(et_content);
      adapter.setupPager(viewpager_expression, new ImageView[]{});
      viewpager_expression.setAdapter(adapter);
      viewpager_expression.setCurrentItem(0);
    }
    mPresenter = new PostPresenterImpl(this, this);
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels the presenter's pending uploads when the screen goes away.
    mPresenter.cancelUploads();
  }

  @Override
  public void onBackPressed() {
    // Leaving always needs confirmation: the right button runs the default back handling, and the
    // left one only closes the dialog. The title-bar back view routes here as well.
    DialogConfirmBean dialogBean = new DialogConfirmBean();
    dialogBean.mTitle = getString(R.string.tip);
    dialogBean.mContent = getString(R.string.bm_community_write_post_confirm_exit);
    final ConfirmDialog dialog = new ConfirmDialog(this, dialogBean);
    dialog.rightButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        WritePostsActivity.super.onBackPressed();
      }
    });
    dialog.leftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    });
    dialog.show();
  }

  @Override
  public void showProgress() {
    // The wait dialog is built once and then reused.
    if (dealDialog == null) {
      dealDialog = DialogUtil.createWaitDialog(this);
    }
    dealDialog.show();
  }

  @Override
  public void dismissProgress() {
    if (dealDialog != null && dealDialog.isShowing()) {
      dealDialog.dismiss();
    }
  }

  @Override
  public void finishView() {
    finish();
  }

  private void handleNotificationIntent() {
    rel_content.titleTextView.setText(R.string.bm_community_huati);
  }

  private void initSendButton() {
    rel_content.rightMostButton.setVisibility(View.VISIBLE);
    rel_content.rightMostButton.setText(R.string.bm_community_send);
  }

  private void initBackButton() {
    rel_content.backView.setVisibility(View.VISIBLE);
    rel_content.backView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        WritePostsActivity.this.onBackPressed();
      }
    });
  }

  private int countRemainingImages() {
    // Re-parses the whole body on each call; a null bean list counts as no images, which gives the
    // full 20.
    int remain = MAX_IMAGE_COUNT;
    List<RichTextBean> list = et_content.getRichTextBeans();
    if (list != null) {
      int init = 0;
      for (RichTextBean richTextBean : list) {
        if (richTextBean.isImage()) {
          init++;
        }
      }
      remain = MAX_IMAGE_COUNT - init;
    }
    return remain;
  }

  private int countRemainingVideos() {
    // The same count for videos: one video bean leaves 0.
    int remain = MAX_VIDEO_COUNT;
    List<RichTextBean> list = et_content.getRichTextBeans();
    if (list != null) {
      int init = 0;
      for (RichTextBean richTextBean : list) {
        if (richTextBean.isVideo()) {
          init++;
        }
      }
      remain = MAX_VIDEO_COUNT - init;
    }
    return remain;
  }


  protected abstract void pickImages(int remainImgCount);

  protected abstract void pickVideo();


  /**
   * Forwards a chosen topic to the presenter as the post title.
   */
  protected void onTopicSelected(String topic) {
    mPresenter.setTitle(topic);
  }

  /**
   * The body inserts the image once its bitmap loads, while the upload request starts right away.
   */
  protected void onImageAdded(String imagePath, int imageWidth, int imageHeight) {
    et_content.insertImage(imagePath);
    mPresenter.uploadImage(imagePath);
  }

  protected void onVideoAdded(String videoPath, int videoWidth, int videoHeight) {
    et_content.insertVideo(videoPath);
    mPresenter.uploadVideo(videoPath);
  }
}
