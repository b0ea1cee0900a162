/*
 * Response bean with a download URL and two notice strings, sign and content.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

public class SuperBrandUpdateInfoBean extends BaseBean{

    public String downloadUrl;
    public String noticeSign;
    public String noticeContent;

}
