/*
 * Rewrites image URLs on the two hosts that BaseUploader recognizes, adding style suffixes after a
 * "!" or resize parameters after a "?". It also computes display sizes for images. Every rewrite
 * first passes through isUploadableUrl, which refuses URLs that already carry "?", "!" or "_". A
 * URL therefore gets at most one transformation, and repeated calls leave it unchanged. Any other
 * URL is returned as given.
 */
package com.ralvodor.sharelibrary.toast;

import android.content.Context;
import android.os.Build;

import com.ralvodor.upload.BaseUploader;
import com.ralvodor.util.ClickUtil;

import java.util.Locale;

public class ImageUrlUtil
{

    /**
     * Returns true only for a non-empty URL on a recognized host that contains none of "?", "!"
     * and "_". Example: after appendSquareSuffix adds "!square", a second call or withResize
     * returns that URL unchanged.
     */
    private static boolean isUploadableUrl(String url)
    {
        if (ClickUtil.isEmpty(url) || url.contains("?") || !(BaseUploader.isQiniuUrl(url) || BaseUploader.isAliyunUrl(url)))
        {
            return false;
        }
        if (url.lastIndexOf("!") > -1 || url.lastIndexOf("_") > -1)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public static String appendSuffix(String url, String suffix)
    {
        // The suffix is appended as given, with no separator added.
        return isUploadableUrl(url) ? new StringBuffer(url).append(suffix).toString() : url;
    }

    public static String appendTimelineSuffix(String url)
    {
        if (isUploadableUrl(url))
        {
            StringBuffer stringBuffer = new StringBuffer(url);
            // SDK level 17 and above get the WebP style name.
            if (isWebpSupported())
            {
                stringBuffer.append("!twebp");
            }
            else
            {
                stringBuffer.append("!timeline");
            }
            url = stringBuffer.toString();
        }
        return url;
    }

    public static String appendOriginalSuffix(String url)
    {
        if (isUploadableUrl(url))
        {
            StringBuffer stringBuffer = new StringBuffer(url);
            if (isWebpSupported())
            {
                stringBuffer.append("!owebp");
            }
            else
            {
                stringBuffer.append("!or");
            }
            url = stringBuffer.toString();
        }
        return url;
    }

    public static String appendSquareSuffix(String url)
    {
        return isUploadableUrl(url) ? url + "!square" : url;
    }

    /**
     * Profile images get "!smwebp" on every SDK level; only non-profile images switch between the
     * WebP and timeline styles.
     */
    public static String appendThumbnailSuffix(String url, final boolean isProfile)
    {
        if (isUploadableUrl(url))
        {
            StringBuffer stringBuffer = new StringBuffer(url);
            if (isWebpSupported())
            {
                if (isProfile)
                {
                    stringBuffer.append("!smwebp");
                }
                else
                {
                    stringBuffer.append("!twebp");
                }
            }
            else
            {
                if (isProfile)
                {
                    stringBuffer.append("!smwebp");
                }
                else
                {
                    stringBuffer.append("!timeline");
                }
            }
            url = stringBuffer.toString();
        }
        return url;
    }

    public static String withSize(String url, final int imageSize)
    {
        return withResize(url, imageSize, imageSize);
    }

    /**
     * Each host takes its own query syntax for a width × height resize, and the "?" this adds
     * makes the result fail isUploadableUrl. Example: width 200 and height 100 on the first host
     * append "?imageView2/1/w/200/h/100".
     */
    public static String withResize(String url, final int width, final int height)
    {
        if (isUploadableUrl(url))
        {
            if (BaseUploader.isQiniuUrl(url))
            {
                url = String.format(Locale.getDefault(), "%s?imageView2/1/w/%d/h/%d", url, width, height);
            }
            else if (BaseUploader.isAliyunUrl(url))
            {
                url = String.format(Locale.getDefault(), "%s?x-oss-process=image/resize,m_lfit,w_%d,h_%d", url, width, height);
            }
        }
        return url;
    }

    private static boolean isWebpSupported()
    {
        return Build.VERSION.SDK_INT >= 17;
    }

    /**
     * Returns {width, height} in pixels, truncated from floats. The height follows the prototype's
     * "WxH" aspect ratio, capped at targetWidth times 0.625 for timeline images or times 2
     * otherwise. Example: timeline, "800x600" and width 400 give 300, capped to 250, so {400,
     * 250}.
     */
    public static int[] calcImageSize(Context context, boolean isTimeline, String prototypeSize, float targetWidth)
    {
        float screenWidth;
        if (isTimeline)
        {
            screenWidth = getScaleFactor(context);
        }
        else
        {
            screenWidth = 2.f;
        }
        float maxHeight = targetWidth * screenWidth;
        float targetHeight;
        // Without a usable prototype, timeline images take the capped height and others become
        // square.
        if (prototypeSize == null || prototypeSize.length() == 0 || !prototypeSize.contains("x"))
        {
            if (isTimeline)
            {
                targetHeight = targetWidth * screenWidth;
            }
            else
            {
                targetHeight = targetWidth;
            }
        }
        else
        {
            String sizes[] = prototypeSize.split("x");
            float width = 0, height = 0;
            // A prototype like "800x" splits into one part, so reading the height throws; a width
            // or height left at 0 then falls through to maxHeight.
            try
            {
                width = Float.parseFloat(sizes[0]);
                height = Float.parseFloat(sizes[1]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if ((width > 0) && (height > 0))
            {
                targetHeight = height * targetWidth / width;
                if (targetHeight > maxHeight)
                {
                    targetHeight = maxHeight;
                }
            }
            else
            {
                targetHeight = maxHeight;
            }
        }
        return new int[]{(int) targetWidth, (int) targetHeight};
    }

    /**
     * Returns the same constant for every context.
     */
    public static float getScaleFactor(Context context)
    {

        return 0.625f;
    }
}
