/*
 * Describes an app upgrade offer and chooses text for the upgrade prompt: getContent prefers msg
 * and falls back to updateContent, while getTitle prefers title and otherwise builds a title from
 * latest.
 */
package com.ralvodor.bean;

import android.text.TextUtils;

import com.ralvodor.parseBean.base.BaseBean;

//版本升级描述bean <br/>
// 该Bean属于非线程安全bean，在非activity中使用需要注意同步问题
public class VersionBean extends BaseBean {
    private static final long serialVersionUID = 7402227281123649282L;

    public String latest; // 版本号

    public String url; // 升级地址

    public String time; // 更新时间

    public String updateContent;

    public String force;

    public String msg;//更新内容

    public String toast;

    public String title;

    @Override
    public String toString() {
        // Leaves out updateContent, toast and title, so log output does not show every field.
        return "VersionBean [latest=" + latest + ", url=" + url + ", time="
                + time + ", force=" + force + ", msg=" + msg + "]";
    }

    /**
     * 返回内容
     */
    public String getContent() {
        // TextUtils.isEmpty treats null and "" alike, so an empty msg returns updateContent, which
        // may itself be null.
        if (TextUtils.isEmpty(msg)) {
            return updateContent;
        }

        return msg;
    }

    /**
     * 返回标题
     */
    public String getTitle() {
        // With title null and latest "3.2", this returns "3.2版本更新提示"; if latest is also null, it
        // returns "版本更新提示".
        if (title == null || "".equals(title)) {
            return (latest == null ? "" : latest) + "版本更新提示";
        } else {
            return title;
        }
    }
}
