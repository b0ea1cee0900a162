/*
 * Response bean holding a list of per-kindergarten style entries. Each StyleBean is Serializable
 * and carries colors, image URLs, share text, brand and welcome text, and a nested pair of tab
 * icon URLs. Fields are filled by matching names, except timelineBrandLogo, which Gson reads from
 * a different JSON key.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SkinStyleBean extends BaseBean {

    public List<StyleBean> styleList;

    @Override
    public String toString() {
        // Prints the list, which uses each StyleBean's shorter toString.
        return "SkinStyleBean{" +
                "styleList=" + styleList +
                '}';
    }

    public static class StyleBean implements Serializable {
        /**
         * 幼儿园id
         */
        public int kid;
        /**
         * 导航栏（标题栏）颜色 #45BEFF
         */
        public String navColor;
        /**
         * 导航栏（标题栏）文字颜色
         */
        public String navTextColor;
        /**
         * 状态栏颜色
         */
        public int statusBarColor;
        /**
         * tab图标
         */
        public TabIconBean tabIcon ;
        /**
         * 幼儿园页皮肤
         */
        public String plateTab;
        /**
         * 班级动态（底部幼儿园logo）
         */
        @SerializedName(value = "expressLetterWatermark")
        public String timelineBrandLogo;
        /**
         * 首页（头部logo）
         */
        public String homeLogo;
        /**
         * 通知（头部logo图片）
         */
        public String tvLogo;
        /**
         * 分享品牌标题
         */
        public String shareBrandTitle;
        /**
         * 分享品牌描述
         */
        public String shareBrandDesc;
        /**
         * 分享品牌链接logo
         */
        public String shareLinkLogo;
        /**
         * webView触发登录的
         */
        public String webRegex;
        /**
         * 联赛id
         */
        public String leagueId;
        /**
         * 品牌名
         */
        public String brandName;
        /**
         * 品牌背景色
         */
        public String backgroudColor;

        public String kindergartenName;
        public String authIntro;
        public String welcomeIntro;

        /**
         * Declared as short, so parsed values must fit in -32768 to 32767.
         */
        public short openAppIcon;

        /**
         * Two URLs for the tab icon, one for each asset density suffix.
         */
        public static class TabIconBean implements Serializable {
            public String tabIcon2x;
            public String tabIcon3x;

            @Override
            public String toString() {
                return "TabIconBean{" +
                        "tabIcon2x='" + tabIcon2x + '\'' +
                        ", tabIcon3x='" + tabIcon3x + '\'' +
                        '}';
            }
        }

        public String bottomBrandLogo;

        @Override
        public String toString() {
            // Prints kid, the colors and tabIcon only; logos, share fields and brand text are left
            // out.
            return "StyleBean{" +
                    "kid=" + kid +
                    ", navColor='" + navColor + '\'' +
                    ", navTextColor='" + navTextColor + '\'' +
                    ", statusBarColor=" + statusBarColor +
                    ", tabIcon=" + tabIcon +
                    '}';
        }
    }
}
