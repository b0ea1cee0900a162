/*
 * Parsed web view title bar: a title text plus left and right lists of TitleButton, each with a
 * callback, callback parameters, title, icon and style. toString prints the lists, and list
 * printing calls each TitleButton's own toString, so one log line shows every button.
 */
package com.ralvodor.bean;

import java.util.List;

/**
 * webview标题栏解析bean
 */
public class WebviewTitleParseBean {

    public String navigationBarTitle;
    public List<TitleButton> leftButtons;
    public List<TitleButton> rightButtons;

    @Override
    public String toString() {
        return "WebviewTitleParseBean{" +
                "navigationBarTitle='" + navigationBarTitle + '\'' +
                ", leftButtons=" + leftButtons +
                ", rightButtons=" + rightButtons +
                '}';
    }


    /**
     * One title bar button; all five fields are plain strings taken from the parsed data, and any
     * of them may be null if absent.
     */
    public static class TitleButton {
        public String callback;
        public String callbackParameters;
        public String title;
        public String icon;
        public String style;

        @Override
        public String toString() {
            return "TitleButton{" +
                    "callback='" + callback + '\'' +
                    ", callbackParameters='" + callbackParameters + '\'' +
                    ", title='" + title + '\'' +
                    ", icon='" + icon + '\'' +
                    ", style='" + style + '\'' +
                    '}';
        }
    }
}
