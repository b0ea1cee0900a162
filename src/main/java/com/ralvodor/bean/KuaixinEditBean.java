/*
 * Represents one block in an editor, whether text, image, video or title, chosen by typeInt with
 * the string type derived from it. build routes the given content into filePath, content or src
 * according to that type. getItemBean then turns a block and its uploaded Image into an ItemBean
 * that carries the upload names and the aspect ratio.
 */
package com.ralvodor.bean;

import java.io.Serializable;

public class KuaixinEditBean implements Serializable {
    /**
     * typeInt : 0 文字, 1 图片(img), 2 视频(video), 3 标题(title)
     * filePath : 图片或视频的本地路径
     */
    public String type;
    public String src;
    public String content;
    public String filePath;

    public int typeInt;
    public boolean isSelected;

    /**
     * Codes 1, 2 and 3 map to img, video and title; 0 and any unknown code leave type null.
     */
    public KuaixinEditBean(int type) {
        typeInt = type;
        switch (typeInt) {
            case 1:
                this.type = "img";
                break;
            case 2:
                this.type = "video";
                break;
            case 3:
                this.type = "title";
                break;
        }

    }

    /**
     * For a title, code 3, the text goes into src rather than content; an unknown code sets
     * nothing beyond typeInt.
     */
    public static KuaixinEditBean build(int type, String content) {
        KuaixinEditBean bean = new KuaixinEditBean(type);
        if (type == 2 || type == 1) {
            bean.filePath = content;
        } else if (type == 0) {
            bean.content = content;
        } else if (type == 3) {
            bean.src = content;
        }
        return bean;
    }

    public boolean isMedia() {
        return typeInt == 1 || typeInt == 2;
    }


    /**
     * Copies this block's type and content, then takes names from the uploaded Image: a video
     * gives its cover as src and its upload name as url, while a picture gives its upload name as
     * src.
     */
    public ItemBean getItemBean(Image image) {
        ItemBean itemBean = new ItemBean();
        itemBean.type = type;
        itemBean.content = content;
        if (image.isVideo) {
            itemBean.src = image.uploadVideoThumb;
            itemBean.url = image.uploadname;
        } else {
            itemBean.src = image.uploadname;
        }
        // Ratio is width over height, so 1080 by 1920 gives 0.5625; with a zero height, ratio,
        // width and height all stay 0.
        if (image.height != 0) {
            itemBean.ratio = 1f * image.width / image.height;
            itemBean.width = image.width;
            itemBean.height = image.height;
        }
        return itemBean;
    }

    public static class ItemBean implements Serializable {
        public String type;
        public String src;
        public String url;
        public float ratio;
        public String content;
        public int width;
        public int height;

        /**
         * Returns src only for img and video items and null for text and title, whose src is not a
         * picture.
         */
        public String getThumbnail() {
            if ("img".equals(type) || "video".equals(type)) {
                return src;
            }
            return null;
        }
    }


    @Override
    public String toString() {
        return "KuaixinEditBean{" +
                "type='" + type + '\'' +
                ", filePath='" + filePath + '\'' +
                ", src='" + src + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

}
