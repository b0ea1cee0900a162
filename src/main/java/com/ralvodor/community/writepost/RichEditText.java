/*
 * Single-field rich text editor that stores embedded images and videos as text tags built by
 * ImageSpanManager, each covered by an image span that shows a scaled bitmap. insertImage and
 * insertVideo load the bitmap asynchronously; insertSpan then replaces any selection with the tag
 * plus a newline and moves the caret past it. For videos, a play icon is first drawn in the centre
 * of the bitmap. getRichTextBeans parses the plain text back into beans through the span manager.
 * The selection hook moves a collapsed caret one character on when the span manager reports a
 * closed tag at that spot.
 */
package com.ralvodor.community.writepost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralvodor.community.R;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;
import com.ralvodor.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class RichEditText extends EditText implements RichTextInput {
    private ImageSpanManager spanManager;
    /**
     * A RichEditTextWatcher bound to this view and the span manager, used here to scale bitmaps
     * and wrap them as drawables.
     */
    private BitmapHelper bitmapHelper;

    public RichEditText(Context context) {
        super(context);
        initView();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.spanManager = new ImageSpanManager(getContext());
        this.spanManager.applyEditTextStyle(this);
        this.bitmapHelper = new RichEditTextWatcher(this, this.spanManager);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // spanManager is assigned only in initView, which runs after the superclass constructor,
        // so the null check covers selection calls made before then.
        if (null != spanManager && selStart == selEnd && spanManager.isTagClosedAt(getText(), selStart)) {
            //prevent changing the image span by typing this word
            setSelection(selStart + 1);
            AppLogger.logError("prevent changing the image span by typing this word");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void insertImage(String url) {
        insertMedia(url, false);
    }

    @Override
    public void insertVideo(String url) {
        insertMedia(url, true);
    }

    @Override
    public void appendEditText() {

    }

    private void insertMedia(final String url, final boolean isVideo) {
        // Insertion happens only in onSuccess, and the caret position is read at that moment, not
        // when this method was called.
        spanManager.loadBitmap(url, new SimpleRequestCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                insertSpan(url, isVideo, bitmap);
            }
        });
    }

    private void insertSpan(String url, final boolean isVideo, Bitmap bitmap) {
        // Edits a copy and then replaces the whole text, so the view changes in a single setText.
        Editable editable = Editable.Factory.getInstance().newEditable(RichEditText.this.getText());
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        if (selEnd > selStart) {
            //Remove the selected text first.
            editable.replace(selStart, selEnd, "");
        }

        if (isVideo) {
            // Draws directly onto the loaded bitmap, which Canvas requires to be mutable.
            drawPlayIcon(bitmap);
        }

        // Scale it
        Bitmap scaleBitmap = bitmapHelper.convertBitmap(bitmap);
        Drawable drawable = bitmapHelper.toDrawable(scaleBitmap);
        RichImageSpan richImageSpan = new RichImageSpan(getContext(), drawable);

        String mediaText = spanManager.buildMediaTag(isVideo, url);
        // The newline sits outside the span, so each media tag ends its own line.
        SpannableString spannableString = new SpannableString(mediaText + "\n");
        spannableString.setSpan(richImageSpan, 0, mediaText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        editable.insert(selStart, spannableString);
        RichEditText.this.setText(editable);

        // The caret goes past both the tag and the newline: a selStart of 5 with a 30-character
        // tag lands at 36.
        RichEditText.this.setSelection(selStart + spannableString.length());
    }

    private void drawPlayIcon(Bitmap source) {
        Canvas canvas = new Canvas(source);
        int width = source.getWidth();
        int height = source.getHeight();
        Drawable drawable = getPlayIcon();
        if (drawable == null) {
            return;
        }
        Bitmap playIcon = null;
        if (drawable instanceof BitmapDrawable) {
            playIcon = ((BitmapDrawable) drawable).getBitmap();
        }
        if (playIcon == null) {
            return;
        }
        int playIconWidth = drawable.getIntrinsicWidth();
        int playIconHeight = drawable.getIntrinsicHeight();
        if (width > playIconWidth && height > playIconHeight) {
            // Centres the icon by halving the spare room: a 400x300 bitmap with a 100x100 icon
            // draws it at (150, 100). The icon is skipped unless the bitmap is larger on both
            // sides.
            canvas.drawBitmap(playIcon, (width - playIconWidth) >> 1, (height - playIconHeight) >> 1, null);
        }
    }

    @Override
    public void setHint2(CharSequence text) {
        setHint(text);
    }

    @Override
    public List<RichTextBean> getRichTextBeans() {
        Editable data = RichEditText.this.getText();
        // Blank or whitespace-only text returns an empty list without parsing.
        if (data == null || data.toString().trim().isEmpty()) {
            return new ArrayList<>();
        }
        return spanManager.parseRichText(data.toString());
    }

    private Drawable playIcon;

    /**
     * Loaded once and cached, with its bounds set to its intrinsic size.
     */
    private Drawable getPlayIcon() {
        if (playIcon == null) {
            playIcon = getContext().getResources().getDrawable(R.drawable.bm_comunity_publish_video);
            playIcon.setBounds(0, 0, playIcon.getIntrinsicWidth(), playIcon.getIntrinsicHeight());
        }
        return playIcon;
    }
}
