/*
 * Describes one segment of rich-text content, which is text, an image or a short video, told apart
 * by the type string. Each factory method sets the type plus either the text or the local source
 * path. The url, thumbUrl, size and video fields stay unset until the caller fills them in. The
 * three is* checks compare against the type constants, so a null or unknown type answers false to
 * all of them.
 */
package com.ralvodor.sharelibrary.bean.community;

/**
 * 富文本
 */
public class RichTextBean {

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";

    /**
     * Holds one of the three TYPE_ constants; nothing here rejects other strings.
     */
    public String type;
    public String content;//文字内容
    public String originalPath;//上传图片或小视频，带入原始路径
    public String url;//图片或小视频上传成功后的网络地址
    public String thumbUrl;//图片或小视频上传成功后的缩略图地址
    public long duration;//小视频时长
    public long videoSize;//小视频文件大小，单位：字节
    public String size;//图片的宽高，格式为{width}*{height}
    public String originalDefinition;//原始清晰度，为高清或标清

    /**
     * 生成文本bean
     *
     * @param content 文本内容
     */
    public static RichTextBean createTextBean(String content) {
        RichTextBean bean = new RichTextBean();
        bean.type = TYPE_TEXT;
        bean.content = content;
        return bean;
    }

    /**
     * 生成图片bean
     *
     * @param imagePath 图片原始路径
     */
    public static RichTextBean createImageBean(String imagePath) {
        RichTextBean bean = new RichTextBean();
        bean.type = TYPE_IMAGE;
        // Only the local path is set, so url and thumbUrl stay null until assigned.
        bean.originalPath = imagePath;
        return bean;
    }

    /**
     * 生成小视频bean
     *
     * @param videoPath 小视频原始路径
     */
    public static RichTextBean createVideoBean(String videoPath) {
        RichTextBean bean = new RichTextBean();
        bean.type = TYPE_VIDEO;
        // Same as the image factory apart from the type, so duration and videoSize start at 0.
        bean.originalPath = videoPath;
        return bean;
    }

    public boolean isImage() {
        return TYPE_IMAGE.equals(type);
    }

    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }

    public boolean isText() {
        return TYPE_TEXT.equals(type);
    }

}
