/*
 * Serializable style record for one kindergarten: colors, share text, a web pattern, a league id
 * and several image URLs, most paired with a matching LocalPath field. The ten-argument
 * constructor fills only part of it, and toString prints an even smaller part.
 */
package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;

public class KindergartenStyleBean implements Serializable{
    /** 幼儿园id */
    public int kid;
    /** 导航栏（标题栏）颜色 */
    public String navColor;
    /** 导航栏（标题栏）文字颜色 */
    public String navTextColor;
    /** tab icon */
    public String tabIcon;
    /** tab颜色图例（红色） */
    public String tabIconLocalPath;
    /** 通知（头部logo） */
    public String tvLogo;
    /** 通知（头部logo） */
    public String tvLogoLocalPath;
    /** 班级动态（底部幼儿园logo） */
    public String timelineBrandLogo;
    /** 班级动态（底部幼儿园logo） */
    public String timelineBrandLogoLocalPath;
    
    /** 首页logo */
    public String homeLogo;
    /** 首页logo */
    public String homeLogoLocalPath;
    
    /** 分享品牌标题 */
    public String shareBrandTitle;
    /** 分享品牌描述 */
    public String shareBrandDesc;
    /** 分享品牌链接logo */
    public String shareLinkLogo;
    
    /**  webView触发登录的*/
    public String webRegex;
    
    /** 联赛id */
    public String leagueId;
    /**
     * bottomBrandLogo and its LocalPath partner, like headerBgColor, are set by neither
     * constructor and stay null until assigned.
     */
    public String bottomBrandLogo;
    public String bottomBrandLogoLocalPath;
    public String headerBgColor;
    
    /**
     * No-argument constructor leaves every field at its default: kid 0, all strings null.
     */
    public KindergartenStyleBean() {
    }
    
    /**
     * Sets kid, both nav colors, the tab icon, tv logo and timeline logo pairs, and leagueId;
     * homeLogo, the share fields, webRegex, the bottom logo pair and headerBgColor stay null.
     */
    public KindergartenStyleBean(int kid, String navColor, String navTextColor, String tabIcon,
            String tabIconLocalPath, String tvLogo, String tvLogoLocalPath, String timelineBrandLogo,
            String timelineBrandLogoLocalPath, String leagueId) {
        super();
        this.kid = kid;
        this.navColor = navColor;
        this.navTextColor = navTextColor;
        this.tabIcon = tabIcon;
        this.tabIconLocalPath = tabIconLocalPath;
        this.tvLogo = tvLogo;
        this.tvLogoLocalPath = tvLogoLocalPath;
        this.timelineBrandLogo = timelineBrandLogo;
        this.timelineBrandLogoLocalPath = timelineBrandLogoLocalPath;
        this.leagueId = leagueId;
    }

    @Override public String toString() {
        // Prints kid, colors and the tab, tv and timeline logo fields only; leagueId, home and
        // bottom logos and share fields are left out.
        return "KindergartenStyleBean{" + "kid=" + kid + ", navColor='" + navColor + '\''
                + ", navTextColor='" + navTextColor + '\'' + ", tabIconLocalPath='" + tabIconLocalPath
                + '\'' + ", tabIcon='" + tabIcon + '\'' + ", tvLogo='" + tvLogo + '\'' + ", tvLogoLocalPath='"
                + tvLogoLocalPath + '\'' + ", timelineBrandLogo='" + timelineBrandLogo + '\'' + ", timelineBrandLogoLocalPath='"
                + timelineBrandLogoLocalPath + '\'' + '}';
    }
}
