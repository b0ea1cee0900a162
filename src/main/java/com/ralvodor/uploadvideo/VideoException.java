/*
 * Upload error with a numeric code whose toString lists the code, then message and url only when
 * set, e.g. "VideoException [code=5, message=...]".
 */
package com.ralvodor.uploadvideo;

import com.ralvodor.upload.UpyunException;

public class VideoException extends UpyunException {
    public VideoException(int code, Throwable cause) {
        super(code, cause);
    }

    public VideoException(int code, String message) {
        super(code, message);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VideoException [code=").append(code);
        if (message != null)
            sb.append(", message=").append(message);
        if (null != url) {
            sb.append(", url=").append(url);
        }
        sb.append("]");
        return sb.toString();
    }
}
