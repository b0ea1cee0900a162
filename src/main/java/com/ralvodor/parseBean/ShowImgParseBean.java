/*
 * Describes an image-show activity as a tree. The activity holds templates, each template holds
 * items, an item may hold item templates, each item template holds positioned infos, and each info
 * holds text styles. Every level is Serializable with its own serialVersionUID, so the tree can be
 * serialized together. Each toString recurses into the lists below it. TemplateItem mixes layout
 * fields with imgList, urlList and tempList, which start as empty lists instead of null.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShowImgParseBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /** activity */
    public ShowImgActivity activity;

    @Override
    public String toString() {
        // Prints the activity first and then recurses through its templates and items, so the
        // output grows with the size of the whole tree.
        return "ShowImgParseBean = { activity = " + activity + " errmsg = " + errmsg + " errcode = " + errcode + "}";
    }

    // activity
    public static class ShowImgActivity implements Serializable {
        private static final long serialVersionUID = 1L;

        /** title 活动名称 */
        public String title;
        /** icon 活动logo地址 */
        public String icon;

        /** templates 模板 */
        public ArrayList<Template> templates;
        /** description 活动描述 */
        public String description;

        @Override
        public String toString() {
            // Delegates to ArrayList's toString for templates, which in turn calls each Template's
            // toString.
            return "ShowImgActivity { title = " + title + " icon = " + icon + " description = " + description + " templates =" + templates + " }";
        }

    }

    // templates
    public static class Template implements Serializable {
        private static final long serialVersionUID = 1L;

        /** title 模板名 */
        public String title;
        /** description 模板描述 */
        public String description;
        /** num 模板上传宝宝秀个数 */
        public int num;

        /** items */
        public ArrayList<TemplateItem> items;

        /**
         * Prints num as received. It is its own field and is not derived from items.size(), so the
         * two can differ.
         */
        @Override
        public String toString() {
            return "Template { title = " + title + " description = " + description + " num = " + num + " items = " + items + " }";
        }

    }

    // items
    public static class TemplateItem implements Serializable {

        /**
         * imgNum below is likewise not derived from imgList.size(), and size is a layout code (0,
         * 1 or 2), not a count.
         */
        private static final long serialVersionUID = 1L;

        // item信息

        /** image 模板背景图 */
        public String image;
        /** content 内容 */
        public String content;
        /** templateId 模板id */
        public String templateId;
        /** imgNum 图片数量 **/
        public int imgNum;
        /** size 定义类型（模板）：0：图文 ；1：文字 ；2：图片 ； **/
        public int size;
        /** imgList 图片數組 **/
        public ArrayList<String> imgList = new ArrayList<String>();
        /** url **/
        public ArrayList<String> urlList = new ArrayList<String>();

        // 模板

        /** templates **/
        public ArrayList<ItemTemplate> templates;

        /** title 标题 */
        public String title;

        /** currentProgress 模板上传进度 */
        public int currentProgress;

        /** state 是否为背景图模板 0 不是 1是*/
        public int state;

        /** icon 图 icon（背景模板用） */
        public String icon;
        /** width 图宽（背景模板用） */
        public int width;
        /** height 图高（背景模板用） */
        public int height;

        /**
         * Like imgList and urlList, this starts as an empty list, so add and size work without a
         * null check. The templates list stays null until it is assigned.
         */
        public ArrayList<String> tempList = new ArrayList<String>();

        /**
         * Prints every field, including the three preset lists and the nested templates, so the
         * output can be long.
         */
        @Override
        public String toString() {
            return "TemplateItem { image = " + image + " templateId = " + templateId + " content = " + content + " imgNum = " + imgNum + " size = "
                    + size + " imgList = " + imgList + " urlList = " + urlList + " tempList = " + tempList + " title = " + title + " content = "
                    + content + " currentProgress = " + currentProgress + " state = " + state + " icon = " + icon + " width = " + width + " height = "
                    + height + " templates = " + templates + " }";
        }

    }

    // items
    public static class ItemTemplate implements Serializable {

        private static final long serialVersionUID = 1L;

        // item信息

        /** image 模板背景图 */
        public String image;

        /** order */
        public int order;

        /** infos */
        public ArrayList<ItemTemplateInfo> infos;

        /**
         * Recurses into infos, and each one prints its position, size, type and texts.
         */
        @Override
        public String toString() {
            return "ItemTemplate { image = " + image + " order = " + order + " infos =" + infos + " }";
        }

    }

    // infos
    public static class ItemTemplateInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        // item信息

        /** width 图宽（背景模板用） */
        public int width;
        /** height 图高（背景模板用） */
        public int height;
        /** x 图x坐标 */
        public int x;
        /** y 图y坐标 */
        public int y;

        /** type 元素样式资源（1 图片 2 文本标题 3文本内容）【显示类型】 */
        public int type;

        /** texts */
        public ArrayList<Text> texts;

        /**
         * The printed text shows the height value under the label legth, so search output for that
         * label.
         */
        @Override
        public String toString() {
            return "ItemTemplateInfo { width = " + width + " legth = " + height + " x = " + x + " y = " + y + " type = " + type + " texts = " + texts
                    + " }";
        }

    }

    // texts
    public static class Text implements Serializable {

        private static final long serialVersionUID = 1L;

        // item信息

        /** textColor 字体颜色 */
        public String textColor;
        /** textSize字号 */
        public int textSize;

        /**
         * Prints textColor as the raw stored string, without parsing it into a color value.
         */
        @Override
        public String toString() {
            return "Text { textColor = " + textColor + " textSize = " + textSize + " }";
        }

    }

}
