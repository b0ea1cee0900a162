/*
 * Block editor built from views: a vertical LinearLayout inside the ScrollView holds EditText and
 * ImageView blocks, followed by a spacer view. Inserting an image or video adds an ImageView
 * before the spacer, hides the keyboard and appends a new EditText so typing continues below it.
 * Backspace at the start of a block removes the preceding ImageView or merges its text into the
 * preceding EditText. The hint is shown only while the container holds a lone EditText.
 */
package com.ralvodor.community.writepost;

import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvodor.sharelibrary.bean.community.RichTextBean;

import java.util.List;

@Deprecated
public class RichEditTextDeprecated extends ScrollView implements RichTextInput {
  /**
   * Vertical column that holds all blocks; it is the only direct child of the ScrollView.
   */
  private LinearLayout containerLayout;
  private EditText firstEditText;
  /**
   * Kept as the last child with MATCH_PARENT size, so taps below the blocks land on it.
   */
  private View spacerView;
  /**
   * The last EditText to gain focus, starting with firstEditText; its window token is used to hide
   * the keyboard.
   */
  private EditText focusedEditText;
  private ImageSpanManager spanManager;

  private View.OnKeyListener keyListener;
  private LinearLayout.LayoutParams imageParams;
  private LinearLayout.LayoutParams videoParams;
  private OnFocusChangeListener focusListener;
  private CharSequence hintText;

  public RichEditTextDeprecated(Context context) {
    super(context);
    initView();
  }

