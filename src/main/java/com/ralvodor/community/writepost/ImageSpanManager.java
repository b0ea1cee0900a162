/*
 * Owns the media-tag markup in the editor's encoded text: it builds an image or video tag for a
 * file path, spots a just-closed tag while typing, and splits encoded text back into ordered text,
 * image and video beans. It also loads bitmaps one at a time on a background thread, posting
 * successes to the thread that built the manager. It also supplies the 235dp image limits and the
 * text styling the editor uses.
 */
package com.ralvodor.community.writepost;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvodor.community.R;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageSpanManager {
    private static final String TAG = ImageSpanManager.class.getName();
    /**
     * Both tag names are 12 characters long, which lets isTagClosedAt test either one with a
     * single length.
     */
    private static final String IMAGE_TAG = "beiliaoimage";
    private static final String VIDEO_TAG = "beiliaovideo";
    private Context context;
    private Executor executor;
    private int imageWidth, imageHeight;
    private Handler handler;

    public ImageSpanManager(Context context) {
        this.context = context;
        // Handler() binds to the calling thread's looper, so successful loads are delivered on
        // whichever thread constructed this manager.
        this.executor = Executors.newSingleThreadExecutor();
        this.imageWidth = DensityUtil.dip2px(this.context, 235);
        this.imageHeight = DensityUtil.dip2px(this.context, 235);
        handler = new Handler();
    }

    public int getImageWidth() {
        // Falls back to 460px when the dp conversion gave zero or less; all four size getters
        // follow this rule.
        return imageWidth > 0 ? imageWidth : 460;
    }

    public int getImageMaxWidth() {
        return imageWidth > 0 ? imageWidth : 460;
    }

    public int getImageHeight() {
        return imageHeight > 0 ? imageHeight : 460;
    }

    public int getImageMaxHeight() {
        return imageHeight > 0 ? imageHeight : 460;
    }

    public int getScreenWidth(){
        return DensityUtil.getScreenWidth(context);
    }

    public int getScreenHeight(){
        return DensityUtil.getScreenHeight(context);
    }

    public void loadImage(ImageView imageView, String filePath) {
        ImageLoadHelper.displayImageCrossFade(context, filePath, imageView);
    }

    public void onRichTextChanged(String title, String htmlText) {

    }

    public void applyEditTextStyle(EditText editText) {
        editText.setBackgroundDrawable(null);
        editText.setHintTextColor(context.getResources().getColor(R.color._999999));
        editText.setTextColor(context.getResources().getColor(R.color._333333));
    }

    /**
     * Requests the file with getImageMaxWidth as both size arguments on the worker thread.
     * onSuccess is posted through the handler, while onError runs directly on the worker thread; a
     * null callback is tolerated.
     */
    public void loadBitmap(final String filePath, final RequestCallback<Bitmap> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = ImageLoadHelper.loadBitmapSync(context, filePath, getImageMaxWidth(), getImageMaxWidth());
                    if (!isValidBitmap(bitmap)) {
                        if (callback != null)
                            callback.onError(-1, "The resource is invalid");
                        AppLogger.logError(TAG, "The resource is invalid");
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onSuccess(bitmap);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private boolean isValidBitmap(Bitmap bitmap) {
        return bitmap.getWidth() >= 0 && bitmap.getHeight() >= 0;
    }

    /**
     * Example: isVideo false and /a.jpg gives <beiliaoimage src="/a.jpg"></beiliaoimage>, the form
     * parseRichText reads back.
     */
    public String buildMediaTag(boolean isVideo, String filePath) {
        String tagTemplate = getTagTemplate(isVideo);
        String tag = String.format(tagTemplate, filePath);
        return tag;
    }

    private String getTagTemplate(boolean isVideo) {
        if (isVideo) {
            return "<" + VIDEO_TAG + " src=\"%s\"></" + VIDEO_TAG + ">";
        } else {
            return "<" + IMAGE_TAG + " src=\"%s\"></" + IMAGE_TAG + ">";
        }
    }

    public List<RichTextBean> parseRichText(String encodedText) {
        return parseTags(IMAGE_TAG + "|" + VIDEO_TAG, encodedText);
    }

    /**
     * Returns true when the character at end is '>' and the 12 characters before it spell either
     * tag name, as right after the user types the close of </beiliaoimage>. An end past the text
     * or too near its start gives false.
     */
    public boolean isTagClosedAt(CharSequence s, int end) {
        int imageTagSize = s.length();
        int imageTagLength = (IMAGE_TAG).length();
        if (end < imageTagSize && '>' == s.charAt(end)) {
            int startIndex = end - imageTagLength;
            if (startIndex >= 0) {
                CharSequence subSequence = s.subSequence(startIndex, end);
                if (TextUtils.equals(subSequence, IMAGE_TAG) || TextUtils.equals(subSequence, VIDEO_TAG)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 解析text 放到RichTextBean
     */
    private List<RichTextBean> parseTags(String tags, String text) {
        // Walks the tag matches left to right, emitting the text before each tag, then its media
        // bean, then any trailing text. Example: hi<beiliaoimage src="a"></beiliaoimage>yo yields
        // text hi, image a, text yo. Null or empty input gives an empty list.
        List<RichTextBean> container = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return container;
        }
        String TAG = "";
        Matcher tagMatcher = buildTagPattern(tags, text);
        int lastIndex = 0;
        // A tag whose src is missing or empty is not split out: lastIndex stays put, so its markup
        // becomes part of the next text bean.
        while (tagMatcher.find()) {
            TAG = tagMatcher.group(1);
            String attrs = tagMatcher.group(2);
            tagMatcher.group(3);
            tagMatcher.groupCount();
            String src = null;
            Matcher srcMatcher = buildSrcPattern(attrs);
            if (srcMatcher.find()) {
                src = srcMatcher.group(3);
            }
            if (!TextUtils.isEmpty(src)) {
                // Runs even when the gap is empty, so a tag at the start or two adjacent tags
                // produce an empty text bean before the media bean.
                addTextBean(container, text, lastIndex, tagMatcher.start());
                addMediaBean(container, TAG, src);
                lastIndex = tagMatcher.end();
            }
        }
        int length = text.length();
        // Nothing is added when the text ends exactly with an accepted tag.
        if (lastIndex < length) {
            addTextBean(container, text, lastIndex, length);
        }
        return container;
    }

    private void addTextBean(List<RichTextBean> container, String text, int startIndex, int endIndex) {
        String txt = text.substring(startIndex, endIndex);
        RichTextBean item = RichTextBean.createTextBean(txt);
        container.add(item);
    }

    private void addMediaBean(List<RichTextBean> container, String TAG, String src) {
        if (TAG != null) {
            if (TAG.startsWith(IMAGE_TAG)) {
                RichTextBean bean = RichTextBean.createImageBean(src);
                container.add(bean);
            } else if (TAG.startsWith(VIDEO_TAG)) {
                RichTextBean bean = RichTextBean.createVideoBean(src);
                container.add(bean);
            }
        }
    }

    private Matcher buildTagPattern(String tags, String text) {
        // With the names joined by '|', the closing group's alternatives are '/',
        // '></beiliaoimage' and 'beiliaovideo', each followed by '>'. So <beiliaoimage src="a"/>
        // and <beiliaoimage src="a"></beiliaoimage> end on the first two, while in <beiliaovideo
        // src="v"></beiliaovideo> the lazy group 2 absorbs ' src="v"></' and the match ends on the
        // third.
        Pattern pattern = Pattern.compile("<(" + tags + ")(.*?)(/|></" + tags + ")>");
        Matcher matcher = pattern.matcher(text);
        return matcher;
    }

    private Matcher buildSrcPattern(String text) {
        // Group 3 is the value after src= or SRC=; the lazy match stops at the first single or
        // double quote.
        Pattern pattern = Pattern.compile("(src|SRC)=(\"|')(.*?)(\"|')");
        Matcher matcher = pattern.matcher(text);
        return matcher;
    }
}
