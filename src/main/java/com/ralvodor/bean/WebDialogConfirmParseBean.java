/*
 * Parsed confirm dialog: title and body each carry text plus a color, and the left and right
 * buttons each carry text, text color, normal and pressed background colors, and a callback method
 * name with its parameter.
 */
package com.ralvodor.bean;

/**
 *  Confirm弹框解析bean
 */

public class WebDialogConfirmParseBean {
    public WebDialogConfirmContent title;
    public WebDialogConfirmContent content;
    public WebDialogConfirmBtn left_btn;
    public WebDialogConfirmBtn right_btn;

    public static class WebDialogConfirmBtn {
        public String text;
        public String text_color;
        public String btn_color;
        public String btn_color_press;
        public String callback_method;
        public String callback_param;
    }

    public static class WebDialogConfirmContent {
        public String text;
        public String color;
    }
}
