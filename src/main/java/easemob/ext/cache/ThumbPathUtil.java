/*
 * Builds a thumbnail path by putting "th" in front of the file-name part of an image path, and
 * logs both paths.
 */
package easemob.ext.cache;

import com.easemob.util.EMLog;

public class ThumbPathUtil {
    /**
     * original image path : "path1/0874764678764.jpg" thumb image path:
     * "path1/th0874764678764.jpg"
     */
    public static String toThumbPath(String imgPath) {
        // With no slash, lastIndexOf gives -1, so "a.jpg" becomes "tha.jpg".
        String substring = imgPath.substring(0, imgPath.lastIndexOf("/") + 1) + "th"
                + imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());
        EMLog.d("msg", "original image path:" + imgPath);
        EMLog.d("msg", "thum image path:" + substring);
        return substring;
    }

}