  public RichEditTextDeprecated(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public RichEditTextDeprecated(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    final Context context = getContext();
    containerLayout = new LinearLayout(context);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    containerLayout.setLayoutParams(layoutParams);
    containerLayout.setOrientation(LinearLayout.VERTICAL);
    addView(containerLayout);

    spanManager = new ImageSpanManager(context);
    firstEditText = createEditText(context);
    containerLayout.addView(firstEditText);
    focusedEditText = firstEditText;

    spacerView = new View(context);
    LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    spacerView.setLayoutParams(spaceLayoutParams);
    containerLayout.addView(spacerView);
    spacerView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Focus the first EditText in the container
        int childCount = containerLayout.getChildCount();
        // The scan reads child 0 on both of its first two passes and never reaches the last child,
        // the spacer. Blocks are only added before the spacer, so child 0 stays the first EditText
        // and is found at once.
        for (int index = 0; index < childCount; index++) {
          int index1 = index - 1;
          if (index1 < 0) {
            index1 = 0;
          }
          View child = containerLayout.getChildAt(index1);
          if (isEditText(child)) {
            child.requestFocus();
            break;
          }
        }
      }
    });

    keyListener = new OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Runs on key down, before the EditText's own handling; returning false lets the field
        // still process the delete.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
          EditText editText = (EditText) v;
          handleBackspace(editText);
        }
        return false;
      }
    };
    // Lets each created EditText record which field most recently gained focus.
    focusListener = new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          RichEditTextDeprecated.this.focusedEditText = (EditText) v;
        }
      }
    };

  }

  @Override
  public void insertImage(String url) {
    ImageView img = createImageView(getContext(), url);
    addBlock(img);
    hideKeyboard();
    refreshLayout();

  }

  @Override
  public void insertVideo(String url) {
    View video = createVideoView(getContext(), url);
    addBlock(video);
    hideKeyboard();
    refreshLayout();
  }

  private void refreshLayout() {
    appendEditText();
  }

  @Override
  public void appendEditText() {
    EditText editText = createEditText(getContext());
    addBlock(editText);
    updateHint();
  }

  private void addBlock(View view) {
    // Inserts just before the last child so the spacer stays at the bottom: with [text, spacer],
    // the new view lands at index 1. An empty container clamps the index to 0.
    int index = containerLayout.getChildCount() - 1;
    if (index < 0) {
      index = 0;
    }
    containerLayout.addView(view, index);
  }

  private void removeBlock(View view) {
    containerLayout.removeView(view);
    updateHint();
  }

  private void removeImageBlock(View img) {
    containerLayout.removeView(img);
    updateHint();
  }

  private void removeVideoBlock(View video) {
    containerLayout.removeView(video);
    updateHint();
  }

  private ImageView createImageView(Context context, String url) {
    ImageView img = new ImageView(context);
    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
    img.setLayoutParams(getImageParams());
    spanManager.loadImage(img, url);
    return img;
  }

  private View createVideoView(Context context, String url) {
    ImageView video = new ImageView(context);
    video.setLayoutParams(getVideoParams());
    spanManager.loadImage(video, url);
    return video;
  }

  /**
   * Attaches keyListener and focusListener as they stand at call time.
   */
  private EditText createEditText(Context context) {
    EditText editText = new EditText(context);
    spanManager.applyEditTextStyle(editText);
    editText.setOnKeyListener(keyListener);
    editText.setOnFocusChangeListener(focusListener);
    return editText;
  }

  private void updateHint() {
    // The hint shows only when the container has exactly one child and that child is an EditText;
    // any other child count clears it.
    if (containerLayout.getChildCount() == 1) {
      View child = containerLayout.getChildAt(0);
      if (child instanceof EditText) {
        firstEditText.setHint(hintText);
      }
    } else {
      firstEditText.setHint("");
    }
  }

  @Override
  public void setHint2(CharSequence text) {
    // Stored so that updateHint can restore it later.
    hintText = text;
    firstEditText.setHint(hintText);
  }

  @Override
  public List<RichTextBean> getRichTextBeans() {
    return null;
  }

  private void handleBackspace(EditText currentTextBlock) {
    ViewGroup parent = containerLayout;
    int editStart = currentTextBlock.getSelectionStart();
    // Only acts with the caret at the very start of a block. For the first block, getChildAt(-1)
    // returns null and nothing happens.
    if (editStart == 0) {
      int currentTextIndex = parent.indexOfChild(currentTextBlock);
      View preView = parent.getChildAt(currentTextIndex - 1);
      if (preView != null) {
        if (isImageView(preView)) {
          removeBlock(preView);
        } else if (isVideoView(preView)) {
          removeImageBlock(preView);
        } else if (isEditText(currentTextBlock)) {
          // Merges into the previous block: "abc" and "de" become "abcde", with the caret at 3,
          // the join point.
          String currentText = currentTextBlock.getText().toString();
          EditText preEditText = (EditText) preView;
          String preText = preEditText.getText().toString();
          parent.removeView(currentTextBlock);
          preEditText.setText(preText + currentText);
          preEditText.requestFocus();
          preEditText.setSelection(preText.length(), preText.length());

          focusedEditText = preEditText;
        }
      }
    }
  }

  private LinearLayout.LayoutParams getImageParams() {
    // Created once from the span manager's image size and shared by every image view.
    if (imageParams == null) {
      int width = spanManager.getImageWidth();
      int height = spanManager.getImageHeight();
      imageParams = new LinearLayout.LayoutParams(width, height);
    }
    return imageParams;
  }

  private LinearLayout.LayoutParams getVideoParams() {
    if (videoParams == null) {
      // Videos use the manager's maximum image size instead.
      int width = spanManager.getImageMaxWidth();
      int height = spanManager.getImageMaxHeight();
      videoParams = new LinearLayout.LayoutParams(width, height);
    }
    return videoParams;
  }

  private boolean isEditText(View view) {
    return view instanceof EditText;
  }

  private boolean isImageView(View view) {
    return view instanceof ImageView;
  }

  private boolean isVideoView(View view) {
    return view instanceof ImageView;
  }

  private void hideKeyboard() {
    IBinder iBinder;
    // Falls back to this view's own token when no field is tracked.
    if (focusedEditText == null) {
      iBinder = getWindowToken();
    } else {
      iBinder = focusedEditText.getWindowToken();
    }
    InputMethodManager systemService = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    systemService.hideSoftInputFromWindow(iBinder, 0);
  }
}
